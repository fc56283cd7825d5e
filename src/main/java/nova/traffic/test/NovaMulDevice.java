/*
 * Drives a set of display devices on one server channel: a two-thread scheduler pushes a partial
 * region update to every enabled device every 2 seconds and switches between two full templates
 * every 20 minutes. Each region update is built once per tick and handed to a bounded worker pool,
 * one task per device, while template sends run on the scheduler thread itself. Newly connected
 * devices get the current template after a 10 second delay on their own thread. The shared
 * useFirstMedia flag picks which template both paths send.
 */
package nova.traffic.test;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import nova.traffic.media.DClockMediaBuild;
import nova.traffic.media.ItemMediaBuilder;
import nova.traffic.media.PlayBuilder;
import nova.traffic.media.TextPlusBuilder;
import nova.traffic.media.help.MediaPartStrategyImpl;
import nova.traffic.media.manage.PlayManager;
import nova.traffic.server.NovaDevice;
import nova.traffic.server.ServerChannel;
import nova.traffic.utils.LogUtil;
import nova.traffic.utils.NovaTrafficImp;
import nova.traffic.utils.NovaTrafficServer;

/**
 * 这个类为任务的核心内容，此类依赖于服务端通道类。
 * 定时向通道中的所有在线设备发送区域更新内容，并定期切换播放模板。
 * 区域更新通过普通的线程池发送给各个设备。
 */
public class NovaMulDevice {

    private ServerChannel channel;
    /**
     * Two threads, so the 2-second region task and the template task can run without waiting on
     * each other.
     */
    private ScheduledThreadPoolExecutor scheduled = new ScheduledThreadPoolExecutor(2);
    /**
     * 10 core and up to 50 threads with a 50-slot queue; once all threads are busy and the queue
     * is full, the oldest queued region update is dropped to make room for the newest.
     */
    private ExecutorService executorService = new ThreadPoolExecutor(10, 50, 100, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(50), Executors
            .defaultThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * Starts at 2, so the first getCurRegion call returns the A area.
     */
    private int curRegion = 2;
    /**
     * Volatile because it is flipped on the scheduler thread and read by the delayed threads
     * started in addDeviceToPlay.
     */
    private volatile boolean useFirstMedia = true;

    private NovaMulDevice(ServerChannel channel) {
        this.channel = channel;
    }

    private static NovaMulDevice instance = null;

    // 双重检测机制创建单例
    public static NovaMulDevice getInstance(ServerChannel channel) {
        // Only the first call's channel is kept; later calls return that instance whatever channel
        // they pass.
        if (instance == null) {
            synchronized (NovaMulDevice.class) {
                if (instance == null) {
                    instance = new NovaMulDevice(channel);
                }
            }
        }
        return instance;
    }

    // 启动定时器线程，并执行两个任务
    public void start() {

        // First region update 10 s after start, then every 2 s; first template switch at 60 s,
        // then every 1200 s.
        scheduled.scheduleAtFixedRate(sendRun, 10, 2, TimeUnit.SECONDS); //区域更新，每2秒执行一次
        scheduled.scheduleAtFixedRate(playRun, 60, 1200, TimeUnit.SECONDS); //20分钟切换一次模板
    }

    public void addDeviceToPlay(NovaDevice client) {
    	//单独开启一个线程，延时10秒后向新连接的设备播放当前模板
        new Thread(() -> {
            try {
                // The wait runs off the caller's thread; if interrupted, the stack trace is
                // printed and the template is still sent.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            NovaTrafficServer novaTraffic = client.obtainTrafficServer();
            // The flag is read after the wait, so a template switch during the 10 s delay is
            // picked up.
            if (useFirstMedia) {
                sendMulMedia1(novaTraffic);
            } else {
                sendMulMedia2(novaTraffic);
            }
        }).start();
    }

    /**
     * 当前入口方法，每隔2秒执行此方法
     * 向当前通道中的所有设备发送区域更新
     */
    private Runnable sendRun = () -> sendRegionShow();

    /**
     * 切换上屏模板，如果当前为使用的为1，执行完此操作将切换模板2，再切换时将变为1！
     */
    private Runnable playRun = () -> {
        // The flag flips before sending, so, since it starts true, the first switch at 60 s sends
        // template 2 and the next one template 1.
        useFirstMedia = !useFirstMedia; //设置为切换，后续播放将会使用此变量！
        sendPlayShow();
    };



    /**
     * 因为测试所以使用两个区域轮转提示！
     *
     * @return
     */
    public String getCurRegion() {
        // Alternates on each call: a stored 2 returns the A area and stores 1; a stored 1 returns
        // the B area and stores 2.
        if (curRegion == 1) {
            curRegion = 2;
            return "地下车库-B区";
        } else {
            curRegion = 1;
            return "地下车库-A区";
        }
    }

    /**
     * Counter shown as the number text in each region update.
     */
    int num = 0;

    /**
     * 将一个区域内容更新发送给所有设备！
     */
    private void sendRegionShow() {
        List<NovaDevice> allDevices = channel.getAllDevices(); // 获取当前通道内设备列表
        // Counts 1 to 999 then wraps: starting at 0 the first tick sends 1, and the tick after 999
        // sends 1 again.
        if (num < 999) {
            num++;
        } else
            num = 1;
        String curRegion = getCurRegion(); // 获取当前区域信息
        //将当前获取的区域以及车位信息填入此方法中，构造出播放内容，属于构造者模式。
        PlayBuilder playBuild = sendRegionUpdate(curRegion, num);
        // 打印当前局部更新的协议内容
        LogUtil.log("当前局部更新指令："+playBuild.mediaStrategyImp(new MediaPartStrategyImpl()).builder().createProtocol());
        AtomicBoolean isEnable = new AtomicBoolean(true); //所有设备是否正常，如果异常将打印日志
        // 遍历所有客户端，在线设备通过线程池进行局部更新，离线设备打印日志
        allDevices.forEach(client -> {
            if (client.enable()) {
                // One builder is shared by every device's task; each task wraps it in its own
                // PlayManager.
                executorService.execute(() -> {
                    NovaTrafficServer novaTraffic = client.obtainTrafficServer();
                    PlayManager playManager = new PlayManager(playBuild, novaTraffic);
                    playManager.regionUpdate();
                });
            } else {
                // An AtomicBoolean lets the lambda record an offline device, since locals captured
                // by a lambda must be effectively final.
                isEnable.set(false);
                LogUtil.logError("设备离线：离线设备信息：" + client.toString());
            }
        });
        // The online count is only computed and logged when at least one device was offline.
        if (!isEnable.get()) {
            //计算在线设备的数量
            int size = allDevices.stream().filter(NovaDevice::enable).collect(Collectors.toList()).size();
            LogUtil.logError("----当前设备总数:" + allDevices.size() + " 当前设备在线数：" + size);
        }
    }

    /**
     * 发送播出节目，如果当前为使用为1，则遍历发送节目1，如果为2，则发送节目2
     */
    private void sendPlayShow() {
        List<NovaDevice> allDevices = channel.getAllDevices();
        // Unlike region updates, templates are sent device by device on the scheduler thread;
        // offline devices are skipped without logging.
        allDevices.forEach(client -> {
            if (client.enable()) {
                NovaTrafficServer novaTraffic = client.obtainTrafficServer();
                if (useFirstMedia) {
                    sendMulMedia1(novaTraffic);
                } else {
                    sendMulMedia2(novaTraffic);
                }

            }
        });
    }

    /**
     * 默认模板1：一个Item中包含时钟和车位数字样两个片内容
     *
     * @param novaTraffic
     */
    public int sendMulMedia1(NovaTrafficImp novaTraffic) {
        // Template 1 is play id 1 with one item of duration 100 holding a 200x150 clock at (50,30)
        // above a 200x80 text at (50,200).
        PlayBuilder playBuild = new PlayBuilder();
        ItemMediaBuilder itemBuild = new ItemMediaBuilder();
        TextPlusBuilder textBuild = new TextPlusBuilder();
        DClockMediaBuild dClockMedia = new DClockMediaBuild();
        dClockMedia.x(50).y(30).width(200).height(150).
                dateFormat("$yyyy/$MM/$dd_n_$HH:$mm:$ss $E");  // 日期格式
        textBuild.x(50).y(200).width(200).height(80).text("剩余车位数").textSize(22); // 展示车位数的字样
        PlayManager playManager = new PlayManager(playBuild, novaTraffic);
        // 将playBuild传入playManager进行播出控制，播出发送内容依赖playBuild
        playBuild.Id(1).addBuilderItem(itemBuild.duration(100).addBuilderMedia(dClockMedia).//duration为大Item的时长
                addBuilderMedia(textBuild));
        //调用播出内容方法
        return playManager.play();
    }

    /**
     * 模板2：单行时钟和车位数字样
     *
     * @param novaTraffic
     * @return
     */
    public int sendMulMedia2(NovaTrafficImp novaTraffic) {
        PlayBuilder playBuild = new PlayBuilder();
        ItemMediaBuilder itemBuild = new ItemMediaBuilder();
        TextPlusBuilder textBuild = new TextPlusBuilder();
        DClockMediaBuild dClockMedia = new DClockMediaBuild();
        // Template 2 differs only in the clock: 200x80 at (30,40) with extra singleLine and
        // alignmentH options; the text matches template 1.
        dClockMedia.x(30).y(40).width(200).height(80).
                dateFormat("$yyyy/$MM/$dd_n_$HH:$mm:$ss $E").singleLine("0").
                alignmentH("0");
        textBuild.x(50).y(200).width(200).height(80).text("剩余车位数").textSize(22);
        PlayManager playManager = new PlayManager(playBuild, novaTraffic);
        playBuild.Id(2).addBuilderItem(itemBuild.duration(100).addBuilderMedia(dClockMedia).
                addBuilderMedia(textBuild));
        // Returns whatever play() reports for this device.
        return playManager.play();
    }

    /**
     * 构造局部更新的片内容：区域文字与车位数
     * @param text
     * @param carNum
     * @return
     */
    public static PlayBuilder sendRegionUpdate(String text, int carNum) {
        // A fresh builder on each call: play id 1, one item of duration 20 holding the 170x80
        // region text at (250,30) and the number in a 64x32 box at (0,0).
        ItemMediaBuilder itemBuild1 = new ItemMediaBuilder();
        PlayBuilder playBuild = new PlayBuilder();
        TextPlusBuilder textMediaBuild = new TextPlusBuilder();
        TextPlusBuilder textMediaBuildNum = new TextPlusBuilder();
        textMediaBuild.x(250).y(30).width(170).
                height(80).text("地下车库-A区").textSize(22).text(text);
        // carNum + "" turns the number into its decimal text, e.g. 42 becomes "42".
        textMediaBuildNum.x(0).y(0).text(carNum + "").textSize(20).width(64).height(32);
        playBuild.Id(1).addBuilderItem(itemBuild1.duration(20).addBuilderMedia(textMediaBuild).
                addBuilderMedia(textMediaBuildNum));
        return playBuild;
    }
}
