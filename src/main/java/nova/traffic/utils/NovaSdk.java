/*
 * Holds the SDK version as a compile-time constant, which callers inline.
 */
package nova.traffic.utils;

public class NovaSdk {
    /**
     * SDK 版本号
     */
    public static final String VERSION = "1.1.2";
}
