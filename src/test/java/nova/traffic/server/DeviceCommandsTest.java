/*
 * One DeviceStandIn connects once per class to a ServerChannel on a free port. The connect and
 * disconnect listener pushes event strings into a queue, and the tests poll it to know when a
 * device is registered. Every test shares the one NovaTrafficServer obtained for that device, so
 * device state carries between tests. Tests that add playlists, local updates or files remove them
 * again, and playLists and filesToAndFromTheDevice assert exact lists that depend on this.
 * Commands return 1 on success and NovaUtils error codes otherwise. The FileServer singleton is
 * started here if no earlier class started it.
 */
package nova.traffic.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nova.traffic.been.BrightnessByTimeParam;
import nova.traffic.been.BrightnessItem;
import nova.traffic.been.DeviceNTPParam;
import nova.traffic.been.DevicePowerByTimeParam;
import nova.traffic.been.DownloadFileParam;
import nova.traffic.been.PlayByTimeParam;
import nova.traffic.been.TimeZoneParam;
import nova.traffic.been.UploadFileParam;
import nova.traffic.been.VolumeByTimeParam;
import nova.traffic.fileserver.FileServer;
import nova.traffic.media.ImageMediaBuilder;
import nova.traffic.media.ItemMediaBuilder;
import nova.traffic.media.PlayBuilder;
import nova.traffic.media.manage.PlayManager;
import nova.traffic.task.FileDownloadTask;
import nova.traffic.task.FileUploadHttpTask;
import nova.traffic.task.ProgressBean;
import nova.traffic.utils.NovaTrafficServer;
import nova.traffic.utils.NovaUtils;

/**
 * Each device command through ServerChannel, NovaDevice and NovaTrafficServer, as ServerTest joins
 * them, against the device stand-in on 127.0.0.1.
 */
public class DeviceCommandsTest {
    private static final String NAME = "Taurus-30000190";
    /**
     * The sections are split by \r\n. playLists expects the now-playing content of item 1 to be
     * the two lines after the [item1] header.
     */
    private static final String CONTENT = "[all]\r\nitems=2\r\n[item1]\r\nparam=100,1,1,1,0,5,1\r\ntxt1=a\r\n[item2]\r\ntxt1=b";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static ServerChannel serverChannel = new ServerChannel();
    private static BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private static int port;
    private static DeviceStandIn device;
    private static NovaTrafficServer server;

    @BeforeClass
    public static void connect() throws Exception {
        // The listener is set before open, so the first device's connect event cannot be missed.
        serverChannel.setClientConnectListener(new NovaDevice.ConnectListener() {
            @Override
            public void onDisconnect(NovaDevice channel, String ip) {
                events.add("disconnect " + channel.getDeviceName());
            }

            @Override
            public void onConnected(NovaDevice channel, String ip) {
                events.add("connect " + channel.getDeviceName());
            }
        });
        port = freePort();
        assertTrue(serverChannel.open("127.0.0.1", port));
        // A null key means the device uses no DES.
        device = new DeviceStandIn(NAME, folder.newFolder(), null);
        device.connect("127.0.0.1", port);
        // The lookup by name waits for the connect event, so the device is registered before it is
        // looked up.
        assertEquals("connect " + NAME, events.poll(5, TimeUnit.SECONDS));
        server = serverChannel.getDeviceByName(NAME).obtainTrafficServer();
        if (!FileServer.getInstance().isInit()) {
            FileServer.getInstance().init("127.0.0.1", freePort());
        }
    }

    @AfterClass
    public static void close() throws IOException {
        // The device is closed before the channel it is connected to.
        device.close();
        serverChannel.close();
    }

    /**
     * The port is released before it is returned, so it is only known to be free at that moment.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static DeviceStandIn standIn(String name, String desKey) throws IOException {
        return new DeviceStandIn(name, folder.newFolder(), desKey);
    }

    private static File randomFile(int size) throws IOException {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the content repeatable for a given size; size 0 gives an
        // empty file.
        new Random(size).nextBytes(bytes);
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void serverChannelFindsDropsAndReportsDevices() throws Exception {
        assertEquals(NAME, server.getClientDevice().getDeviceName());
        assertTrue(serverChannel.getAllDevices().contains(server.getClientDevice()));
        assertNull(serverChannel.getDeviceByName("nobody"));

        // Two devices connect under the same name. The second NovaDevice replaces the first under
        // that name, and the first is dropped from getAllDevices and no longer counts as
        // connected.
        DeviceStandIn first = standIn("twin", null);
        first.connect("127.0.0.1", port);
        assertEquals("connect twin", events.poll(5, TimeUnit.SECONDS));
        NovaDevice firstDevice = serverChannel.getDeviceByName("twin");
        DeviceStandIn second = standIn("twin", null);
        second.connect("127.0.0.1", port);
        assertEquals("connect twin", events.poll(5, TimeUnit.SECONDS));
        NovaDevice secondDevice = serverChannel.getDeviceByName("twin");
        assertNotEquals(firstDevice, secondDevice);
        assertFalse(serverChannel.getAllDevices().contains(firstDevice));
        assertFalse(firstDevice.isConnected());

        second.close();
        // Closing the current "twin" reports a disconnect event. The first is closed afterwards,
        // and no event for it is waited on.
        assertEquals("disconnect twin", events.poll(5, TimeUnit.SECONDS));
        first.close();

        // a closed server with no traffic lets its port go, so it can be opened again
        ServerChannel closed = new ServerChannel();
        int closedPort = freePort();
        assertTrue(closed.open("127.0.0.1", closedPort));
        closed.close();
        ServerChannel again = new ServerChannel();
        boolean reopened = false;
        // This retries up to 30 times at 100 ms, about 3 s in all, because the system may hold the
        // port briefly after close.
        for (int i = 0; i < 30 && !reopened; i++) {
            Thread.sleep(100);
            reopened = again.open("127.0.0.1", closedPort);
        }
        assertTrue(reopened);
        again.close();
    }

    @Test
    public void name() {
        assertEquals(1, server.setDeviceName("演示屏"));
        assertEquals("演示屏", server.getDeviceName());
    }

    @Test
    public void playLists() {
        assertEquals(1, server.sendPlayList(7, CONTENT));
        assertEquals(1, server.sendPlayList(8, "[all]\r\nitems=0"));
        // Both ids are listed, 7 before 8. The list must hold nothing else, so other tests must
        // leave no playlists behind.
        assertEquals(Arrays.asList(7, 8), server.getAllPlaylistId());
        assertEquals(CONTENT, server.getPlayListContent(7));
        assertEquals(1, server.playListById(7));
        // Playing 7 makes its first item current; the content is the text between [item1] and
        // [item2], joined by \r\n.
        assertEquals("DeviceNowPlayItem [playId=7, itemIndex=1, content=param=100,1,1,1,0,5,1\r\ntxt1=a]",
                server.getNowPlayContent().toString());
        assertTrue(server.getNowPlayAllContent().toString().endsWith("itemIndex=2, content=txt1=b]]]"));
        assertEquals(1, server.deletePlaylistById(7));
        assertEquals(1, server.deletePlaylistById(8));
        assertEquals(Collections.emptyList(), server.getAllPlaylistId());
        // Once every playlist is deleted there is nothing playing, and the call returns null, not
        // an empty value.
        assertNull(server.getNowPlayContent());
    }

    @Test
    public void localUpdate() {
        assertEquals(1, server.sendLocalUpdate(3, "[all]\nitems=1\n[item-1]\ntxt1=a"));
        assertEquals(1, server.removeLocalUpdate(3));
        // The update was already removed, so a second removal of id 3 gives SEND_RECV_ERROR.
        assertEquals(NovaUtils.SEND_RECV_ERROR, server.removeLocalUpdate(3));
    }

    @Test
    public void filesToAndFromTheDevice() throws IOException {
        // A 150 KiB file and an empty file are both accepted, and the names are listed in the
        // order they were sent.
        File file = randomFile(150 * 1024);
        assertEquals(1, server.sendFile(file, "big.bin"));
        assertEquals(1, server.sendFile(randomFile(0), "empty.bin"));
        assertEquals(Arrays.asList("big.bin", "empty.bin"), server.getAllMediaFileName());
        assertEquals(server.getAllMediaFileName(), server.getFileNamesByType(0));

        File copy = new File(folder.getRoot(), "copy.bin");
        // The file is fetched back into a local path within 5000 ms, and the copy must match the
        // original byte for byte.
        assertTrue(server.getMediaFile(copy.getPath(), "big.bin", 5000));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(copy.toPath()));

        assertEquals(1, server.deleteMeidaFile("empty.bin"));
        assertEquals(Collections.singletonList("big.bin"), server.getAllMediaFileName());
        // cleanUpFiles(0) removes every media file that is left, leaving the list empty for later
        // tests.
        assertEquals(1, server.cleanUpFiles(0));
        assertEquals(Collections.emptyList(), server.getAllMediaFileName());
    }

    @Test
    public void wrongCallsGiveTheirErrorCodes() throws IOException {
        // Playing an id that was never stored gives SEND_RECV_ERROR, and fetching a missing file
        // gives false.
        assertEquals(NovaUtils.SEND_RECV_ERROR, server.playListById(404));
        assertFalse(server.getMediaFile(new File(folder.getRoot(), "none").getPath(), "missing.gif", 5000));
        // A local file that does not exist fails before anything is sent, with IO_ERROR.
        assertEquals(NovaUtils.IO_ERROR, server.sendFile(new File(folder.getRoot(), "no such file"), "x"));
        // This NovaDevice is never opened or listened on, so even a plain setter gives IO_ERROR.
        assertEquals(NovaUtils.IO_ERROR, new NovaTrafficServer(new NovaDevice("127.0.0.1", 1)).setBrightness(1));
    }

    @Test
    public void brightness() {
        assertEquals(1, server.setBrightness(20));
        List<BrightnessItem> items = Arrays.asList(new BrightnessItem(0, 10), new BrightnessItem(50, 80));
        assertEquals(1, server.setBrightnessAuto(items));
        // The lists are compared through toString, which is equal when each item's fields are read
        // back unchanged.
        assertEquals(items.toString(), server.getBrightnessAuto().toString());
        List<BrightnessByTimeParam> times = Collections.singletonList(new BrightnessByTimeParam(new Date(0), new Date(60000), 30));
        assertEquals(1, server.setBrightnessByTimeList(times));
        assertEquals(times.toString(), server.getBrightnessByTimeList().toString());
        // Setting null clears the timed list, and it reads back as an empty list, not null.
        assertEquals(1, server.setBrightnessByTimeList(null));
        assertEquals(Collections.emptyList(), server.getBrightnessByTimeList());
    }

    @Test
    public void power() {
        assertEquals(1, server.setPower(false));
        // The screen status follows setPower: 0 after turning off, 1 after turning on.
        assertEquals(0, server.getScreenStatus());
        assertEquals(1, server.setPower(true));
        assertEquals(1, server.getScreenStatus());
        assertEquals(1, server.setBoardPowerAndScreenPower(true));
        assertEquals(1, server.setBoardPower(true));
        assertEquals(1, server.setMultiFunctionCardPower(0, 0, true));
        assertEquals(1, server.setRelayPowers(true, false, true, false));
        List<DevicePowerByTimeParam> times = Collections.singletonList(new DevicePowerByTimeParam(new Date(0), new Date(60000)));
        assertEquals(1, server.setDevicePowerByTimeList(times));
        assertEquals(times.toString(), server.getDevicePowerByTimeList().toString());
        assertEquals(1, server.setCloseScreenTemperature(80));
        assertEquals(80, server.getCloseScreenTemperature());
    }

    @Test
    public void time() {
        long anHourAgo = System.currentTimeMillis() - 3600 * 1000;
        assertEquals(1, server.setTimeAndTimeZone(new TimeZoneParam(anHourAgo, "Asia/Shanghai", "GMT+08:00")));
        TimeZoneParam param = server.getTimeAndTimeZone();
        assertEquals("Asia/Shanghai", param.getTimeZoneId());
        // The device time is checked against the time that was set, within 5 s, so time spent on
        // the round trip is allowed.
        assertEquals(anHourAgo, param.getUtcTime(), 5000);
        assertEquals(1, server.setTime(new Date()));
        // setTime moves the clock back to now, so the next test does not see a device clock an
        // hour behind.
        assertEquals(System.currentTimeMillis(), server.getTimeAndTimeZone().getUtcTime(), 5000);
        assertEquals(1, server.setDeviceNTPParam(new DeviceNTPParam(true, "ntp.example")));
        assertEquals("DeviceNTPParam [isOpen=true, addr=ntp.example]", server.getDeviceNTPParam().toString());
    }

    @Test
    public void deviceFacts() {
        // These facts are fixed values that DeviceStandIn reports.
        assertEquals("DeviceType [type=stand-in]", server.getDeviceType().toString());
        assertEquals("stand-in 1.0", server.getDeviceVersion());
        assertEquals("DeviceSize [width=256, height=128]", server.getDeviceSize().toString());
        assertTrue(server.getDeviceMemorySize().getTotolSize() > 0);
        assertEquals(6, server.getMac().length);
        assertEquals(1, server.setBrightness(35));
        // The surveil JSON reflects the brightness just set, with the number written as a quoted
        // string.
        assertTrue(server.getSurveil().contains("\"brightness\":\"35\""));
        assertNotNull(server.getSpotCheckBadBlockInfo());
        assertNotNull(server.getRDSRoad());
    }

    @Test
    public void volume() {
        assertEquals(1, server.setDeviceVolume(70));
        assertEquals(70, server.getDeviceVolume());
        List<VolumeByTimeParam> times = Collections.singletonList(new VolumeByTimeParam(new Date(0), new Date(60000), 40));
        assertEquals(1, server.setTimingVolumeParam(times));
        assertEquals(times.toString(), server.getTimingVolumeParam().toString());
    }

    @Test
    public void timedPlay() {
        List<PlayByTimeParam> times = Collections.singletonList(new PlayByTimeParam(new Date(0), new Date(60000), 2));
        assertEquals(1, server.setPlayByTimeList(times));
        assertEquals(times.toString(), server.getPlayByTimeList().toString());
        assertEquals(1, server.setPlayByTimeList(null));
        assertEquals(Collections.emptyList(), server.getPlayByTimeList());
    }

    @Test
    public void virtualConnectionAndSyncPlay() {
        assertEquals(1, server.setVirtualConnection(false, 50, 1));
        // setSyncPlay and getSyncPlay use booleans rather than result codes.
        assertTrue(server.setSyncPlay(true));
        assertTrue(server.getSyncPlay());
        assertTrue(server.setSyncPlay(false));
        assertFalse(server.getSyncPlay());
    }

    @Test
    public void screenshot() throws IOException {
        File image = new File(folder.getRoot(), "shot.jpg");
        assertEquals(1, server.getDeviceScreenshot(image.getPath()));
        // The screenshot is saved to the given path, and its width equals the 256 reported by
        // getDeviceSize.
        assertEquals(256, ImageIO.read(image).getWidth());
    }

    @Test
    public void ftpAddress() {
        assertEquals(1, server.sendFtpDownloadaddress("ftp://u:p@127.0.0.1:21/1.txt"));
    }

    @Test
    public void downloadAndUploadReportProgress() throws Exception {
        BlockingQueue<String> progress = new LinkedBlockingQueue<>();
        List<DownloadFileParam> downloads = Arrays.asList(new DownloadFileParam("1.jpg", "http://127.0.0.1/1.jpg", true),
                new DownloadFileParam("2.jpg", "http://127.0.0.1/2.jpg", true));
        assertEquals(1, server.downloadFiles(downloads, bean -> progress.add(bean.toString())));
        // Each download reports one progress callback at 100, in the order the files were listed.
        assertEquals(new ProgressBean("1.jpg", 100).toString(), progress.poll(5, TimeUnit.SECONDS));
        assertEquals(new ProgressBean("2.jpg", 100).toString(), progress.poll(5, TimeUnit.SECONDS));

        assertEquals(1, server.sendFile(randomFile(10), "up.bin"));
        // An upload of a file that exists on the device succeeds; a null callback is accepted.
        assertEquals(1, server.uploadFilesByHttp(Collections.singletonList(new UploadFileParam("up.bin", "http://127.0.0.1/", 0)), null));
        assertEquals(1, server.deleteMeidaFile("up.bin"));
        // Uploading "NovaTraffic.log.1" with type 3 gives SEND_RECV_ERROR.
        assertEquals(NovaUtils.SEND_RECV_ERROR, server.uploadFilesByHttp(
                Collections.singletonList(new UploadFileParam("NovaTraffic.log.1", "http://127.0.0.1/", 3)), null));

        // replies that come after release() end the task as usual, and report no progress
        List<ProgressBean> afterRelease = new ArrayList<>();
        // Both tasks are released before execute. execute still returns the device's result, but
        // no progress reaches the callback.
        FileDownloadTask download = new FileDownloadTask(server.getClientDevice(), downloads);
        download.setCallback(afterRelease::add);
        download.release();
        assertEquals(1, download.execute());
        FileUploadHttpTask upload = new FileUploadHttpTask(server.getClientDevice(),
                Collections.singletonList(new UploadFileParam("NovaTraffic.log.1", "http://127.0.0.1/", 3)));
        upload.setCallback(afterRelease::add);
        upload.release();
        assertEquals(NovaUtils.SEND_RECV_ERROR, upload.execute());
        // The pause gives any late callback time to arrive before the list is checked for
        // emptiness.
        Thread.sleep(300);
        assertEquals(Collections.emptyList(), afterRelease);
    }

    @Test
    public void receiveAllTakesTheReplyOfAnyTypeAndAsyncWaitsEndOnRequest() throws Exception {
        NovaDevice client = server.getClientDevice();
        List<Byte> whats = new ArrayList<>();
        // The callback records the what byte and returns false; a single recorded entry below
        // shows that false ends the wait.
        Thread waiter = new Thread(() -> client.receiveAllAsync(5000, (what, data) -> !whats.add(what)));
        waiter.start();
        // The pause lets the waiter register before the request goes out.
        Thread.sleep(300);
        byte[] request = "[]".getBytes();
        // The packet is sent straight through serverChannel, so the reply reaches only the waiting
        // receiveAllAsync.
        serverChannel.send(client.ip, client.port, NovaUtils.makeSendPacket(NovaUtils.WHAT_GET_DEVICE_VERSION, request, request.length));
        waiter.join();
        assertEquals(Collections.singletonList(NovaUtils.WHAT_GET_DEVICE_VERSION), whats);

        // No MAC request is ever sent, so only asyncReceiveEnd can end this 10 s wait, and the
        // check requires it ends within 5 s.
        Thread asyncWaiter = new Thread(() -> client.receiveAsync(NovaUtils.WHAT_GET_MAC, 10000, data -> true));
        asyncWaiter.start();
        Thread.sleep(300);
        long start = System.currentTimeMillis();
        client.asyncReceiveEnd();
        asyncWaiter.join();
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    public void playManagerSendsFilesThenThePlayList() throws IOException {
        File image = randomFile(2000);
        PlayManager manager = new PlayManager(new PlayBuilder().Id(9).addBuilderItem(new ItemMediaBuilder()
                .addBuilderMedia(new ImageMediaBuilder().filePath(image.getPath()))), server);
        // play() sends the image file and then playlist 9. The playlist line refers to the file by
        // its bare name.
        assertEquals(1, manager.play());
        assertTrue(server.getAllMediaFileName().contains(image.getName()));
        assertTrue(server.getPlayListContent(9).contains("img1=0,0," + image.getName()));
        // liveUpdating stores a local update under the same id 9, which is removed along with the
        // file and the playlist.
        assertEquals(1, manager.liveUpdating());
        assertEquals(1, server.removeLocalUpdate(9));
        assertEquals(1, server.deleteMeidaFile(image.getName()));
        assertEquals(1, server.deletePlaylistById(9));
    }

    @Test
    public void desKeyMustMatchOnBothSides() throws Exception {
        DeviceStandIn secret = standIn("secret", "12345678");
        // Port 0 lets the device pick a free port, and listen returns it. The device then waits
        // for the client to connect, with DES key "12345678".
        int port = secret.listen("127.0.0.1", 0);
        for (String key : new String[]{"12345678", "87654321"}) {
            ClientChannel channel = new ClientChannel();
            assertTrue(channel.open());
            NovaDevice client = new NovaDevice("127.0.0.1", port);
            client.setDesKey(key);
            // A 1 s timeout makes the wrong-key case fail quickly.
            client.setTimeOut(1000);
            assertTrue(client.listen(channel));
            NovaTrafficServer traffic = new NovaTrafficServer(client);
            // This waits up to 5 s (50 × 100 ms) for the connection.
            for (int i = 0; i < 50 && !client.isConnected(); i++) {
                Thread.sleep(100);
            }
            if (key.equals("12345678")) {
                assertEquals("secret", traffic.getDeviceName());
            } else {
                // With the wrong key no reply is understood, so the setter gives
                // SEND_NOT_RECV_ERROR.
                assertEquals(NovaUtils.SEND_NOT_RECV_ERROR, traffic.setDeviceName("x"));
            }
            client.close();
            channel.close();
        }
        secret.close();
    }
}
