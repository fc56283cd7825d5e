/*
 * Asks the device to upload files over HTTP. The list of UploadFileParam is serialized to JSON,
 * wrapped with WHAT_UPLOAD_FILES_BY_HTTP and sent through sendAndReceiveAsync. Replies reach the
 * anonymous NovaDevice.Callback, where byte 1 is a status that decides resultCode and the bytes
 * from index 2 on are UTF-8 progress JSON. callbackProgress parses that text into a ProgressBean
 * on one worker thread and hands it to the ProgressCallback unless release has run. execute
 * returns resultCode once sendAndReceiveAsync returns, or UNKNOWN_HOST or IO_ERROR if sending
 * throws.
 */
package nova.traffic.task;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nova.traffic.been.UploadFileParam;
import nova.traffic.server.NovaDevice;
import nova.traffic.utils.NovaUtils;

public class FileUploadHttpTask extends NovaTask {

    private List<UploadFileParam> files;
    /**
     * Holds 0, equal to ERROR, until a reply assigns it; execute returns whatever value it has
     * when sendAndReceiveAsync returns.
     */
    private int resultCode;
    private ProgressCallback callback;
    /**
     * One worker thread keeps onProgress calls serial and in reply order; release() sets it to
     * null.
     */
    private ExecutorService executors;
    /**
     * Volatile because the worker reads it after release() may have set it on another thread.
     */
    private volatile boolean isRelease = false;

    public FileUploadHttpTask(NovaDevice channel, List<UploadFileParam> files) {
        super(channel);

        this.files = files;
        executors = Executors.newSingleThreadExecutor();
    }

    public ProgressCallback getCallback() {
        return callback;
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    public int execute() {

        try {
            byte[] tempbuf = getBytes(new Gson().toJson(files));

            byte[] outbuf = makeSendPacket(NovaUtils.WHAT_UPLOAD_FILES_BY_HTTP, tempbuf, tempbuf.length);

            channel.sendAndReceiveAsync(outbuf, NovaUtils.WHAT_UPLOAD_FILES_BY_HTTP, new NovaDevice.Callback() {
                @Override
                public boolean onReceive(byte[] recvBuf) {
                    // Fewer than 2 bytes means there is no status byte to read, so the reply is
                    // treated as missing.
                    if (recvBuf == null || recvBuf.length < 2) {
                        resultCode = NovaUtils.SEND_NOT_RECV_ERROR;
                        return false;
                    }
                    // Progress text starts after the two header bytes; a 2-byte reply gives an
                    // empty string and so a null bean.
                    byte[] proByte = new byte[recvBuf.length - 2];
                    System.arraycopy(recvBuf, 2, proByte, 0, proByte.length);
                    String proStr = new String(proByte, StandardCharsets.UTF_8);
                    // Runs before the status switch, so final replies also report their progress.
                    callbackProgress(proStr);
                    // Status 2 is the only case that keeps resultCode unchanged and returns true.
                    // 0 and unknown values become SEND_RECV_ERROR, and 1 becomes SUCCESS.
                    switch (recvBuf[1]) {
                        case 0: {
                            resultCode = NovaUtils.SEND_RECV_ERROR;
                            return false;
                        }
                        case 1: {
                            resultCode = SUCCESS;
                            return false;
                        }
                        case 2: {
                            return true;
                        }
                        default: {
                            resultCode = NovaUtils.SEND_RECV_ERROR;
                            return false;
                        }
                    }
                }
            });
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return NovaUtils.UNKNOWN_HOST;
        } catch (IOException e) {
            e.printStackTrace();
            // Any other I/O failure while sending ends the task with IO_ERROR.
            return NovaUtils.IO_ERROR;
        }
        return resultCode;
    }

    /**
     * Locks the same monitor as release(), so no job is submitted while the executor is being shut
     * down, and none after release because isRelease is then true.
     */
    private synchronized void callbackProgress(final String str) {
        // After release() the executor is shut down or gone, so later replies deliver nothing.
        if (this.callback == null || this.isRelease)
            return;
        executors.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ProgressBean bean = null;
                    if (str != null && !str.isEmpty()) {
                        bean = new Gson().fromJson(str, new TypeToken<ProgressBean>() {
                        }.getType());
                    }
                    // release() may have happened while this job was queued or parsing, so the
                    // flag is checked again before the callback.
                    if (isRelease) return;

                    if (callback != null) {
                        callback.onProgress(bean);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    public synchronized void release() {
        // Set before the shutdown, so a job already running that gets past parsing sees the flag
        // and skips onProgress.
        isRelease = true;

        if (executors != null) {
            if (!executors.isShutdown())
                executors.shutdownNow();
            executors = null;
        }

    }
}
