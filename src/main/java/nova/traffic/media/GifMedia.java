/*
 * Renders a gif protocol line. The constructor keeps the full path for file listing and the bare
 * file name for the line.
 */
package nova.traffic.media;

import java.io.File;

/**
 * 文件类型GIF
 */
public class GifMedia extends MultiMedia {
    private String fileName;
    private int playCount;
    private String backGroundColor;

    public GifMedia(GifMediaBuilder b) {
        super.baseMedia(b);
        this.filePath = b.filePath;
        // File.getName keeps only the last path segment, so a/b/x.gif becomes x.gif; a null path
        // throws NullPointerException.
        this.fileName = new File(filePath).getName();
        this.playCount = b.playCount;
        this.backGroundColor = b.backGroundColor;
    }

    @Override
    public String createProtocol() {
        return "gif" + index + "=" + x + "," + y + "," + width + "," + height + "," + fileName
                + "," + duration + "," + playCount + "," + backGroundColor;
    }
}
