/*
 * Holds the item the device reports as playing now. getNowPlayContent fills it with Gson from the
 * reply JSON, matching the keys playId, itemIndex and content to these private fields.
 */
package nova.traffic.been;

/**
 * The item a play list shows now.
 */
public class DeviceNowPlayItem
{
    private int playId;//节目单id

    private int itemIndex;//节目项序号

    private String content;//节目项内容

    public DeviceNowPlayItem(int playId, int itemIndex, String content)
    {
        this.playId = playId;
        this.itemIndex = itemIndex;
        this.content = content;
    }

    @Override public String toString()
    {
        return "DeviceNowPlayItem [playId="
                + playId
                + ", itemIndex="
                + itemIndex
                + ", content="
                + content
                + "]";
    }

}
