/*
 * Shared builder state for media items. Setters return the builder for chaining, and build creates
 * the concrete media from the current values.
 */
package nova.traffic.media;

public abstract class BaseMediaBuild {
    protected int index;
    protected int x = 0;
    protected int y = 0;
    protected int width = 0;
    protected int height = 0;
    /**
     * Starts at 1 and is protected, so only subclasses and this package can set it.
     * ItemMediaBuilder.addBuilderMedia overwrites it and index before calling build.
     */
    protected int duration = 1;


    public BaseMediaBuild index(int index) {
        this.index = index;
        return this;
    }

    public BaseMediaBuild x(int x) {
        this.x = x;
        return this;
    }

    public BaseMediaBuild y(int y) {
        this.y = y;
        return this;
    }

    public BaseMediaBuild width(int width) {
        this.width = width;
        return this;
    }

    public BaseMediaBuild height(int height) {
        this.height = height;
        return this;
    }

    protected BaseMediaBuild duration(int duration) {
        this.duration = duration;
        return this;
    }

    public abstract BaseMedia build();
}
