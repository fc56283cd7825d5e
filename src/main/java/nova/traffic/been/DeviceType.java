/*
 * Holds the controller card type that getDeviceType parses with Gson from the type key of a reply.
 */
package nova.traffic.been;

/**
 * The controller card's type name.
 */
public class DeviceType
{
    private String type;//控制卡类型

    public DeviceType(String type)
    {
        this.type = type;
    }

    @Override public String toString()
    {
        return "DeviceType [type="
                + type
                + "]";
    }

}
