/*
 * Prints timestamped messages to standard output and appends them to day-named text files. Debug
 * output goes through log, which does nothing unless LogConfig.debug is set and picks its file via
 * getLogPath. Errors go through logError, which always writes to a _E.txt file in the working
 * directory. logTrace puts the current call stack in front of a message before handing it to log.
 */
package nova.traffic.utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志输出类
 */
public class LogUtil {
    private static SimpleDateFormat dayDateFormat = new SimpleDateFormat("yyyy-MM-dd");                         //文件名称格式
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");               //日志输出格式

    public static void logTrace(String msg) {
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            StringBuilder sb = new StringBuilder();
            if (stack != null) {
                for (StackTraceElement stackTraceElement : stack) {
                    sb.append(stackTraceElement.toString() + "\n");
                }
            }

            sb.append(msg);

            // Like any debug message, the trace is dropped when LogConfig.debug is off.
            log(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 两个 SimpleDateFormat 不是线程安全的，log 与 logError 按类加锁使用它们
    public static synchronized void log(String msg) {
        // With debug off, nothing is printed or written and the message is discarded.
        if (LogConfig.debug) {
            msg = dateFormat.format(new Date()) + ": " + msg;
            msg = msg + "\n";
            System.out.print(msg);
            String logPath = getLogPath();
            if (logPath == null) {
                // The fallback is the current day plus _D.txt, relative to the working directory.
                logPath = new File(dayDateFormat.format(new Date()) + "_D.txt").getPath();
            }
            try {
                // getBytes uses the platform default charset, so how non-ASCII text is stored
                // depends on the JVM encoding.
                byte[] msgBytes = msg.getBytes();
                FileUtils.writeFileAppend(new File(logPath), msgBytes, 0, msgBytes.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized void logError(String msg) {
        msg = dateFormat.format(new Date()) + ": " + msg;
        msg = msg + "\n";
        System.out.print(msg);
        File file = new File(dayDateFormat.format(new Date()) + "_E.txt");

        try {
            byte[] msgBytes = msg.getBytes();
            FileUtils.writeFileAppend(file, msgBytes,0, msgBytes.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns logFilePath unchanged if set; otherwise builds a day-named .log path under
     * logFileDir, creating the folder first. It returns null when no folder is set or mkdirs
     * fails, which sends log to its _D.txt fallback.
     */
    private static String getLogPath() {
        String logPath = LogConfig.logFilePath;
        if (logPath == null) {
            if (LogConfig.logFileDir == null) {
                return null;
            } else {
                File file = new File(LogConfig.logFileDir);
                if (!file.exists()) {
                    boolean ret = file.mkdirs();
                    if (ret) {
                        logPath = file.getPath() + File.separator + dayDateFormat.format(new Date()) + ".log";
                    }
                } else {
                    logPath = file.getPath() + File.separator + dayDateFormat.format(new Date()) + ".log";
                }
            }
        }
        return logPath;
    }

    public static String byteToStr(byte[] data){
        if (data == null) return "";
        return byteToStr(data, data.length);
    }

    /**
     * size must not exceed data.length; for example, bytes {0x0A, 0xFF} give "0A FF " with a
     * trailing space.
     */
    public static String byteToStr(byte[] data, int size){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so it prints FF instead
            // of FFFFFFFF.
            String hex = Integer.toHexString( data[i] & 0xff).toUpperCase();
            if (hex.length()<2){
                sb.append("0");
            }
            sb.append(hex).append(" ");
        }
        return sb.toString();
    }

}
