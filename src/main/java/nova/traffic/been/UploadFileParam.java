package nova.traffic.been;

/**
 * A device file of a folder type that the device uploads to url.
 */
public class UploadFileParam
{
    private String fileName;//文件名

    private String url;//上传地址

    private int fileType;//文件夹类型，0为媒体，3为log

    public UploadFileParam(String fileName, String url, int fileType)
    {
        this.fileName = fileName;
        this.url = url;
        this.fileType = fileType;
    }

    @Override public String toString()
    {
        return "UploadFileParam [fileName="
                + fileName
                + ", url="
                + url
                + ", fileType="
                + fileType
                + "]";
    }

}
