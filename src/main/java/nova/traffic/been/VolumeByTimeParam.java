/*
 * Holds one timed volume entry. setTimingVolumeParam sends a list of these and
 * getTimingVolumeParam reads one back, both through Gson, with the dates written as yyyy-MM-dd
 * HH:mm:ss text.
 */
package nova.traffic.been;

import java.util.Date;

/**
 * Volume set for a time span.
 */
public class VolumeByTimeParam
{
    private Date startTime;//开始时间

    private Date endTime;//结束时间

    private int volume;//音量

    public VolumeByTimeParam(Date startTime, Date endTime, int volume)
    {
        this.startTime = startTime;
        this.endTime = endTime;
        this.volume = volume;
    }

    @Override public String toString()
    {
        return "VolumeByTimeParam [startTime="
                + startTime
                + ", endTime="
                + endTime
                + ", volume="
                + volume
                + "]";
    }

}
