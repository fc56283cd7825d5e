package nova.traffic.been;

import java.util.Date;

/**
 * Screen on from the start to the end time.
 */
public class DevicePowerByTimeParam
{
    private Date startTime;//开屏时间

    private Date endTime;//关屏时间

    public DevicePowerByTimeParam(Date startTime, Date endTime)
    {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override public String toString()
    {
        return "DevicePowerByTimeParam [startTime="
                + startTime
                + ", endTime="
                + endTime
                + "]";
    }

}
