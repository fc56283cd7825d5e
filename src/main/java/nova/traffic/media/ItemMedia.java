/*
 * Groups built media into one item. createProtocol writes a param line of item settings followed
 * by each media's block, and getMediaFileList gathers the paths of file-based media. The list is
 * the builder's own list, not a copy.
 */
package nova.traffic.media;

import java.util.ArrayList;
import java.util.List;

public class ItemMedia {
    private List<BaseMedia> itemMedia;
    private int duration;
    private String screenIn;
    private String screenOut;
    private String screenSpeed;
    private String flashSpeed;
    private String flashCount;
    private String playCount;
    private int index;

    public ItemMedia(ItemMediaBuilder b) {
        this.itemMedia = b.itemMedia;
        this.duration = b.duration;
        this.screenIn = b.screenIn;
        this.screenOut = b.screenOut;
        this.screenSpeed = b.screenSpeed;
        this.flashSpeed = b.flashSpeed;
        this.flashCount = b.flashCount;
        this.playCount = b.playCount;
        this.index = b.index;
    }

    /**
     * The builder's counter at build time, one past the last media index: the default start of 1
     * plus two media gives 3.
     */
    public int getIndex() {
        return index;
    }

    public String createProtocol() {
        String param = "param=" + duration + "," + screenIn
                + "," + screenOut
                + "," + screenSpeed
                + "," + flashSpeed
                + "," + flashCount
                + "," + playCount;
        StringBuffer protocol = new StringBuffer();
        protocol.append(param).append("\n");
        itemMedia.forEach(item -> {
            protocol.append(item.createProtocol()).append("\n");
        });
        // Drops the last newline. With no media this is the one after the param line, for example
        // param=10,1,1,1,0,5,1 from the builder defaults.
        protocol.deleteCharAt(protocol.length() - 1);
        return protocol.toString();
    }

    /**
     * Only VideoMedia, GifMedia and ImageMedia add their full paths, in list order; clocks and
     * tables add nothing.
     */
    public List<String> getMediaFileList() {
        List<String> list = new ArrayList<>();
        itemMedia.forEach(media -> {
            if (media instanceof VideoMedia) {
                list.add(((VideoMedia) media).filePath);
            }
            if (media instanceof GifMedia) {
                list.add(((GifMedia) media).filePath);
            }
            if (media instanceof ImageMedia) {
                list.add(((ImageMedia) media).filePath);
            }
        });
        return list;
    }
}
