/*
 * Manual test commands for a display controller reached through a NovaTrafficServer connection.
 * `excute` maps one command number to a single call on that server and logs the outcome. `toStr`
 * turns the outcome into a success or failure message. Calls are synchronous, so each command
 * finishes before the next one is read. Long transfers raise the client timeout only around their
 * own call.
 */
package nova.traffic.test;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import nova.traffic.been.BrightnessByTimeParam;
import nova.traffic.been.BrightnessItem;
import nova.traffic.been.DeviceMemorySize;
import nova.traffic.been.DeviceNTPParam;
import nova.traffic.been.DeviceNowPlayItem;
import nova.traffic.been.DeviceNowPlayList;
import nova.traffic.been.DevicePowerByTimeParam;
import nova.traffic.been.DeviceSize;
import nova.traffic.been.DeviceType;
import nova.traffic.been.DownloadFileParam;
import nova.traffic.been.PlayByTimeParam;
import nova.traffic.been.TimeZoneParam;
import nova.traffic.been.UploadFileParam;
import nova.traffic.been.VolumeByTimeParam;
import nova.traffic.fileserver.FileServer;
import nova.traffic.media.manage.PlayTest;
import nova.traffic.task.ProgressBean;
import nova.traffic.task.ProgressCallback;
import nova.traffic.utils.LogUtil;
import nova.traffic.utils.NovaTrafficServer;

public class NovaTrafficTest {
	/**
	 * Play-list text sent by command 50: an `[all]` header with `items=1`, followed by one
	 * `[item1]` section holding the parameter and text lines.
	 */
	static String content = "[all]\r\n"
			+ "items=1\r\n"
			+ "[item1]\r\n"
			+ "param=100,1,1,1,0,5,1,0,1\r\n"
			+ "txtext1=0,0,0,0,SimSun,14,0,2,2,0,0,ffffff,00000000,0,1,100,1,中国队\\\\n加油,0,0,0,0,0,0";
	static String localContent = "[all]\r\n"
			+ "items=1\r\n"
			+ "[item-1]\r\n"
			+ "param=100,1,1,1,0,5,1,0,1\r\n"
			+ "txtext1=0,70,85,29,微软雅黑,1616,0,2,2,1,0,7,8,13,0,100,1,设备调试,0,0,0,5,5,5";
	
	/**
	 * Runs exactly one device command chosen by `what`. Numbers with no case, such as 18 or 20 to
	 * 23, fall to default and do nothing. Most calls return an int where 1 means success, so
	 * `toStr(int)` prints "成功" for 1 and "失败： " plus the code otherwise. Reads that return objects
	 * print "失败" when the result is null.
	 */
	static void excute(NovaTrafficServer novaTraffic,int what) throws InterruptedException {
		// Play-list id shared by commands 38 and 50, so command 38 reads back the list that
		// command 50 sent.
		int id = 1;
		String str = "";
		int code = 0;
		switch (what) {
		case 0:
			code = novaTraffic.setDeviceName("演示屏");
			LogUtil.log("设置名称："+toStr(code));
			break;
		case 1:
			String name = novaTraffic.getDeviceName();
			LogUtil.log("获取名称："+name);
			break;
		case 2:
			code = novaTraffic.playListById(1);
			LogUtil.log("指定播放："+toStr(code));
			break;
		case 3:
			// The update content is built and sent inside `PlayTest`; only the returned status
			// code is logged here.
			code = PlayTest.sendRegionUpdate(novaTraffic);
			LogUtil.log("局部更新："+toStr(code));
			break;
		case 4:
			code = novaTraffic.removeLocalUpdate(1);
			LogUtil.log("移除局部更新："+toStr(code));
			break;
		case 5:
			// File transfer can take longer than the normal 10000 ms reply wait, so the timeout is
			// raised to 20000 for this one call. It is set back to 10000 only after `sendFile`
			// returns.
			novaTraffic.getClientDevice().setTimeOut(20000);
			//全路径名称，文件名称（不含路径）
			code = novaTraffic.sendFile(new File("C:\\Users\\user01\\Desktop\\微信图片_20200917104833.jpg"), "20200917104833.jpg");
			LogUtil.log("发送文件："+toStr(code));
			novaTraffic.getClientDevice().setTimeOut(10000);
			break;
		case 6:
			code = novaTraffic.setBrightness(20);
			LogUtil.log("手动调节亮度："+toStr(code));
			break;
		case 7:
			code = novaTraffic.setPower(false);
			LogUtil.log("关屏："+toStr(code));
			break;
		case 8:
			code = novaTraffic.setPower(true);
			LogUtil.log("开屏："+toStr(code));
			break;
		case 9:
			code = novaTraffic.cleanUpFiles(0);
			LogUtil.log("清理文件："+toStr(code));
			break;
		case 10:
			str = novaTraffic.getSurveil();
			LogUtil.log("getSurveil:"+str);
			break;
		case 11://自动亮度设置
			List<BrightnessItem> brightnessItem = new ArrayList<>();
			// Builds 8 brightness points from (0,0) up to (70,70) in steps of 10; for example, i=3
			// gives the item (30,30).
			for(int i=0;i<8;i++) {
				BrightnessItem item = new BrightnessItem(10*i,10*i);
				brightnessItem.add(item);
			}
			code = novaTraffic.setBrightnessAuto(brightnessItem);
			LogUtil.log("设置自动亮度:"+toStr(code));
			break;
		case 12://自动亮度获取
			brightnessItem = novaTraffic.getBrightnessAuto();
			LogUtil.log("获取自动亮度:"+(brightnessItem==null?"失败":brightnessItem.toString()));
			break;
		case 13://控制本板电源和屏幕黑屏
			code = novaTraffic.setBoardPowerAndScreenPower(true);//控制本板电源和屏幕黑屏
			LogUtil.log("控制本板电源和屏幕黑屏:"+toStr(code));
			break;
		case 14:
			code = novaTraffic.setBoardPower(true);//控制本板电源
			LogUtil.log("控制本板电源:"+toStr(code));
			break;
		case 15:
			code = novaTraffic.setMultiFunctionCardPower(0, 0, true);//控制多功能卡电源
			LogUtil.log("控制多功能卡电源:"+toStr(code));
			break;
		case 16://获取控制卡状态结果
			DeviceType type = novaTraffic.getDeviceType();
			LogUtil.log("获取控制卡状态结果:"+(type==null?"失败":type.toString()));
			break;
		case 17:
			code = novaTraffic.setTime(new Date());//设置时间
			LogUtil.log("设置时间:"+toStr(code));
			break;
		case 19:
			str = novaTraffic.getDeviceVersion();//获取控制卡版本
			LogUtil.log("获取控制卡版本:"+str);
			break;
		case 24:
			DeviceSize deviceSize = novaTraffic.getDeviceSize();//获取屏幕尺寸（宽高）
			LogUtil.log("获取屏幕尺寸（宽高）:"+(deviceSize==null?"失败":deviceSize.toString()));
			break;
		case 25:
			code = novaTraffic.setDeviceVolume(100);//设置音量
			LogUtil.log("设置音量:"+toStr(code));
			break;
		case 26:
			code = novaTraffic.getDeviceVolume();//获取音量结果
			// The volume value is logged raw, because it is a level and not a status code that
			// `toStr` could interpret.
			LogUtil.log("获取音量:"+code);
			break;
		case 27:
			DeviceMemorySize deviceMemorySize = novaTraffic.getDeviceMemorySize();//获取设备空间
			LogUtil.log("获取设备空间:"+(deviceMemorySize==null?"失败":deviceMemorySize.toString()));
			break;
		case 28:
			//时间，时区ID，时区偏移
			TimeZoneParam mTimeZoneParam = new TimeZoneParam(new Date().getTime(),"Asia/Shanghai","GMT+08:00");
			code = novaTraffic.setTimeAndTimeZone(mTimeZoneParam);//设置时区
			LogUtil.log("设置时区:"+toStr(code));
			break;
		case 29:
			mTimeZoneParam = novaTraffic.getTimeAndTimeZone();//获取时区
			LogUtil.log("获取时区:"+(mTimeZoneParam==null?"失败":mTimeZoneParam.toString()));
			break;
		case 30:
			//[是否启用NTP，是true，否false]，NTP服务器地址
			DeviceNTPParam mDeviceNTPParam = new DeviceNTPParam(true,"www.baidu.com");
			code = novaTraffic.setDeviceNTPParam(mDeviceNTPParam);//设置ntp对时参数
			LogUtil.log("设置ntp对时参数:"+toStr(code));
			break;
		case 31:
			mDeviceNTPParam = novaTraffic.getDeviceNTPParam();
			// The NTP parameter object goes through `toStr(Object)`, so a null reply prints "失败"
			// and anything else prints its own `toString()`.
			LogUtil.log("获取ntp对时参数:"+toStr(mDeviceNTPParam));
			break;
		case 32:
			code = novaTraffic.setCloseScreenTemperature(80);//设置屏体关闭温度
			LogUtil.log("设置屏体关闭温度:"+toStr(code));
			break;
		case 33:
			code = novaTraffic.getCloseScreenTemperature();//温度本身，不是状态码
			LogUtil.log("获取屏体关闭温度:"+code);
			break;
		case 34:
			code = novaTraffic.setVirtualConnection(false, 50, 1);//设置虚连接
			LogUtil.log("设置虚连接播放文件:"+toStr(code));
			break;
		case 35:
			DeviceNowPlayItem item = novaTraffic.getNowPlayContent();//获取当前播放内容
			LogUtil.log("获取当前播放内容:"+toStr(item));
			break;
		case 36:
			//ftp地址   帐号  密码
			code = novaTraffic.sendFtpDownloadaddress("FTP://u  :123456@192.168.0.100:21/1.txt");//发送ftp下载地址
			LogUtil.log("返回错误码:"+toStr(code));
			break;
		case 37:
			DeviceNowPlayList playList = novaTraffic.getNowPlayAllContent();//获取当前播放内容
			LogUtil.log("获取当前播放内容:"+toStr(playList));
			break;
		case 38:
			str = novaTraffic.getPlayListContent(id);//获取指定id全部内容
			LogUtil.log("获取指定id全部内容:"+toStr(str));
			break;
		case 39:
			//存储路径全路径
			code = novaTraffic.getDeviceScreenshot("F:\\JavaSdk\\bin\\截图"+System.currentTimeMillis()+".jpg");//截图
			LogUtil.log("截图:"+toStr(code));
			break;
		case 40:
			code = novaTraffic.setDevicePowerByTimeList(getDevicePowerByTimeListParam());//设置定时开屏列表
			LogUtil.log("设置定时开屏列表:"+toStr(code));
			break;
		case 41:
			List<DevicePowerByTimeParam> timeParams = novaTraffic.getDevicePowerByTimeList();//获取定时开屏列表
			LogUtil.log("获取定时开屏列表:"+toStr(timeParams));
			break;
		case 42:
			// Passes null instead of a list of entries.
			code = novaTraffic.setPlayByTimeList(null);//设置\清理定时播放列表
			LogUtil.log("设置\\清理定时播放列表:"+toStr(code));
			break;
		case 43:
			List<PlayByTimeParam> playByTimeParams = novaTraffic.getPlayByTimeList();//获取定时播放列表
			LogUtil.log("获取定时播放列表:"+toStr(playByTimeParams));
			break;
		case 44:
			code = novaTraffic.setBrightnessByTimeList(null);//设置\清理定时亮度列表
			LogUtil.log("设置\\清理定时亮度列表:"+toStr(code));
			break;
		case 45:
			List<BrightnessByTimeParam> brightnessByTimeParams = novaTraffic.getBrightnessByTimeList();//获取定时亮度列表
			LogUtil.log("获取定时亮度列表:"+toStr(brightnessByTimeParams));
			break;
		case 46:
			str = novaTraffic.getSpotCheckBadBlockInfo();
			LogUtil.log("获取坏块信息:"+str);
			break;
		case 47:
			code = novaTraffic.setRelayPowers(true, true, true, true);//开关继电器状态
			LogUtil.log("开关继电器状态:"+toStr(code));
			break;
		case 48://获取路网图
			str = novaTraffic.getRDSRoad();
			LogUtil.log("获取路网图:"+str);
			break;
		case 49:
			List<Integer>	list = novaTraffic.getAllPlaylistId();//获取卡上全部播放列表
			LogUtil.log("获取卡上全部播放列表:"+toStr(list));
			break;
		case 50:
			code = novaTraffic.sendPlayList(id, content);//发送播放列表
			LogUtil.log("播放："+toStr(code));
			break;
		case 51:
			// Same timeout widening as the `sendFile` command, applied around the multi-file
			// download; the callback is invoked with progress beans while the download runs.
			novaTraffic.getClientDevice().setTimeOut(20000);
			List<DownloadFileParam> filelist = new ArrayList<>();
			filelist.add(new DownloadFileParam("1.jpg", "https://www.media-host.example/uploads/20200720/5503a0e73492c3bbd163cc7957897483.jpg", true));
			filelist.add(new DownloadFileParam("2.jpg", "https://www.media-host.example/uploads/20200608/d7ab635040d2ecfc0f3b18aa30e0664d.jpg", true));
			filelist.add(new DownloadFileParam("3.png", "https://www.media-host.example/uploads/20200908/cfeafccda837cd363d092d1b9f0866b2.jpg", true));
			code = novaTraffic.downloadFiles(filelist, new ProgressCallback() {
				@Override
				public void onProgress(ProgressBean bean) {
					LogUtil.log("进度信息："+toStr(bean));
				}
			});//下载文件，需要带后缀名
			novaTraffic.getClientDevice().setTimeOut(10000);
			LogUtil.log("下载文件："+toStr(code));
			break;
		case 52:
			List<VolumeByTimeParam> volumeByTimeParams = new ArrayList<>();
			// The deprecated Date constructor counts years from 1900 and months from zero, so 120
			// is the year 2020 and month 8 is the ninth month; the fields are read in the local
			// time zone.
			Date start = new Date(120, 8, 10, 17,  3, 0);//开始时间
			Date end =new Date(120, 9, 10, 18,  27, 0);
			volumeByTimeParams.add(new VolumeByTimeParam(start, end, 50));
			code = novaTraffic.setTimingVolumeParam(volumeByTimeParams);//设置定时音量
			LogUtil.log("设置定时音量："+toStr(code));
			break;
		case 53:
			List<VolumeByTimeParam>	volumeByTimeParams2 = novaTraffic.getTimingVolumeParam();//获取定时音量
			LogUtil.log("获取定时音量："+toStr(volumeByTimeParams2));
			break;
		case 54:
			code = novaTraffic.deletePlaylistById(1);//删除id为1的节目
			LogUtil.log("删除指定节目："+toStr(code));
			break;
		case 55:
			byte[] mac = novaTraffic.getMac();//获取mac地址
			// Only whether a MAC array came back is logged; the bytes themselves are not printed.
			LogUtil.log("获取mac："+(mac==null?"失败":"成功"));
			break;
		case 56:
			code = novaTraffic.deleteMeidaFile("012.bmp");//删除媒体文件
			LogUtil.log("删除媒体文件："+toStr(code));
			break;
		case 57:
			// `FileServer` is a shared singleton, so it is started once, on the `serverIp`
			// property or its default and port 8081. It must be running before `getMediaFile` is
			// called; the `isInit` check keeps repeated runs of this command from starting it
			// again.
			if(!FileServer.getInstance().isInit()) {//初始化文件服务器
				FileServer.getInstance().init(System.getProperty("serverIp", "192.168.0.102"), 8081);
			}
			boolean b = novaTraffic.getMediaFile("F:\\JavaSdk\\bin\\1.gif", "test.gif",10000);//获取媒体文件,需要有后缀名
			LogUtil.log("获取媒体文件："+(b?"成功":"失败"));
			break;
		case 58:
			List<String> mediaList = novaTraffic.getAllMediaFileName();//获取全部媒体文件列表
			LogUtil.log("获取媒体文件列表："+toStr(mediaList));
			break;
		case 59:
			// The upload request covers one play-list file of type 0 and seven log files of type
			// 3, sent to the same HTTP target. The timeout is widened to 20000 for the upload and
			// restored to 10000 after the call returns.
			novaTraffic.getClientDevice().setTimeOut(20000);
			List<UploadFileParam> fileParams = new ArrayList<>();
			fileParams.add(new UploadFileParam("play006.lst", "http://192.168.0.100/uploadTest/",0));
			fileParams.add(new UploadFileParam("NovaTraffic.log.1", "http://192.168.0.100/uploadTest/",3));
			fileParams.add(new UploadFileParam("NovaTraffic.log.2", "http://192.168.0.100/uploadTest/",3));
			fileParams.add(new UploadFileParam("NovaTraffic.log.3", "http://192.168.0.100/uploadTest/",3));
			fileParams.add(new UploadFileParam("NovaTraffic.log.4", "http://192.168.0.100/uploadTest/",3));
			fileParams.add(new UploadFileParam("NovaTraffic.log.5", "http://192.168.0.100/uploadTest/",3));
			fileParams.add(new UploadFileParam("NovaTraffic.log.6", "http://192.168.0.100/uploadTest/",3));
			fileParams.add(new UploadFileParam("NovaTraffic.log.7", "http://192.168.0.100/uploadTest/",3));
			code = novaTraffic.uploadFilesByHttp(fileParams, new ProgressCallback() {//上传文件
				@Override
				public void onProgress(ProgressBean bean) {
					LogUtil.log("进度信息："+toStr(bean));
				}
			});
			novaTraffic.getClientDevice().setTimeOut(10000);
			LogUtil.log("上传文件："+toStr(code));
			break;
		case 60:
			List<String> fileList = novaTraffic.getFileNamesByType(3);//根据文件夹类型获取文件列表  3为log文件夹
			LogUtil.log("获取文件列表："+toStr(fileList));
			break;
		case 61:
			code = novaTraffic.getScreenStatus();//获取屏幕状态
			// Only a status of 1 is reported as screen on; any other value, including error codes,
			// is printed as screen off.
			LogUtil.log("获取屏幕状态："+(code==1?"开屏":"关屏"));
			break;
		case 62:
			boolean bsync = novaTraffic.setSyncPlay(false);//关闭播客同步播放
			LogUtil.log("设置同步播放："+bsync);
			break;
		case 63:
			boolean bsync2 = novaTraffic.getSyncPlay();//获取播客同步播放是否开启
			LogUtil.log("同步播放："+bsync2);
			break;
		default:
			break;
		}
	}

	/**
	 * 生成定时开屏列表参数
	 *
	 * @return:设置定时开屏列表参数
	 */
	private static List<DevicePowerByTimeParam> getDevicePowerByTimeListParam(){
		// Builds a one-entry schedule whose window runs from the first to the last second of the
		// year given in the two strings.
		List<DevicePowerByTimeParam> mDevicePowerByTimeParamList = new ArrayList<>();
		DevicePowerByTimeParam mDevicePowerByTimeParam;
		
		String startStr = "2020.1.1 00:00:00";
		String endStr = "2020.12.31 23:59:59";
		
		// Numeric fields in SimpleDateFormat accept fewer digits when parsing, so "2020.1.1"
		// parses under the `MM.dd` pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getDefault());
		Date start= null,end = null;
		// If parsing throws, `start` and/or `end` stay null, and the entry is still built with
		// them.
		try {
			start = sdf.parse(startStr);
			end = sdf.parse(endStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		mDevicePowerByTimeParam = new DevicePowerByTimeParam(start, end);//开始结束时间
		mDevicePowerByTimeParamList.add(mDevicePowerByTimeParam);
		return mDevicePowerByTimeParamList;
	}
	/**
	 * Receives object results and Strings; a null result means the device call failed.
	 */
	private static String toStr(Object obj) {
		return obj==null?"失败":obj.toString();
	}
	/**
	 * Overload resolution sends int status codes here rather than to the Object version; for
	 * example, 1 gives "成功" and 0 gives "失败： 0".
	 */
	private static String toStr(int code) {
		return code==1?"成功":"失败： "+code;
	}
}
