/*
 * Opens the server channel on a given address and port, logs device connects and disconnects, and
 * ties the channel to the shared NovaMulDevice instance. Each connect schedules the current
 * template for that device, and the periodic sends begin only once the channel has opened.
 */
package nova.traffic.test;

import java.net.InetAddress;
import java.net.UnknownHostException;

import nova.traffic.server.NovaDevice;
import nova.traffic.server.ServerChannel;
import nova.traffic.utils.LogConfig;
import nova.traffic.utils.LogUtil;

/**
 * 服务端开启类，用于开启通道
 * <p>
 * 当前类作为服务端主类为开发者入口！
 * 开启ServerChannel后，设备连接时交给NovaMulDevice进行播放管理。
 */
public class NovaNetTest {

    public static void main(String[] args) throws UnknownHostException {
        // Binds to the local host's address on port 5000.
        InetAddress localHost = InetAddress.getLocalHost();
        String hostAddress = localHost.getHostAddress();
        start(hostAddress, 5000);
    }


    public static void start(String ip, int port) {
        // debug设置是否输出日志
        LogConfig.debug = false;
        // 本机的局域网Ip 和 需要开放的端口
        String serverIp = ip;
        int serverPort = port;
        // The listener is registered before open, so it is in place when devices start connecting.
        ServerChannel serverChannel = new ServerChannel();

        // 实时监听客户端连接情况  可以自定义相关客户端连接逻辑
        // 当前则为将连接的设备添加到NovaMulDevice中播放
        serverChannel.setClientConnectListener(new NovaDevice.ConnectListener() {

            @Override
            public void onDisconnect(NovaDevice client, String ip) {
                LogUtil.logError("客户端" + client.getDeviceName() + "断开连接");
            }

            @Override
            public void onConnected(NovaDevice client, String ip) {
                String deviceName = client.getDeviceName();
                LogUtil.log(deviceName + "连接成功");
                // 新设备连接后向其播放当前模板
                NovaMulDevice.getInstance(serverChannel).addDeviceToPlay(client);
            }
        });
        //开启Ip以及端口，如果开启失败，请检查防火墙或者换一个端口号
        boolean opened = serverChannel.open(serverIp, serverPort);
        if (opened) {
            LogUtil.log("服务端通道已开启");
        } else {
            LogUtil.log("服务端通道开启失败");
            // Returning here leaves the scheduler unstarted when the address or port could not be
            // opened.
            return;
        }
        // 通道开启后启动定时发送任务
        NovaMulDevice.getInstance(serverChannel).start();
    }
}
