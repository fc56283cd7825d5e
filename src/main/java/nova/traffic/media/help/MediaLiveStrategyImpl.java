/*
 * Sends only the first media item as a one-item playlist, headed by that item's getIndex() value
 * rather than its list position; an empty list yields just the [all] line.
 */
package nova.traffic.media.help;

import java.util.List;

import nova.traffic.media.ItemMedia;

/**
 * 普通节目单实时更新
 */
public class MediaLiveStrategyImpl implements OnMediaStrategyImp{

	@Override
	public String createProtocol(List<ItemMedia> itemListMedia) {
		StringBuffer protocol = new StringBuffer();
		protocol.append("[all]\n");
		if(!itemListMedia.isEmpty()){
			protocol.append("items="+1+"\n");
			protocol.append("[item"+itemListMedia.get(0).getIndex()+"]").append("\n");
			protocol.append(itemListMedia.get(0).createProtocol());
		}
		return protocol.toString();
	}
}
