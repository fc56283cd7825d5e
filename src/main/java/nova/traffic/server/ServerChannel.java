/*
 * Runs a TCP server that accepts device connections on an NIO selector thread and wraps each
 * accepted socket in a NovaDevice, stored under a key built from IP and port. Device handshakes
 * and disconnects pass through this class, which drops an older device with the same name before
 * forwarding to an outer listener. A second thread checks heartbeats every 60 seconds and removes
 * stale devices. novaDeviceMap is shared by the selector thread, the heartbeat thread and callers,
 * so every access locks on it. open starts both threads; close sets isClose so both loops end.
 */
package nova.traffic.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nova.traffic.utils.LogUtil;

public class ServerChannel extends Channel implements NovaDevice.ConnectListener {


    private ServerSocketChannel serverChannel;
    private Selector selector;
    /**
     * A reconnection from the same IP and port replaces the earlier device under the same key.
     */
    private Map<String, NovaDevice> novaDeviceMap = new HashMap<>();
    /**
     * Volatile because the selector loop and the heartbeat loop read it from their own threads.
     */
    private volatile boolean isClose = false;
    private NovaDevice.ConnectListener connectListener;
    private Thread readThread = new Thread(new Runnable() {
        @Override
        public void run() {

        }
    });

    /**
     * Binds a non-blocking server socket, registers it for accepts, then starts the selector
     * thread and the heartbeat thread. On setup failure it closes whatever was opened and returns
     * false.
     */
    public boolean open(String ip, int port) {
        try {
            isClose = false;
            // The thread captures this local, so it keeps its own selector even if the field is
            // replaced.
            final Selector selector = this.selector = Selector.open();
            serverChannel = ServerSocketChannel.open();
            serverChannel.configureBlocking(false);
            ServerSocket serverSocket = serverChannel.socket();
            serverSocket.bind(new InetSocketAddress(ip,port));
            serverChannel.register(selector, SelectionKey.OP_ACCEPT);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Exits only after isClose is set and select() returns, which close() forces
                    // with wakeup().
                    while (!isClose) {
                        try {
                            selector.select();
                            Set<SelectionKey> keys = selector.selectedKeys();
                            Iterator<SelectionKey> iter = keys.iterator();
                            while (iter.hasNext()) {
                                SelectionKey key = iter.next();
                                // Removed from the selected set first, so a key whose handling
                                // throws is not handled again until it becomes ready again.
                                iter.remove();
                                // Keys of closed channels are skipped.
                                if(!key.isValid()){
                                    continue;
                                }
                                if (key.isAcceptable()) {
                                    ServerSocketChannel ssc = (ServerSocketChannel) key.channel();
                                    SocketChannel channel = ssc.accept();
                                    channel.socket().setKeepAlive(true);
                                    String ip = channel.socket().getInetAddress().getHostAddress();
                                    int devicePort = channel.socket().getPort();
                                    LogUtil.log("新的链接：" + ip + ":" + devicePort);
                                    // accept() lets subclasses reject a client by IP; rejected
                                    // sockets are closed at once.
                                    if (accept(ip)) {
                                        creatClientChannel(ip, devicePort, channel);
                                        channel.configureBlocking(false);
                                        // With OP_WRITE registered, the key is ready whenever the
                                        // socket can write; because of the else-if order, reads
                                        // are handled first and writes only on rounds when no read
                                        // is ready.
                                        channel.register(selector,
                                                SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                                    } else {
                                        channel.close();
                                    }
                                } else if (key.isReadable()) {
                                    onReadable(key.channel());
                                } else if (key.isWritable()) {
                                    onWritable(key.channel());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        selector.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // Started only after the selector thread, on successful setup.
            startCheckHeartbeat();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (selector != null) selector.close();
                if (serverChannel != null) serverChannel.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * Default hook accepting every IP.
     */
    protected boolean accept(String ip) {
        return true;
    }


    protected void creatClientChannel(String ip, int devicePort, SocketChannel socketChannel) {
        //先close 然后再创建新的
        closeAndRemoveDevice(ip,devicePort);
        NovaDevice device = new NovaDevice(ip, devicePort, socketChannel);
        // With this server as its listener, the device's first heartbeat calls onConnected here.
        device.listen(this);
        device.setConnectListener(this);
        addDevice(device);
    }

    private void addDevice(NovaDevice device) {
        String ip = device.ip;
        if (novaDeviceMap != null && ip != null && device != null) {
            synchronized (novaDeviceMap) {
                novaDeviceMap.put(deviceKey(ip, device.port), device);
            }
        }
    }

    /**
     * Takes the device monitor before close, so close waits for any wait the device is running,
     * since those hold the same monitor.
     */
    private void closeAndRemoveDevice(String ip, int port) {
        if (novaDeviceMap != null && ip != null) {
            synchronized (novaDeviceMap) {
                NovaDevice device = novaDeviceMap.get(deviceKey(ip, port));
                if (device != null) {
                    synchronized (device) {
                        device.close();
                    }
                    novaDeviceMap.remove(deviceKey(ip, port));
                }
            }
        }
    }

    /**
     * Wakes the selector so the blocked select() returns, then closes the server socket and every
     * device. Devices stay in the map, and close does not notify listeners.
     */
    public void close() {
        isClose = true;
        if (selector != null) {
            selector.wakeup(); //select() 可能一直阻塞，唤醒后线程才能退出并关闭 selector
        }
        if (serverChannel != null) {
            try {
                serverChannel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (novaDeviceMap != null) {
            synchronized (novaDeviceMap) {
                for (NovaDevice device : novaDeviceMap.values()) {
                    synchronized (device) {
                        device.close();
                    }
                }
            }
        }
    }

    public void setClientConnectListener(NovaDevice.ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    @Override
    public void onDisconnect(NovaDevice channel, String ip) {
        if (connectListener != null) {
            connectListener.onDisconnect(channel, ip);
        }
    }

    @Override
    public void onConnected(NovaDevice channel, String ip) {
        // Duplicates are removed before the outer listener is told, so it sees only the newest
        // device for a name.
        removeDuplicateDevices(channel);
        if (connectListener != null) {
            connectListener.onConnected(channel, ip);
        }
    }

    private void removeDuplicateDevices(NovaDevice channel) {
        if(channel==null||novaDeviceMap==null){
            return;
        }
        String deviceName = channel.getDeviceName();
        if(deviceName==null){
            return;
        }
        // Example: if device A and a new device B both report the name "gate1", B's handshake
        // closes and removes A.
        synchronized (novaDeviceMap) {
            for(String key:novaDeviceMap.keySet()){
                NovaDevice device= novaDeviceMap.get(key);
                if(device==null||device==channel){
                    continue;
                }
                if(deviceName.equals(device.getDeviceName())){
                    LogUtil.log("移除重名设备"+deviceName+" "+key);
                    device.close();
                    // The break is required: continuing over keySet after remove would throw
                    // ConcurrentModificationException.
                    novaDeviceMap.remove(key);
                    break;
                }
            }
        }
    }

    @Deprecated
    public NovaDevice getDeviceByIp(String ip, int port) {
        NovaDevice device = null;
        if (ip != null && novaDeviceMap != null) {
            synchronized (novaDeviceMap){
                device= novaDeviceMap.get(deviceKey(ip, port));
            }
        }
        return device;
    }

    /**
     * Returns the first device with this name; HashMap iteration order is unspecified.
     */
    public NovaDevice getDeviceByName(String name) {
        if (name != null && novaDeviceMap != null) {
            synchronized (novaDeviceMap){
                for (NovaDevice device : novaDeviceMap.values()) {
                    if (name.equals(device.getDeviceName())) {
                        return device;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate it without holding the map.
     */
    public List<NovaDevice> getAllDevices() {
        if (novaDeviceMap == null) {
            return null;
        }
        List<NovaDevice> devices;
        synchronized (novaDeviceMap){
            devices = new ArrayList<>(novaDeviceMap.values());
        }
        return devices;
    }

    /**
     * Each check comes 60 s after the last, so a device can stay for almost two limits. Example: a
     * last heartbeat at t is kept at t+59 s and removed at t+119 s.
     */
    private void startCheckHeartbeat(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isClose){
                    try {
                        Thread.sleep(60*1000);
                        check();
                    } catch (InterruptedException e) {
                        // An interrupt only cuts the sleep short; the loop continues until isClose
                        // is set.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void check(){
        if (novaDeviceMap != null) {
            synchronized (novaDeviceMap) {
                // The iterator's remove is used so entries can be removed while the loop runs.
                Iterator<NovaDevice> iterator = novaDeviceMap.values().iterator();
                while(iterator.hasNext()){
                    NovaDevice device = iterator.next();
                    long lastHeartbeatTime =device.getLastHeartbeatTime();
                    // Example: a heartbeat 61,000 ms ago exceeds 60,000, so the device is
                    // notified, closed and removed.
                    if(System.currentTimeMillis()-lastHeartbeatTime > NovaDevice.HEARTBEAT_TIMEOUT){
                        LogUtil.log("超过一分钟无心跳，客户端断开 ip:"+device.ip+" name: "+device.getDeviceName());
                        device.onDisconnect(); //先通知断开，close 会清除连接状态
                        device.close();
                        iterator.remove();
                    }
                }
            }
        }
    }
}
