/*
 * Mutable holder for a time setting made of a long utcTime, a time zone id string and a gmt
 * string; the three values are stored as given, and none is validated or checked against the
 * others.
 */
package nova.traffic.been;

public class TimeZoneParam
{
    private long utcTime;

    private String timeZoneId;

    private String gmt;

    public TimeZoneParam(long utcTime, String timeZoneId, String gmt)
    {
        this.utcTime = utcTime;
        this.timeZoneId = timeZoneId;
        this.gmt = gmt;
    }

    public long getUtcTime()
    {
        return utcTime;
    }

    public void setUtcTime(long utcTime)
    {
        this.utcTime = utcTime;
    }

    public String getTimeZoneId()
    {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId)
    {
        this.timeZoneId = timeZoneId;
    }

    public String getGmt()
    {
        return gmt;
    }

    public void setGmt(String gmt)
    {
        this.gmt = gmt;
    }

    /**
     * Null strings print as null, since they are concatenated directly.
     */
    @Override public String toString()
    {
        return "TimeZoneParam [utcTime="
                + utcTime
                + ", timeZoneId="
                + timeZoneId
                + ", gmt="
                + gmt
                + "]";
    }

}
