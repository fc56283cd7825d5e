/*
 * Base for file-based media; ItemMedia reads filePath to list media files.
 */
package nova.traffic.media;

/**
 * 多媒体资源基本类型
 */
public abstract class MultiMedia extends BaseMedia {
    protected String filePath;//文件路径

}
