/*
 * Renders an image entry as two lines: img with position, file name, flash type and size, then
 * imgparam with the duration.
 */
package nova.traffic.media;

import java.io.File;

/**
 * 文件类型JPG,PNG
 */
public class ImageMedia extends MultiMedia {
    private String fileName;
    private String flash;// 闪烁类型
    private int stayTime;
    private String animationType;
    private int playCount;
    private int animationDuration;

    public ImageMedia(ImageMediaBuilder b) {
        super.baseMedia(b);
        this.filePath = b.filePath;
        // Only the last path segment goes into the protocol; the full path stays in filePath for
        // ItemMedia's file list.
        this.fileName = new File(filePath).getName();
        this.flash = b.flash;
    }

    @Override
    public String createProtocol() {
        String protocol1 = "img" + index + "=" + x + "," + y + "," + fileName + "," + flash + "," + width
                + "," + height;
        String protocol2 = "imgparam" + index + "=" + duration;
        return protocol1 + "\n" + protocol2;
    }

}
