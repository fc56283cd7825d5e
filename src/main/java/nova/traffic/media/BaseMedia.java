/*
 * Base for media items that each render their own protocol text; constructors copy shared
 * position, size, index and duration from a builder through baseMedia.
 */
package nova.traffic.media;

public abstract class BaseMedia {
    protected transient int index;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected transient int duration;

    public abstract String createProtocol();

    protected void baseMedia(BaseMediaBuild builder) {
        this.index = builder.index;
        this.x = builder.x;
        this.y = builder.y;
        this.width = builder.width;
        this.height = builder.height;
        this.duration = builder.duration;
    }


}
