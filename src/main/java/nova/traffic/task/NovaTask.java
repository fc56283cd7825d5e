/*
 * Base for device requests. It holds the NovaDevice channel and shared helpers for UTF-8 encoding,
 * building packets and sending raw bytes, and subclasses implement execute and release.
 */
package nova.traffic.task;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import nova.traffic.server.NovaDevice;
import nova.traffic.utils.NovaUtils;

public abstract class NovaTask {
    protected NovaDevice channel;
    protected static final int SUCCESS = 1;
    protected static final int ERROR = 0;
    protected static final int TEMP_SIZE = 4 * 1024;
    protected static final int BIG_SIZE = 64 * 1024 - 1;

    public NovaTask(NovaDevice channel) {
        this.channel = channel;
    }

    public abstract int execute();

    public abstract void release();

    protected byte[] getBytes(String str) throws UnsupportedEncodingException {
        return str.getBytes("utf-8");
    }

    protected byte[] makeSendPacket(byte what, byte[] data, int dataSize) {
        String desKey = channel.getDesKey();

        // When the channel has a DES key, packets are built by the overload that takes true and
        // the key bytes, except WHAT_SECRET_DES_MD5_REQ, which always uses the plain overload.
        if (desKey != null && what != NovaUtils.WHAT_SECRET_DES_MD5_REQ) {

            return NovaUtils.makeSendPacket(what, data, dataSize, true, desKey.getBytes());
        } else {
            return NovaUtils.makeSendPacket(what, data, dataSize);
        }
    }

    protected synchronized void write(byte[] outbuf) throws IOException {
        try {
            channel.send(outbuf);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure from send, not only I/O, is rethrown as an IOException.
            throw new IOException("写文件异常");
        }

    }
}
