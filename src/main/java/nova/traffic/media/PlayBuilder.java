/*
 * Collects items, a ready-made protocol string, an id and a protocol strategy for a PlayMedia,
 * which takes over this builder's item list itself rather than a copy.
 */
package nova.traffic.media;

import java.util.ArrayList;
import java.util.List;

import nova.traffic.media.help.OnMediaStrategyImp;

/**
 * 播放传入的发布协议列表
 */
public final class PlayBuilder {
    List<ItemMedia> itemListMedia;
    String pushProtocol;
    int id;
    OnMediaStrategyImp imp;

    public PlayBuilder() {
        itemListMedia = new ArrayList<>();
    }

    /**
     * The item is built now, so later duration or index changes on that item builder do not reach
     * it.
     */
    public PlayBuilder addBuilderItem(ItemMediaBuilder builder) {
        ItemMedia itemMedia = builder.builder();
        itemListMedia.add(itemMedia);

        return this;
    }

    /**
     * 添加播放协议
     */
    public PlayBuilder addProtocolBuilder(String pushProtocol) {
        this.pushProtocol = pushProtocol;
        return this;
    }

    public PlayBuilder Id(int id) {
        this.id = id;
        return this;
    }
    public PlayBuilder mediaStrategyImp(OnMediaStrategyImp imp){
        this.imp=imp;
        return this;
    }

    public PlayMedia builder() {
        return new PlayMedia(this);
    }
}
