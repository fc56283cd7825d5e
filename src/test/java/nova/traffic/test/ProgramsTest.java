/*
 * Runs each console program's logic against DeviceStandIn. NovaNetTest works as a server that a
 * device connects to; NovaTrafficTest cases run over ServerChannel or ClientChannel; PlayTest runs
 * through NovaTraffic. Results are read from the program's own output: System.out captured into a
 * buffer, or the log file set in LogConfig. LogConfig's fields are static, so reset turns logging
 * off after every test.
 */
package nova.traffic.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nova.traffic.media.manage.PlayTest;
import nova.traffic.server.ClientChannel;
import nova.traffic.server.DeviceStandIn;
import nova.traffic.server.NovaDevice;
import nova.traffic.server.ServerChannel;
import nova.traffic.utils.LogConfig;
import nova.traffic.utils.NovaTraffic;
import nova.traffic.utils.NovaTrafficServer;

/**
 * Each console program's work, joined as the program joins it, against the device stand-in.
 */
public class ProgramsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void reset() {
        LogConfig.debug = false;
        LogConfig.logFilePath = null;
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    // runs one console case with the log on, as ServerTest and ClientTest do, and returns the log
    private String excute(NovaTrafficServer novaTraffic, int what) throws Exception {
        File log = folder.newFile();
        LogConfig.logFilePath = log.getPath();
        LogConfig.debug = true;
        NovaTrafficTest.excute(novaTraffic, what);
        LogConfig.debug = false;
        return new String(Files.readAllBytes(log.toPath()), "UTF-8");
    }

    private static void waitFor(ByteArrayOutputStream out, String text) throws Exception {
        // This polls up to 300 times at 100 ms, about 30 s, and the failure message is the missing
        // text.
        for (int i = 0; i < 300 && !out.toString("UTF-8").contains(text); i++) {
            Thread.sleep(100);
        }
        assertTrue(text, out.toString("UTF-8").contains(text));
    }

    @Test
    public void novaNetTestSendsTheTemplateAndRegionUpdates() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream flushes on each println and encodes as UTF-8, so waitFor sees each line as
        // soon as it is printed.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            int port = freePort();
            NovaNetTest.start("127.0.0.1", port);
            new DeviceStandIn("screen-1", folder.newFolder(), null).connect("127.0.0.1", port);
            // The expected lines show \n escaped inside JSON text. The local update is waited for
            // first, then the play list.
            waitFor(out, "screen-1 收到 WHAT_SEND_LOCAL_UPDATE [1,\"[all]\\nitems=1\\n[item-1]");
            waitFor(out, "screen-1 收到 WHAT_SEND_PLAY_LIST [1,\"[all]\\nitems=1\\n[item1]\\nparam=100,");
            assertTrue(out.toString("UTF-8").contains("剩余车位数"));
        } finally {
            // System.out is restored even if a wait fails.
            System.setOut(console);
        }
    }

    @Test
    public void serverTestRunsACaseOnTheNamedDevice() throws Exception {
        ServerChannel serverChannel = new ServerChannel();
        int port = freePort();
        assertTrue(serverChannel.open("127.0.0.1", port));
        DeviceStandIn device = new DeviceStandIn("Taurus-30000190", folder.newFolder(), null);
        device.connect("127.0.0.1", port);
        NovaDevice client = null;
        // The lookup repeats for up to 5 s, until the device is registered and enabled.
        for (int i = 0; i < 50 && (client == null || !client.enable()); i++) {
            Thread.sleep(100);
            client = serverChannel.getDeviceByName("Taurus-30000190");
        }
        assertTrue(excute(client.obtainTrafficServer(), 19).contains("获取控制卡版本:stand-in 1.0"));
        device.close();
        serverChannel.close();
    }

    @Test
    public void clientTestRunsACaseOnTheDeviceItConnectsTo() throws Exception {
        DeviceStandIn device = new DeviceStandIn("screen-2", folder.newFolder(), null);
        ClientChannel socketChannel = new ClientChannel();
        assertTrue(socketChannel.open());
        // listen on port 0 returns the port the device bound.
        NovaDevice channel = new NovaDevice("127.0.0.1", device.listen("127.0.0.1", 0));
        assertTrue(channel.listen(socketChannel));
        for (int i = 0; i < 50 && !channel.isConnected(); i++) {
            Thread.sleep(100);
        }
        // Case 1 logs the device name.
        assertTrue(excute(new NovaTrafficServer(channel), 1).contains("获取名称：screen-2"));
        channel.close();
        socketChannel.close();
        device.close();
    }

    @Test
    public void playTestSendsTheTableProgram() throws Exception {
        DeviceStandIn device = new DeviceStandIn("screen-3", folder.newFolder(), null);
        // NovaTraffic connects directly to the device's ip and port.
        NovaTraffic novaTraffic = new NovaTraffic("127.0.0.1", device.listen("127.0.0.1", 0));
        assertEquals(1, PlayTest.sendTableMedia(novaTraffic));
        // The table program is stored as playlist 8, and its first media line is the form JSON.
        assertTrue(novaTraffic.getPlayListContent(8).contains("form1={\"formInfo\":"));
        novaTraffic.close();
        device.close();
    }
}
