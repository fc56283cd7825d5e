package nova.traffic.been;

/**
 * A file the device downloads from url and saves as fileName.
 */
public class DownloadFileParam
{
    private String fileName;//保存的文件名，需要带后缀名

    private String url;//下载地址

    private boolean isCover;//是否覆盖同名文件

    public DownloadFileParam(String fileName, String url, boolean isCover)
    {
        this.fileName = fileName;
        this.url = url;
        this.isCover = isCover;
    }

    @Override public String toString()
    {
        return "DownloadFileParam [fileName="
                + fileName
                + ", url="
                + url
                + ", isCover="
                + isCover
                + "]";
    }

}
