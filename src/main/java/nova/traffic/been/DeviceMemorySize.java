/*
 * Mutable holder for a device's total and remaining memory figures, kept as plain ints with no
 * unit or range check; values pass in through the constructor or setters and out through the
 * getters and toString.
 */
package nova.traffic.been;

public class DeviceMemorySize
{

    //总内存
    private int totolSize;

    //剩余内存
    private int remainSize;

    public DeviceMemorySize(int totolSize, int remainSize)
    {
        this.totolSize = totolSize;
        this.remainSize = remainSize;
    }

    public int getTotolSize()
    {
        return totolSize;
    }

    public void setTotolSize(int totolSize)
    {
        this.totolSize = totolSize;
    }

    public int getRemainSize()
    {
        return remainSize;
    }

    public void setRemainSize(int remainSize)
    {
        this.remainSize = remainSize;
    }

    @Override public String toString()
    {
        return "DeviceMemorySize [totolSize="
                + totolSize
                + ", remainSize="
                + remainSize
                + "]";
    }

}
