/*
 * Static settings that LogUtil.log reads on each call, so changes take effect immediately.
 */
package nova.traffic.utils;

public class LogConfig {
    public static boolean debug = false;        // 调试开关
    public static String logFilePath = null;           // 文件保存路径
    public static String logFileDir = null;            // 存放日志的文件夹
}
