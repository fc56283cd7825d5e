/*
 * Connects as a client to one device and runs every NovaTrafficServer command over that
 * connection. The constructor registers a connect listener, opens a ClientChannel and has the
 * device listen on it. It then blocks until onConnected fires or the device timeout passes; close
 * releases the device and then the channel.
 */
package nova.traffic.utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import nova.traffic.server.ClientChannel;
import nova.traffic.server.NovaDevice;

/**
 * 客户端模式：连接 ip:port 上的设备，命令沿用 NovaTrafficServer
 */
public class NovaTraffic extends NovaTrafficServer {
    private ClientChannel clientChannel = new ClientChannel();

    /**
     * 最多等待设备超时时间（默认10秒）直到连接成功；未连接时命令返回 IO_ERROR
     */
    public NovaTraffic(String ip, int port) {
        super(new NovaDevice(ip, port));
        // The count is 1, so the first onConnected releases the wait; later connects count down a
        // latch that is already at zero.
        final CountDownLatch connected = new CountDownLatch(1);
        getClientDevice().setConnectListener(new NovaDevice.ConnectListener() {
            @Override
            public void onDisconnect(NovaDevice channel, String ip) {
                LogUtil.log("设备" + ip + "断开连接");
            }

            @Override
            public void onConnected(NovaDevice channel, String ip) {
                connected.countDown();
            }
        });
        // If open or listen fails there is no wait, and the constructor returns with the device
        // unconnected.
        if (clientChannel.open() && getClientDevice().listen(clientChannel)) {
            try {
                // The await result is not checked, so construction also finishes when no connect
                // arrived in time.
                connected.await(getClientDevice().getTimeOut(), TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // 断开设备并关闭通道
    public void close() {
        getClientDevice().close();
        clientChannel.close();
    }
}
