/*
 * Collects a video item's position, size, file path and play count through chained setters, then
 * passes itself to the VideoMedia constructor. That constructor reads filePath and playCount
 * directly.
 */
package nova.traffic.media;

public final class VideoMediaBuilder extends BaseMediaBuild{
    /**
     * 文件路径
     */
    String filePath  = "";
    /**
     * 播放次数
     */
    int playCount = 1;

    public VideoMediaBuilder() {
        super();
    }

    public VideoMediaBuilder x(int x){
        return (VideoMediaBuilder) super.x(x);
    }
    public VideoMediaBuilder y(int y){
        return (VideoMediaBuilder) super.y(y);
    }
    public VideoMediaBuilder width(int width){
        return (VideoMediaBuilder) super.width(width);
    }
    public VideoMediaBuilder height(int height){
        return (VideoMediaBuilder) super.height(height);
    }

    /**
     * The path is kept whole. Only VideoMedia reduces it to a file name for the protocol line, so
     * null must not be passed.
     */
    public VideoMediaBuilder filePath(String filePath) {
        this.filePath = filePath;
        return this;
    }
    
    /**
     * Defaults to 1 and is written unchanged as the last protocol field.
     */
    public VideoMediaBuilder playCount(int playCount) {
        this.playCount = playCount;
        return this;
    }
    /**
     * Each call creates a new VideoMedia from the current path and count.
     */
    @Override
    public BaseMedia build() {
        return new VideoMedia(this);
    }



}
