/*
 * Describes one video item. It keeps the full path for the inherited filePath and writes a single
 * video protocol line that names only the file, without its directory.
 */
package nova.traffic.media;

import java.io.File;

public class VideoMedia extends MultiMedia {

    /**
     * 文件名
     */
    private String fileName;
    /**
     * 播放次数
     */
    private int playCount;

    @Override
    public String createProtocol() {
        // With index 2 at 0,0, size 128x64, path /data/clip.mp4 and the default count, this gives
        // video2=0,0,128,64,clip.mp4,1.
        return "video" + index + "=" + x + "," + y + "," + this.width + "," + this.height + ","
                +this.fileName + "," + this.playCount;
    }

    public VideoMedia(VideoMediaBuilder builder) {
        baseMedia(builder);
        this.filePath = builder.filePath;
        // getName() drops the directory, so /data/clip.mp4 gives clip.mp4. The builder's empty
        // default gives an empty name, and a null path makes the File constructor throw
        // NullPointerException.
        this.fileName = new File(builder.filePath).getName();
        this.playCount = builder.playCount;
    }
}
