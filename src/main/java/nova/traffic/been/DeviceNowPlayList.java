package nova.traffic.been;

import java.util.List;

/**
 * Every item of the play list that plays now.
 */
public class DeviceNowPlayList
{
    private int playId;//节目单id

    private List<DeviceNowPlayItem> items;//全部节目项

    public DeviceNowPlayList(int playId, List<DeviceNowPlayItem> items)
    {
        this.playId = playId;
        this.items = items;
    }

    @Override public String toString()
    {
        return "DeviceNowPlayList [playId="
                + playId
                + ", items="
                + items
                + "]";
    }

}
