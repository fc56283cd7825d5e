/*
 * Holds a network time sync setting, an on/off flag and a server address string, both stored as
 * given with no null or format check.
 */
package nova.traffic.been;

public class DeviceNTPParam
{
    private boolean isOpen;//是否开启网络时间同步功能

    private String addr;//时间同步服务器地址

    public DeviceNTPParam(boolean isOpen, String addr)
    {
        this.isOpen = isOpen;
        this.addr = addr;
    }

    /**
     * Getter and setter follow the boolean bean pair isOpen/setOpen for the isOpen field.
     */
    public boolean isOpen()
    {
        return isOpen;
    }

    public void setOpen(boolean isOpen)
    {
        this.isOpen = isOpen;
    }

    public String getAddr()
    {
        return addr;
    }

    public void setAddr(String addr)
    {
        this.addr = addr;
    }

    @Override public String toString()
    {
        return "DeviceNTPParam [isOpen="
                + isOpen
                + ", addr="
                + addr
                + "]";
    }

}
