/*
 * Builds the full playlist text: an [all] line, an items count, then a numbered [itemN] section
 * per media item, each followed by that item's own protocol.
 */
package nova.traffic.media.help;

import java.util.List;

import nova.traffic.media.ItemMedia;

/**
 * 普通节目单完全发送 
 */
public class MediaAllStrategyImpl implements OnMediaStrategyImp{

	@Override
	public String createProtocol(List<ItemMedia> itemListMedia) {
		// 返回协议
		StringBuffer protocol = new StringBuffer();
		protocol.append("[all]\n");
		protocol.append("items="+itemListMedia.size()+"\n");
		itemListMedia.forEach(item->{
			int index = itemListMedia.indexOf(item);
			protocol.append("[item"+(index+1)+"]").append("\n");
			protocol.append(item.createProtocol()).append("\n");
		});
		// Drops the final newline, so the text never ends with one; with an empty list it removes
		// the one after items=0.
		protocol.deleteCharAt(protocol.length()-1);
		return protocol.toString();
	}
}
