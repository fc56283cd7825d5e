/*
 * Builds a partial-update playlist whose items line counts the whole list. A single item goes
 * under the fixed [item-1] header with no trailing newline; two or more, or none, are numbered
 * from 1 exactly as in the full-send strategy.
 */
package nova.traffic.media.help;

import java.util.List;

import nova.traffic.media.ItemMedia;

/**
 * 普通节目单局部更新 
 */
public class MediaPartStrategyImpl implements OnMediaStrategyImp{

	@Override
	public String createProtocol(List<ItemMedia> itemListMedia) {
		// 返回协议
		StringBuffer protocol = new StringBuffer();
		/*
		 * 只有一个多媒体项时，仍按节目单格式发送
		 * items 会显示为实际列表中的大小
		 * [item-1]就为实际要更新的节目子项
		 */
		protocol.append("[all]\n");
		protocol.append("items="+itemListMedia.size()+"\n");
		if(itemListMedia.size() == 1){
			protocol.append("[item"+(-1)+"]").append("\n");
			protocol.append(itemListMedia.get(0).createProtocol());
		}else{
			itemListMedia.forEach(item->{
				int index = itemListMedia.indexOf(item);
				protocol.append("[item"+(index+1)+"]").append("\n");
				protocol.append(item.createProtocol()).append("\n");
			});
			protocol.deleteCharAt(protocol.length()-1);
		}
		return protocol.toString();
	}
}
