/*
 * Client side of Channel: open creates a selector and starts a thread that dispatches connect,
 * read and write readiness to the handlers, and addClient opens a non-blocking socket, registers
 * it for all three events and starts connecting. onConnected completes the connection and notifies
 * that peer's parser, so its MessageChannel sees onConnect. open must run before addClient, which
 * returns false while no selector exists; close sets the stop flag and closes the selector.
 */
package nova.traffic.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

/**
 * 客户端
 */
public class ClientChannel extends Channel{
    /**
     * volatile so the selector thread sees a close made from another thread.
     */
    private volatile boolean isClose = false; //关闭标志位
    private Selector selector; //选择器

    public synchronized boolean open() {
        try {
             selector = Selector.open();
             isClose = false;
            Thread clientThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!isClose) {
                        try {
                            Set<SelectionKey> registeredKeys = selector.keys(); //获取 selector的所有 SelectionKey
                            // With nothing registered, select is skipped and the loop keeps
                            // cycling without blocking until addClient registers a channel.
                            if (registeredKeys == null || registeredKeys.isEmpty()) {
                                continue;
                            }
                            // Blocks until at least one registered channel is ready or the
                            // selector is woken or closed.
                            selector.select(); //阻塞到有key被触发
                            Set<SelectionKey> keys = selector.selectedKeys(); //获取所有被触发的SelectionKey
                            Iterator<SelectionKey> iter = keys.iterator();
                            while (iter.hasNext()) {
                                SelectionKey key = iter.next();
                                // The branches exclude each other, so each key gets one handler
                                // per pass; a key that is both readable and writable is read now
                                // and written on a later pass, which comes soon because write
                                // interest stays registered.
                                if (key.isConnectable()) { //是否能连接
                                    onConnected(key.channel());
                                } else if (key.isReadable()) { //是否可读
                                    onReadable(key.channel());
                                } else if (key.isWritable()) { //是否可写
                                    onWritable(key.channel());
                                }
                                // The selector never clears selectedKeys itself; without this the
                                // key would be handled again on the next pass.
                                iter.remove(); //已经处理过了
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            clientThread.start();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    boolean addClient(String ip, int port) {
        try {
            if (selector == null) {
                return false;
            }
            // Locks on the selector so registering cannot interleave with close, which takes the
            // same lock.
            synchronized (selector) {
                SocketChannel channel = SocketChannel.open();
                try {
                    channel.configureBlocking(false);
                    // Registered before connecting, so the selector thread receives the connect
                    // event and calls onConnected.
                    channel.register(selector, SelectionKey.OP_CONNECT| SelectionKey.OP_READ| SelectionKey.OP_WRITE);
                    channel.connect(new InetSocketAddress(ip, port));
                } catch (IOException e) {
                    // Closes the socket so a failed register or connect leaves no open channel;
                    // rethrowing makes addClient return false.
                    channel.close(); //注册或连接失败时关闭已打开的通道
                    throw e;
                }
                //channel.connect()异步方法,不会阻塞，连接在 onConnected 中通过 finishConnect() 完成
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void close(){
        isClose = true;
        if (selector != null) {
            synchronized (selector) {
                try {
                    selector.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onConnected(SelectableChannel channel) {
        // Kept at null and 0 so onReadError returns early if the failure happens before the
        // address is read.
        String ip = null; int port = 0;
        try {
            SocketChannel socketChannel = (SocketChannel) channel;
            socketChannel.socket().setKeepAlive(true);
            InetAddress address = socketChannel.socket().getInetAddress();
            ip = address.getHostAddress();
            port = socketChannel.socket().getPort();
            // false means the connection is still pending; the key stays connectable and is tried
            // again on a later select pass.
            if (socketChannel.finishConnect()) { //这个方法只有在连接建立成功后，返回true
                notifyConnect(ip, port);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A refused or failed connection reaches the parser callback, which ends in the
            // channel's onDisconnect.
            onReadError(ip, port);
        }
    }
}
