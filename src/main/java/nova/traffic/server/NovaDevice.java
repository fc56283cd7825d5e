/*
 * Models one connected device on top of MessageChannel. Sending is refused until a heartbeat has
 * marked the device connected, and each heartbeat or disconnect change is reported once to a
 * ConnectListener. Callers wait for a reply of one message type byte, either by blocking for a
 * copied buffer (lock, receiveBuf) or by getting callbacks (asynLock). Parsed messages come in
 * through onReceiveBuffer, which routes them using the shared `what` field and the async flags.
 * The wait methods hold the device monitor while waiting, so only one wait runs at a time and
 * other synchronized calls, such as send, block until it ends.
 */
package nova.traffic.server;

import java.io.IOException;
import java.nio.channels.SocketChannel;

import nova.traffic.utils.LogUtil;
import nova.traffic.utils.NovaTrafficServer;

public class NovaDevice extends MessageChannel{
    /**
     * Heartbeat limit in milliseconds (60,000), used by enable here and by ServerChannel's
     * periodic check.
     */
    static final int HEARTBEAT_TIMEOUT = 60 * 1000;

    public interface ConnectListener {
        void onDisconnect(NovaDevice channel,String ip);

        void onConnected(NovaDevice channel,String ip);
    }

    /**
     * 异步单条消息回调
     */
    public interface Callback {
        /**
         * @param data
         * @return true 等待下一条异步单条消息  false 异步等待结束
         */
        boolean onReceive(byte[] data);
    }

    /**
     * 异步所有消息回调
     */
    public interface AllCallback {
        /**
         * @param what
         * @param data
         * @return true 等待下一条异步消息  false 异步等待结束
         */
        boolean onReceive(byte what,byte[] data);
    }

    private volatile boolean isConnected = false;//完成心跳握手后算连接成功，boolean类型just atomic
    /**
     * Wait limit in milliseconds for receive, sendAndReceive and the async overloads that take no
     * timeout; it is read at call time, so setTimeOut only affects later waits.
     */
    private int timeOut = 10 * 1000;
    /**
     * Message type currently awaited, with -1 meaning no waiter; it is shared by the blocking and
     * callback paths and compared with each incoming type byte.
     */
    private volatile int what = -1;
    /**
     * Reply slot filled by synReceive; it stays null when the wait times out or is interrupted.
     */
    private byte[] receiveBuf;
    /**
     * lock pairs the blocking waiters with synReceive; asynLock pairs the async waiters with the
     * callback dispatch and asyncReceiveEnd.
     */
    private Object lock = new Object();
    private Object asynLock = new Object();
    private Callback asynCallback;
    private AllCallback asynAllCallback;
    private volatile boolean isAsynReceive = false;
    private volatile boolean isAsynReceiveAll = false;
    private ConnectListener connectListener;
    private SocketChannel socketChannel;
    private NovaTrafficServer trafficServer;
    private String deviceName;


    /**
     * Used for accepted connections; the socket channel passed here is also closed by close().
     */
    NovaDevice(String ip, int port, SocketChannel socketChannel) {
        super(ip, port);
        this.socketChannel = socketChannel;
    }

    /**
     * No socket channel is kept, so close() only runs the parent's close.
     */
    public NovaDevice(String ip, int port) {
        super(ip, port);
    }

    /**
     * Lazily creates one NovaTrafficServer per device. It shares the device monitor with the wait
     * methods, so it blocks while a receive is in progress.
     */
    public synchronized NovaTrafficServer obtainTrafficServer(){
        if(trafficServer==null){
            trafficServer = new NovaTrafficServer(this);
        }
        return trafficServer;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("NovaDevice{");
        sb.append(", ip=").append(ip).append(":port=").append(port);
        sb.append(", deviceName='").append(deviceName).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /*********************************************************************************
     * 发送
     *********************************************************************************/

    @Override
    public synchronized void send(byte[] outbuf) throws Exception {
        // isConnected is only set by onHeartBeat, so no data is sent before the first heartbeat.
        if (!isConnected) throw new Exception("设备未连接");
        super.send(outbuf);
    }

    /*********************************************************************************
     * 同步接收
     *********************************************************************************/

    public synchronized byte[] receive(byte what) {
        synchronized (lock) {
            // Clearing first makes a timed-out wait return null instead of an earlier reply.
            receiveBuf = null;
            this.what = what;
            try {
                lock.wait(timeOut);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Once `what` is back to -1, a late reply is dropped by synReceive's check.
            this.what = -1;
        }
        return receiveBuf;
    }

    /**
     * 先登记等待的类型再发送，应答不会在等待开始之前到达而被丢弃
     */
    public synchronized byte[] sendAndReceive(byte[] outbuf, byte what) throws IOException {
        synchronized (lock) {
            receiveBuf = null;
            this.what = what;
            try {
                // The send runs while `lock` is held, so synReceive on the reader thread cannot
                // store the reply until wait() releases `lock`. A not-connected or failed send
                // throws, and `what` is still reset by finally.
                sendArmed(outbuf);
                lock.wait(timeOut);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                this.what = -1;
            }
        }
        return receiveBuf;
    }

    /**
     * Wraps any Exception from send, including the not-connected case, in an IOException that
     * keeps the cause.
     */
    private void sendArmed(byte[] outbuf) throws IOException {
        try {
            send(outbuf);
        } catch (Exception e) {
            throw new IOException("发送失败：" + e.getMessage(), e);
        }
    }

    /*********************************************************************************
     * 异步消息
     *********************************************************************************/

    public synchronized void receiveAsync(byte what, Callback asynCallback) {
        receiveAsync(what, timeOut, asynCallback);
    }

    /**
     * Blocks the caller while asynCallback runs on the receiving thread for each message of type
     * `what`. It ends when the callback returns false, asyncReceiveEnd is called, or timeOut
     * passes.
     */
    public synchronized void receiveAsync(byte what, int timeOut, Callback asynCallback) {
        synchronized (asynLock) {
            this.asynCallback = asynCallback;
            this.what = what;
            isAsynReceive = true;
            try {
                asynLock.wait(timeOut);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Clearing the flag and callback after the wait makes asynReceive ignore messages that
            // arrive later.
            this.what = -1;
            isAsynReceive = false;
            this.asynCallback=null;
        }
    }

    /**
     * 与 receiveAsync 相同，但先登记等待再发送 outbuf，第一条应答不会被丢弃
     */
    public synchronized void sendAndReceiveAsync(byte[] outbuf, byte what, Callback asynCallback) throws IOException {
        synchronized (asynLock) {
            this.asynCallback = asynCallback;
            this.what = what;
            isAsynReceive = true;
            try {
                // As in sendAndReceive, sending while asynLock is held keeps the first reply from
                // being handled before the wait starts.
                sendArmed(outbuf);
                asynLock.wait(timeOut);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                this.what = -1;
                isAsynReceive = false;
                this.asynCallback = null;
            }
        }
    }

    public synchronized void receiveAllAsync(AllCallback asynAllCallback) {
        receiveAllAsync(timeOut, asynAllCallback);
    }

    /**
     * Delivers every message type to the callback; onReceiveBuffer checks this mode first, so
     * typed waits get nothing while it is active.
     */
    public synchronized void receiveAllAsync(int timeOut, AllCallback asynAllCallback) {
        synchronized (asynLock) {
            this.asynAllCallback = asynAllCallback;
            isAsynReceiveAll = true;
            try {
                asynLock.wait(timeOut);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            what = -1;
            isAsynReceiveAll = false;
            this.asynAllCallback=null;
        }
    }

    /**
     * 异步消息结束调用这个方法；不锁设备，等待中的 receiveAsync 持有设备锁
     */
    public void asyncReceiveEnd() {
        synchronized (asynLock) {
            asynLock.notify();
        }
    }

    /*********************************************************************************
     * 内部方法
     *********************************************************************************/

    @Override
    protected void onReceiveBuffer(byte what, byte[] bytes) {
        LogUtil.log("收到解析后的消息" + this.ip + " : " + LogUtil.byteToStr(bytes, bytes.length));
        // All-messages mode takes priority over any typed waiter.
        if (isAsynReceiveAll) {
            asynReceiveAll(what, bytes);
            return;
        }
        // Example: while waiting for type 0x12, a 0x12 message goes to asynReceive if
        // isAsynReceive is set and to synReceive otherwise; a 0x13 message is logged and dropped,
        // and with no waiter everything is dropped.
        if (this.what != -1) {
            if (this.what == what) {
                if (isAsynReceive) {
                    asynReceive(bytes);
                } else {
                    synReceive(bytes);
                }
            } else{
                LogUtil.log("丢弃不对应消息：" + this.ip);
            }
        } else {
            LogUtil.log("丢弃消息：" + this.ip + ":" + this.port);
        }
    }

    /**
     * The callback runs without asynLock held; the waiter is woken only when the callback returns
     * false.
     */
    private void asynReceiveAll(byte what, byte[] bytes) {
        if (null != asynAllCallback) {
            boolean ret = asynAllCallback.onReceive(what, bytes);
            if (!ret) {
                synchronized (asynLock) {
                    asynLock.notify();
                }
            }
        }
    }

    /**
     * Callbacks run under asynLock, which the waiter releases only inside wait(), so they run only
     * while a wait is active.
     */
    private void asynReceive(byte[] bytes) {
        synchronized (asynLock) {
            if (this.what == -1) {
                LogUtil.log("异步消息超时：" + this.ip);
                return;
            }
            if (asynCallback != null) {
                boolean ret = asynCallback.onReceive(bytes);
                if (!ret) {
                    asynLock.notify();
                }
            }
        }
    }

    private void synReceive(byte[] bytes) {
        synchronized (lock) {
            if (this.what == -1) {
                LogUtil.log("消息超时：" + this.ip);
                return;
            }
            //按收到的长度创建新数组
            receiveBuf = new byte[bytes.length];
            //将收到的数组copy给创建的数组
            System.arraycopy(bytes, 0, receiveBuf, 0, bytes.length);
            // The waiter resumes once this block releases `lock`.
            lock.notify();
        }
    }

    @Override
    protected void onHeartBeat() {
        LogUtil.log(this.ip + " " + this.deviceName + " 收到心跳消息");
         // Only the first heartbeat after a disconnect, with a listener set, fires onConnected;
         // later heartbeats only refresh the flag.
         if (null != connectListener && !isConnected) {
            LogUtil.log("客户端:" + this.ip + ":" + this.port + "连接成功，  名称:" + deviceName);
            // Set before the callback, so send works inside onConnected and a heartbeat during the
            // callback does not fire it again.
            isConnected = true;
            connectListener.onConnected(this,ip);
            LogUtil.log("客户端:" + this.ip + ":" + this.port + "连接成功，  名称 0000000000000000:" + deviceName);
        }
        isConnected = true;
    }

    @Override
    public void onDisconnect() {
        // The listener is told only on a connected-to-disconnected change, so calling this again,
        // as ServerChannel's check may, does not notify twice.
        if(connectListener != null && isConnected){
            isConnected = false;
            LogUtil.logTrace("设备"+ip+"断开");
            connectListener.onDisconnect(this,ip);
        }else{
            isConnected = false;
            LogUtil.logTrace("试图调用onDisconnect方法，但是设备已经断开");
        }
    }

    @Override
    public void close() {
        // Clears the connected state without calling the listener; this is why ServerChannel.check
        // calls onDisconnect before close.
        super.close();
        isConnected=false;
        if(socketChannel!=null){
            synchronized (socketChannel){
                try {
                    socketChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * 是否可用
     */
    public boolean enable() {
        // Example: a last heartbeat 70,000 ms ago is over 60,000, so this returns false; a value
        // of -1 skips the test and leaves the answer to isConnected.
        if(getLastHeartbeatTime() != -1 && System.currentTimeMillis() - getLastHeartbeatTime() > HEARTBEAT_TIMEOUT){
            LogUtil.log(this.ip + " " + this.deviceName + "超过一分钟无心跳，客户端已断开");
            return false;
        }

        return isConnected;
    }

    /**
     * ServerChannel sets itself here so handshakes and disconnects reach its own handlers.
     */
    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    @Override
    protected void onReceiveName(String deviceName) {
        this.deviceName=deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
