package nova.traffic.been;

import java.util.Date;

/**
 * A play list played from the start to the end time.
 */
public class PlayByTimeParam
{
    private Date startTime;//开始时间

    private Date endTime;//结束时间

    private int playId;//节目单id

    public PlayByTimeParam(Date startTime, Date endTime, int playId)
    {
        this.startTime = startTime;
        this.endTime = endTime;
        this.playId = playId;
    }

    @Override public String toString()
    {
        return "PlayByTimeParam [startTime="
                + startTime
                + ", endTime="
                + endTime
                + ", playId="
                + playId
                + "]";
    }

}
