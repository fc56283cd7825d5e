/*
 * Holds the pixel size the device reports. getDeviceSize builds it with Gson from the width and
 * height keys of the reply JSON.
 */
package nova.traffic.been;

/**
 * Screen width and height in pixels.
 */
public class DeviceSize
{
    private int width;//宽

    private int height;//高

    public DeviceSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    @Override public String toString()
    {
        return "DeviceSize [width="
                + width
                + ", height="
                + height
                + "]";
    }

}
