/*
 * Holds one timed brightness entry. NovaTrafficServer's Gson turns a list of these into JSON and
 * back, reading the private fields by reflection and writing the dates as yyyy-MM-dd HH:mm:ss
 * text.
 */
package nova.traffic.been;

import java.util.Date;

/**
 * Brightness set for a time span.
 */
public class BrightnessByTimeParam
{
    private Date startTime;//开始时间

    private Date endTime;//结束时间

    private int brightness;//亮度

    public BrightnessByTimeParam(Date startTime, Date endTime, int brightness)
    {
        this.startTime = startTime;
        this.endTime = endTime;
        this.brightness = brightness;
    }

    @Override public String toString()
    {
        return "BrightnessByTimeParam [startTime="
                + startTime
                + ", endTime="
                + endTime
                + ", brightness="
                + brightness
                + "]";
    }

}
