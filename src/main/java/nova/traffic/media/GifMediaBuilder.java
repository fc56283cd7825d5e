/*
 * Collects the path, play count and background colour for a GifMedia. The geometry setters are
 * overridden with a narrower return type so chaining keeps these setters in reach.
 */
package nova.traffic.media;

public final class GifMediaBuilder extends BaseMediaBuild {
    /**
     * Has no default: filePath must be set before build, since GifMedia passes it to new File.
     */
    String filePath;
    int playCount = 1;
    String backGroundColor = "8";


    @Override
    public GifMediaBuilder x(int x) {
        return (GifMediaBuilder) super.x(x);
    }



    @Override
    public GifMediaBuilder y(int y) {
        return (GifMediaBuilder) super.y(y);
    }

    @Override
    public GifMediaBuilder width(int width) {
        return (GifMediaBuilder) super.width(width);
    }

    @Override
    public GifMediaBuilder height(int height) {
        return (GifMediaBuilder) super.height(height);
    }


    public GifMediaBuilder filePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public GifMediaBuilder playCount(int playCount) {
        this.playCount = playCount;
        return this;
    }

    public GifMediaBuilder backGroundColor(String backGroundColor) {
        this.backGroundColor = backGroundColor;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Each call builds a new GifMedia from the current values. ItemMediaBuilder sets index and
     * duration just before calling it.
     */
    @Override
    public BaseMedia build() {
        return new GifMedia(this);
    }
}
