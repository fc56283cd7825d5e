package nova.traffic.task;

/**
 * One file's progress, read by Gson from the text of a download or upload reply.
 */
public class ProgressBean
{
    private String fileName;//文件名

    private int progress;//进度，0到100

    public ProgressBean(String fileName, int progress)
    {
        this.fileName = fileName;
        this.progress = progress;
    }

    @Override public String toString()
    {
        return "ProgressBean [fileName="
                + fileName
                + ", progress="
                + progress
                + "]";
    }

}
