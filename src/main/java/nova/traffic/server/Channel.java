/*
 * Keeps per-peer state keyed by the remote "ip:port" string: a FIFO queue of pending outgoing
 * buffers and one MessageParser. send enqueues a copy of the caller's bytes, and onWritable,
 * driven by a selector loop, writes the head buffer of the matching queue and drops it only once
 * it is fully written. onReadable reads the socket in 1024-byte chunks, feeds each chunk to that
 * peer's parser and parses immediately; end of stream or a read failure closes the channel and
 * reports through onReadError. Each map is guarded by synchronizing on the map itself, so the
 * selector thread and callers of send, putMessageParser and remove can interleave.
 */
package nova.traffic.server;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import nova.traffic.utils.LogConfig;
import nova.traffic.utils.LogUtil;

public class Channel {
    /**
     * onReadable keeps reading while a read fills a buffer of exactly this size, taking that as a
     * sign that more data is waiting.
     */
    private static final int DEFAULT_READ_BUFFER = 1024; //默认的接收字节缓存大小。

    //以下各对象都以远端的 ip:port 为键
    protected Map<String, Queue<ByteBuffer>> msgMap = new HashMap<>(); //等待发送的消息队列
    protected Map<String, MessageParser> parserMap = new HashMap<>(); //协议解析类

    protected void onWritable(SelectableChannel channel) {
        try {
            // Cheap exit when nothing is queued for any peer.
            if (msgMap == null || msgMap.isEmpty()) {
                return;
            }
            SocketChannel socketChannel = (SocketChannel) channel; //获取SelectionKey中的socketChannel
            // The key is built from the numeric address form, so it only matches entries
            // registered with the same textual ip and port.
            InetAddress address = socketChannel.socket().getInetAddress(); //获得IP对象
            String ip = address.getHostAddress(); //获取它的String类型的IP地址
            int port = socketChannel.socket().getPort(); //获取它的int型的端口
            synchronized(msgMap) {
                Queue<ByteBuffer> queue = msgMap.get(deviceKey(ip, port)); //剩余要发送的消息
                if (queue == null) {
                    return;
                }
                // peek rather than poll, so a partly written buffer stays at the head and resumes
                // from its position on the next writable event.
                ByteBuffer bf = queue.peek();
                if (bf == null || !bf.hasRemaining()) {
                    return;
                }

                // Needed only for the debug log. Example: position 0, 300 of 1000 bytes written
                // leaves position 300; the log resets to 0 and reads 300 bytes, ending back at
                // 300, so the buffer state is unchanged.
                int position = bf.position(); //本次写入前的位置
                // A non-blocking write may send fewer bytes than remain, including zero.
                int count = socketChannel.write(bf); //实际写出的字节数
                if (LogConfig.debug) {
                    byte[] buffer = new byte[count];
                    bf.position(position);
                    bf.get(buffer, 0, count); //取出本次写出的内容用于日志
                    LogUtil.log("写数据到 " + ip + ":" + port + "：" + LogUtil.byteToStr(buffer, count));
                }

                // At most one queued buffer is written per writable event; later messages wait for
                // later events.
                if (!bf.hasRemaining()) { //已全部写完，移出队列
                    queue.poll();
                } else {
                    LogUtil.log("数据未写完毕，等待下一次再写");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.log("写数据异常" + e.toString());
        }
    }

    protected void onReadable(SelectableChannel channel) {
        SocketChannel socketChannel = (SocketChannel) channel; //获取SocketChannel
        InetAddress address = socketChannel.socket().getInetAddress(); //获取对应的IP
        String ip = address.getHostAddress(); //获取它的String类型的IP地址
        int port = socketChannel.socket().getPort(); //获取它的port
        synchronized(parserMap){
            // count starts equal to size so the loop body runs at least once.
            int size = DEFAULT_READ_BUFFER;//默认接收数据字节缓存大小
            int count = DEFAULT_READ_BUFFER;//已接收数据字节数
            MessageParser parser = parserMap.get(deviceKey(ip, port)); //对应的协议解析器
            // Example: 2500 bytes waiting gives reads of 1024, 1024 and 452; 452 differs from
            // 1024, so the loop stops. With exactly 1024 waiting, a further read returns 0 and the
            // break below ends the loop.
            while (count == size) {//缓存读满说明可能还有数据，继续读
                ByteBuffer buffer = ByteBuffer.allocate(size);
                try {
                    // On a non-blocking channel this returns 0 when no data is waiting and -1 at
                    // end of stream.
                    count = socketChannel.read(buffer); //读取到的字节数
                } catch (IOException e) {
                    LogUtil.log("远程主机强迫关闭了一个现有的连接" + e.toString());
                    try {
                        channel.close();
                        onReadError(ip, port);
                        return;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        return;
                    }
                }

                // The peer closed its side: close locally and let the parser's callback report the
                // disconnect; the check below then leaves the loop.
                if(count < 0){//到达数据结尾
                    try {
                        channel.close();
                        LogUtil.log(ip+":"+port+"客户端已关闭");
                        onReadError(ip, port);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                if (count <= 0) {
                    break;
                }

                // read left the position at count; rewinding and limiting makes parser.put copy
                // exactly the received bytes.
                buffer.rewind();
                buffer.limit(count);
                if (parser != null) {
                    // put drops the whole chunk if the parser's buffer lacks room; parse still
                    // runs on whatever is already buffered.
                    parser.put(buffer, count);
                    LogUtil.log("收到 " + ip + ":" + port + " 的消息：" + LogUtil.byteToStr(buffer.array(), count));
                    parser.parse();
                } else {
                    LogUtil.log("丢弃客户端 " + ip + ":" + port + "的消息：" + LogUtil.byteToStr(buffer.array(), count)); //没有对应的解析器
                }
            }
        }
    }

    /**
     * Copies the bytes into a new buffer positioned at 0 with limit equal to the length, so the
     * whole array is pending; the peer's queue is created on first use.
     */
    synchronized void send(String ip, int port, byte[] bytes){ //将消息放入发送队列
        if (LogConfig.debug) LogUtil.log("发送： " + ip + ":" + port + " 的消息");
        synchronized(msgMap){
            Queue<ByteBuffer> queue = msgMap.get(deviceKey(ip, port));
            if (queue == null) {
                queue = new LinkedList<>();
                msgMap.put(deviceKey(ip, port), queue);
            }
            ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
            buffer.put(bytes);
            buffer.position(0); //设置缓存下标
            queue.offer(buffer);
        }
    }

    /**
     * Replaces any parser already registered for the same peer.
     */
    void putMessageParser(String ip, int port, MessageParser parser) {
        synchronized(parserMap){
            parserMap.put(deviceKey(ip, port), parser);
        }
    }

    /**
     * Drops both the parser and any messages still waiting to be sent to that peer.
     */
    void remove(String ip, int port) {
        synchronized(msgMap){
            msgMap.remove(deviceKey(ip, port));
        }
        synchronized(parserMap){
            parserMap.remove(deviceKey(ip, port));
        }
    }

    // 通知对应的parser读取出错
    protected void onReadError(String ip, int port){
        // ip is null when a connect failed before the remote address was read.
        if (ip == null) {
            return;
        }
        synchronized(parserMap){
            MessageParser parser = parserMap.get(deviceKey(ip, port));
            if (parser != null) {
                parser.onReadError();
            }
        }
    }

    protected void notifyConnect(String ip, int port) {
        synchronized (parserMap) {
            MessageParser parser = parserMap.get(deviceKey(ip, port));
            if (parser != null) {
                parser.notifyConnect();
            }
        }
    }

    protected String deviceKey(String ip, int port){
        return ip+":"+port;
    }
}
