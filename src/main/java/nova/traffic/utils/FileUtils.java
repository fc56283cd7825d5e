/*
 * Appends a byte range to a file in append mode; try-with-resources closes the stream even when
 * write throws.
 */
package nova.traffic.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 将 data 中从 offset 开始的 length 个字节追加到文件末尾，文件不存在时创建
     */
    public static void writeFileAppend(File file, byte[] data, int offset, int length) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(data, offset, length);
        }
    }
}
