/*
 * Console test harness. It opens a ClientChannel, creates a NovaDevice for the IP in the clientIp
 * system property and listens on the channel. Each time the device connects, onConnected starts a
 * new thread that sends local updates in a loop until the device disconnects. Meanwhile the main
 * thread keeps reading integers from standard input and passes each to NovaTrafficTest.excute with
 * its own NovaTrafficServer.
 */
package nova.traffic.test;

import java.util.InputMismatchException;
import java.util.Scanner;

import nova.traffic.server.ClientChannel;
import nova.traffic.server.NovaDevice;
import nova.traffic.utils.LogConfig;
import nova.traffic.utils.LogUtil;
import nova.traffic.utils.NovaTrafficServer;

public class ClientTest {
    public static void main(String[] args) {
        start();
    }

    public static void start() {

        // Turns on debug logging and sets the log file before anything else logs.
        LogConfig.debug = true;
        LogConfig.logFilePath = "F:\\JavaSdk\\log.txt";


        String clientIp = System.getProperty("clientIp", "192.168.0.101");  //需要连接的客户端IP

        ClientChannel socketChannel = new ClientChannel();
        // Without an open channel there is nothing to listen on, so start returns early.
        boolean b = socketChannel.open();

        if (b) {
            LogUtil.log("通道已开启");
        } else {
            LogUtil.log("通道开启失败");
            return;
        }

        NovaDevice channel = new NovaDevice(clientIp, 5000);

        NovaDevice.ConnectListener connectListener = new NovaDevice.ConnectListener() {
            @Override
            public void onDisconnect(NovaDevice channel, String ip) {
                LogUtil.log("设备" + ip + "断开连接");
            }

            @Override
            public void onConnected(NovaDevice channel, String ip) {
                LogUtil.log("设备" + ip + "连接成功，可以开始接口请求了");
                test(channel);
            }
        };

        // The listener is registered before listen() is called.
        channel.setConnectListener(connectListener);

        b = channel.listen(socketChannel);
        if (b) {
            LogUtil.log("监听成功");
        } else {
            LogUtil.log("监听失败");
            return;
        }

        NovaTrafficServer novaTraffic = new NovaTrafficServer(channel);

        Scanner scanner = new Scanner(System.in);
        // Never exits; each pass prompts for a test number and runs it.
        while (true) {
            System.out.println("请输入0-55的整数进行测试：");
            int what;

            try {
                what = scanner.nextInt();
                NovaTrafficTest.excute(novaTraffic, what);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (InputMismatchException e) {
                // Consumes the bad token; without this, nextInt would fail on the same input on
                // every pass.
                scanner.next(); //丢弃非数字输入
            }

        }

    }

    private static void test(final NovaDevice channel) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                long count = 0;
                // A separate NovaTrafficServer from the one the console loop uses, built on the
                // same device.
                NovaTrafficServer novaTraffic = new NovaTrafficServer(channel);

                System.out.print("开始测试");
                while (true) {
                    // Checked before every send, so the loop stops on the first pass after a
                    // disconnect.
                    if (!channel.enable()) { //连接断开立即跳出，重新连接时会另起一个线程
                        System.out.println("客户端关闭，停止测试");
                        break;
                    }
                    count++;

                    // count goes into the txt1 line so every update sent differs. The loop ends
                    // when the device disconnects, pauses 10 ms per pass, and prints only results
                    // other than 1.
                    String content = "[all]\r\n" +
                            "items=1\r\n" +
                            "[item-1]\r\n" +
                            "param=100,1,1,1,0,5,1,0,1\r\n" +
                            "txt1=100,100,3,3636,1,8,0," + count + ",0,0,0\r\n" +
                            "txtparam1=0,0";
                    int ret = novaTraffic.sendLocalUpdate(1, content);
                    if (ret != 1) {
                        System.out.print(count + " 失败  " + ret);
                    }

                    try {
                        // Throttles the loop to at most one update per 10 ms plus the time the
                        // send takes.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();


    }

}
