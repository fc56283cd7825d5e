/*
 * Turns its items into protocol text through the strategy, or falls back to a given protocol
 * string, and lists the files its items need.
 */
package nova.traffic.media;

import java.util.ArrayList;
import java.util.List;

import nova.traffic.media.help.OnMediaStrategyImp;

/**
 * 发布到控制器的基本单元
 */
public class PlayMedia {
    private List<ItemMedia> itemListMedia;
    private int id;
    private String pushProtocol;
    private OnMediaStrategyImp imp;

    public PlayMedia(PlayBuilder builder) {
        this.itemListMedia = builder.itemListMedia;
        this.pushProtocol = builder.pushProtocol;
        this.id = builder.id;
        this.imp = builder.imp;
    }

    /**
     * 创建MediaBuiled使用imp 的协议转换策略
     */
    public String createProtocol() {
        // Items take precedence over pushProtocol, and when items are present the strategy imp
        // must have been set. With neither items nor a protocol, a NullPointerException with the
        // message param error is thrown.
        if (!itemListMedia.isEmpty()) {
            return imp.createProtocol(itemListMedia);
        }
        if (null != pushProtocol) {
            return pushProtocol;
        }
        throw new NullPointerException("param error");
    }

    public int getId() {
        return id;
    }

    /**
     * 返回资源列表
     */

    public List<String> getMediaFileList() {
        List<String> list = new ArrayList<>();
        itemListMedia.forEach(itemMedia -> {
            list.addAll(itemMedia.getMediaFileList());
        });
        return list;
    }
}
