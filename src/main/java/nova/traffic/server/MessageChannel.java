/*
 * Binds one remote peer (ip, port) to a Channel and turns its parsed messages into calls on
 * abstract hooks for subclasses. listen creates a MessageParser wired to an inner callback,
 * registers it under the peer's key and, for a ClientChannel, also starts the outgoing connection.
 * The callback splits each message by its first (type) byte into heartbeats, which may carry a
 * name, and other messages, and records when the last message arrived. send forwards bytes to the
 * bound channel's queue, and close unregisters the peer so listen may bind again.
 */
package nova.traffic.server;

import java.nio.charset.StandardCharsets;

import nova.traffic.utils.NovaUtils;

/**
 * 收发消息频道
 */
public abstract class MessageChannel {
    protected String ip;
    protected int port;
    private Channel mChannel;
    protected MessageParser messageParser;
    private String desKey;
    /**
     * -1 until the first message; set for every non-null message, not only heartbeats.
     */
    private long lastHeartbeatTime = -1;

    //协议解析回调
    private MessageParser.MessageParserCallback callback = new MessageParser.MessageParserCallback() {
        @Override
        public void onReceive(byte[] bytes) {
             if (bytes == null) {
                 return;
             }
            lastHeartbeatTime = System.currentTimeMillis(); //保存本次心跳时间
             if (bytes[0] == NovaUtils.WHAT_HEART_BEAT) { //心跳包
                 if (bytes.length > 1) { //心跳包后面的字节为名称
                     // Example: a heartbeat type byte followed by the UTF-8 bytes of "AB" reports
                     // the name "AB".
                     onReceiveName(new String(bytes, 1, bytes.length - 1, StandardCharsets.UTF_8));
                 }
                 onHeartBeat();
             } else {
                 onReceiveBuffer(bytes[0], bytes); //首字节为消息类型
             }
        }

        @Override
        public void onConnect() {
            // A completed connect is passed to the heartbeat hook; lastHeartbeatTime is not
            // updated here.
            onHeartBeat(); 
        }

        @Override
        public void onReadMessageError() {
            onDisconnect();
        }
    };

    public MessageChannel(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getDesKey() {
        return desKey;
    }

    /**
     * Also applies the key to an existing parser, which clears its buffered bytes when the key
     * changes.
     */
    public void setDesKey(String desKey) {
        this.desKey = desKey;
        if (messageParser != null) {
            messageParser.setDesSecret(desKey);
        }
    }

    public synchronized void send(byte[] bytes) throws Exception{
        if (mChannel != null) {
            mChannel.send(ip,port,bytes);
        } else {
            throw new Exception("服务端通道未绑定");
        }
    }

    /**
     * Binds at most once; returns true without binding when ip or the channel is null.
     */
    public synchronized boolean listen(Channel serverChannel)  {
        if(mChannel != null) {
            return false;
        }
        if(ip != null && serverChannel != null){
            // 客户端通道也先绑定解析器，连接成功的通知才能找到它
            mChannel = serverChannel;
            messageParser = new MessageParser();
            messageParser.setCallback(callback);
            messageParser.setDesSecret(desKey);
            // Registered before addClient so the selector thread's connect notification finds this
            // parser.
            mChannel.putMessageParser(ip, port, messageParser);
            if (serverChannel instanceof ClientChannel) {
                boolean added = ((ClientChannel) serverChannel).addClient(ip, port);
                if (!added) {
                    // close undoes the registration and clears mChannel, so listen can be tried
                    // again.
                    close();
                    return false;
                }
            }
        }
        return true;
    }

    public void close(){
        if(mChannel != null && ip != null){
            mChannel.remove(ip,port);
            mChannel = null;
        }
    }

    protected abstract void onReceiveBuffer(byte what, byte[] bytes); //接收消息

    protected abstract void onReceiveName(String name); //接收名称

    protected abstract void onHeartBeat();

    protected abstract void onDisconnect();

    public long getLastHeartbeatTime() {
        return lastHeartbeatTime;
    }
}
