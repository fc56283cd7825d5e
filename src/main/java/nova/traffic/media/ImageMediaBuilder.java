/*
 * Collects the path and flash type for an ImageMedia, narrowing the return type of the geometry
 * setters for chaining.
 */
package nova.traffic.media;

public final class ImageMediaBuilder extends BaseMediaBuild {
    String filePath;
    /**
     * The default 0 is sent as the flash field. filePath has no default and must be set before
     * build.
     */
    String flash = "0";

    @Override
    public ImageMediaBuilder x(int x) {
        return (ImageMediaBuilder) super.x(x);
    }



    @Override
    public ImageMediaBuilder y(int y) {
        return (ImageMediaBuilder) super.y(y);
    }

    @Override
    public ImageMediaBuilder width(int width) {
        return (ImageMediaBuilder) super.width(width);
    }

    @Override
    public ImageMediaBuilder height(int height) {
        return (ImageMediaBuilder) super.height(height);
    }

    public ImageMediaBuilder filePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    @Override
    public BaseMedia build() {
        return new ImageMedia(this);
    }
}
