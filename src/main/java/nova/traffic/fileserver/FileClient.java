/*
 * Receives one file over an accepted socket on a new thread and saves it to the path registered
 * for its tag. The stream must carry a 50-byte tag header, then a 4-byte length, then the body.
 * checkTag validates the header against taskMap, getFileLength reads the length, and the thread
 * copies the body in 1 KB chunks until the declared length is used up. Only a complete file leads
 * to onReceive on the weakly held callback, and the input stream, file stream and socket are
 * closed in the finally block whatever the outcome, so each instance handles one transfer.
 */
package nova.traffic.fileserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import nova.traffic.utils.LogUtil;
import nova.traffic.utils.NovaUtils;

public class FileClient {
    private Socket socket;

    /**
     * Fixed header size: one length byte plus room for up to 49 tag bytes, with unused bytes
     * ignored.
     */
    private static final int TAG_LENGTH = 50;

    /**
     * Maps accepted tags to save paths; a lookup here decides both whether a tag is valid and
     * where its bytes go.
     */
    private HashMap<String, String> taskMap;

    /**
     * The callback is held weakly, so if nothing else keeps it reachable the file is still saved
     * but no one is told.
     */
    private WeakReference<Callback> weakReference;

    public FileClient(Socket socket, HashMap<String, String> taskMap, Callback callback) {
        this.socket = socket;
        this.taskMap = taskMap;
        weakReference = new WeakReference<Callback>(callback);
    }

    /**
     * Returns at once; the transfer runs on its own thread, and a null socket means nothing
     * happens.
     */
    public void recive()
    {
        try
        {
            if (socket != null)
            {
                new Thread(new Runnable()
                {
                    @Override public void run()
                    {
                        if (socket == null)
                        {
                            return;
                        }

                        InputStream inputStream = null;
                        FileOutputStream fileOutputStream = null;

                        try
                        {
                            inputStream = socket.getInputStream();
                            String tag = checkTag(inputStream);
                            if (null == tag)
                            {
                                LogUtil.log("tag 错误");
                                return;
                            }
                            // A missing or non-positive length stops the transfer before any file
                            // is created.
                            int fileLength = getFileLength(inputStream);
                            if (fileLength <= 0)
                            {
                                LogUtil.log("文件长度错误");
                                return;
                            }

                            byte[] buffer = new byte[1024];
                            int count;
                            if (taskMap != null) {
                                String filePath = taskMap.get(tag);
                                // A tag whose path is null or empty is dropped without a log
                                // entry, and no file is opened.
                                if (filePath == null || filePath.isEmpty()) {
                                    return;
                                }
                                File file = new File(filePath);
                                fileOutputStream =
                                        new FileOutputStream(file);
                                // Example: a declared length of 2500 reads 1024, 1024 and 452
                                // bytes, reaching 0 and breaking; a read that exceeds the socket's
                                // read timeout throws and lands in the catch below.
                                while ((count = inputStream.read(buffer))
                                        > 0) {
                                    fileLength -= count;
                                    fileOutputStream.write(buffer, 0, count);
                                    if (fileLength <= 0) {
                                        break;
                                    }
                                }
                                // The stream ended before the declared bytes: no notification.
                                if (fileLength > 0) {
                                    LogUtil.log("文件接收不完整");
                                    return;
                                }
                                fileOutputStream.flush();
                                LogUtil.log("文件写入完毕");
                                // The callback runs before the streams and the socket are closed
                                // in the finally block.
                                if (weakReference != null
                                        && weakReference.get() != null) {
                                    synchronized (weakReference) {
                                        weakReference.get().onReceive(tag, filePath);
                                    }
                                }
                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        finally
                        {
                            // Each close sits in its own try, so a failure on one still lets the
                            // others run.
                            try
                            {
                                if (null != inputStream)
                                {
                                    inputStream.close();
                                }
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            try
                            {
                                if (fileOutputStream != null)
                                {
                                    fileOutputStream.close();
                                }
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            try
                            {
                                if (null != socket)
                                {
                                    socket.close();
                                }
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Makes a single read into a 4-byte buffer and converts it with NovaUtils.bytesToInt; a short
     * read yields 0, which the caller treats as an error.
     */
    private int getFileLength(InputStream inputStream)
            throws IOException
    {
        byte[] lengthBytes = new byte[4];
        int readCount = inputStream.read(lengthBytes);
        if (readCount == 4)
        {
            return NovaUtils.bytesToInt(lengthBytes, 0);
        }
        return 0;
    }

    /**
     * Returns null for a null taskMap, a read shorter than 50 bytes, a length byte outside 0..49,
     * or a tag not in taskMap.
     */
    private String checkTag(InputStream inputStream) throws IOException
    {
        if (taskMap == null)
        {
            return null;
        }
        synchronized (taskMap)
        {
            byte[] tagByte = new byte[TAG_LENGTH];
            int readCount = inputStream.read(tagByte);
            if (readCount != TAG_LENGTH)
            {
                return null;
            }
            // Java bytes are signed, so a first byte above 127 reads as negative and is rejected;
            // for the tag abc the header holds 3, then the three bytes, then 46 ignored bytes.
            int tagLength = tagByte[0];
            if (tagLength < 0 || tagLength > TAG_LENGTH - 1)
            {
                return null;
            }
            byte[] tag = new byte[tagLength];
            System.arraycopy(tagByte, 1, tag, 0, tagLength);
            String tagStr = new String(tag, StandardCharsets.UTF_8);
            if (taskMap.keySet().contains(tagStr))
            {
                return tagStr;
            }
            else
            {
                return null;
            }
        }
    }
}
