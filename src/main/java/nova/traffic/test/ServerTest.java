/*
 * Console harness: opens a server channel on the `serverIp` property, or its default, at port
 * 5000, and logs clients as they connect and disconnect. It then reads integers from standard
 * input forever, looks up one device by name, and hands each number to `NovaTrafficTest.excute`.
 * Each command waits until the previous one has finished.
 */
package nova.traffic.test;

import java.util.InputMismatchException;
import java.util.Scanner;

import nova.traffic.server.NovaDevice;
import nova.traffic.server.ServerChannel;
import nova.traffic.utils.LogConfig;
import nova.traffic.utils.NovaTrafficServer;

public class ServerTest {
	public static void main(String[] args) {
		start();
	}
	public static void start() {
		LogConfig.debug = true;//调试模式
		LogConfig.logFileDir = "F:\\JavaSdkLog";//设置日志文件的输出目录
		
		String serverIp = System.getProperty("serverIp", "192.168.0.100");//服务端IP
		int serverPort = 5000;//服务端端口号
		
		
		ServerChannel serverChannel = new ServerChannel();//创建服务端通道
		//设置监听，观察客户端（播客）是否连接
		serverChannel.setClientConnectListener(new NovaDevice.ConnectListener() {
			@Override
			public void onDisconnect(final NovaDevice client, String ip) {
				System.out.println("客户端"+ip+"断开连接");
			}
			
			@Override
			public void onConnected(final NovaDevice client, String ip) {
				String deviceName = client.getDeviceName();//获取设备名称
				System.out.println(deviceName+"连接成功");
			}
		});
		
		// When the channel cannot be opened, the method returns before reading any input.
		boolean b = serverChannel.open(serverIp,serverPort);
		if(b) {
			System.out.println("服务端通道已开启");
		}else {
			System.out.println("服务端通道开启失败");
			return ;
		}
		
		// One Scanner for the whole loop, so several numbers on one line run one after another.
		Scanner scanner = new Scanner(System.in);
		while(true) {
			System.out.println("请输入0-54的整数进行测试：");
			try {
				int what = scanner.nextInt();
				//根据设备名称获取客户端对象
				NovaDevice client = serverChannel.getDeviceByName("Taurus-30000190");
				if(client==null||!client.enable()) {
					System.out.println("客户端未连接");
					continue;
				}
				
				NovaTrafficServer novaTraffic = client.obtainTrafficServer();//获取业务接口对象
				NovaTrafficTest.excute(novaTraffic,what);//执行功能方法
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (InputMismatchException e) {
				// `nextInt` leaves a rejected token in the scanner. Without consuming it here,
				// every later `nextInt` would fail on the same token and the loop would spin.
				scanner.next();//丢弃非数字输入
			}
			
		}
	}
	@SuppressWarnings("unused")
	private static void test(final NovaDevice channel) {
		new Thread(new Runnable() {
			public void run() {
				long count = 0;
				NovaTrafficServer novaTraffic = channel.obtainTrafficServer();
				System.out.print("开始测试");
				while(true) {
					if(!channel.enable()) {//连接断开立即跳出
						System.out.println("客户端关闭，停止测试");
						break;
					}
					count = System.currentTimeMillis();
					String content = "[all]\r\n"
							+ "items=1\r\n"
							+ "[item-1]\r\n"
							+ "param=100,1,1,1,0,5,1,0,1\r\n"
							+ "txt1=0,100,3,3636,1,8,0,"+count+",0,0,0\r\n"
							+ "txtparam1=0,0";
					int ret = novaTraffic.sendLocalUpdate(1, content);//发送局部更新
					if(ret!=1) {
						System.out.print(count+" 失败  "+ret);
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}).start();
	}
}
