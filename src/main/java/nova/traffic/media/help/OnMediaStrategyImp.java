package nova.traffic.media.help;

import java.util.List;

import nova.traffic.media.ItemMedia;

/*
 * 节目单协议更新，不同策略算法接口。
 */
public interface OnMediaStrategyImp {
    
	/**
	 * 根据具体策略创建协议
	 * @param itemListMedia 要创建的多媒体项集合
	 * @return 协议
	 */
	String createProtocol(List<ItemMedia> itemListMedia);
}
