/*
 * Tests the file-receiving server. A sender writes a tagged file over a plain socket, and the
 * FileReceiveTask prepared for that tag must save it. A push with an unknown tag, a push that
 * stops short, and a connection made before any task exists must not break the server or produce a
 * file. The class-wide init starts the shared FileServer singleton on a free local port. The first
 * test reads that port back with getPort before pushing; the second starts its own
 * FileServerSocket on another free port.
 */
package nova.traffic.fileserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nova.traffic.task.FileReceiveTask;

public class FileServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void init() throws IOException {
        // The singleton lives for the whole JVM and DeviceCommandsTest also initialises it, so it
        // is started only if no earlier class did.
        if (!FileServer.getInstance().isInit()) {
            // Port 0 makes the system pick a free port. The socket is closed before init binds
            // that port, so the port is only known to be free at that moment.
            try (ServerSocket socket = new ServerSocket(0)) {
                FileServer.getInstance().init("127.0.0.1", socket.getLocalPort());
            }
        }
    }

    // the form a device pushes: 50-byte tag header (length first), 4-byte length, the bytes
    private static void push(int port, String tag, byte[] bytes, int length) throws IOException {
        // For the tag "unknown-tag" (11 chars) and 7 bytes, the buffer is 61 bytes. Byte 0 holds
        // 11, bytes 1-11 hold the tag, bytes 12-49 stay zero, bytes 50-53 hold the int 7 and bytes
        // 54-60 hold "nothing".
        ByteBuffer head = ByteBuffer.allocate(54 + bytes.length); // one write, before a refused tag closes the socket
        // The length byte counts chars while getBytes counts encoded bytes, so both agree only for
        // the ASCII tags used here.
        head.put((byte) tag.length()).put(tag.getBytes());
        head.position(50);
        // The declared length is a separate argument from the bytes, so a caller can declare more
        // than it sends, as the truncated push below does.
        head.putInt(length).put(bytes);
        try (Socket socket = new Socket("127.0.0.1", port);
             OutputStream out = socket.getOutputStream()) {
            out.write(head.array());
        }
    }

    @Test
    public void aPushedFileIsSavedForItsTagOnly() throws Exception {
        File saved = new File(folder.getRoot(), "saved.gif");
        FileReceiveTask task = new FileReceiveTask(saved.getPath(), "a.gif");
        File other = new File(folder.getRoot(), "other.gif");
        FileReceiveTask waiting = new FileReceiveTask(other.getPath(), "b.gif");
        // Both tasks are prepared before any push, so a file that arrives before receive() is
        // called is still kept for its task.
        assertTrue(task.prepare());
        assertTrue(waiting.prepare());

        int port = FileServer.getInstance().getPort();
        // The unknown tag is pushed first; the push that follows for task's id must still be
        // accepted and saved.
        push(port, "unknown-tag", "nothing".getBytes(), 7);
        push(port, task.getId(), "GIF89a".getBytes(), 6);
        long start = System.currentTimeMillis();
        assertTrue(task.receive(5000));
        assertTrue(System.currentTimeMillis() - start < 4000); // a file that came before the wait ends it at once
        assertEquals("GIF89a", new String(Files.readAllBytes(saved.toPath())));
        // Nothing was pushed for waiting's tag, so its receive runs out its 300 ms and no file is
        // written at its path.
        assertFalse(waiting.receive(300));
        assertFalse(other.exists());
        task.release();
        waiting.release();

        FileReceiveTask cut = new FileReceiveTask(new File(folder.getRoot(), "cut.gif").getPath(), "c.gif");
        assertTrue(cut.prepare());
        // This push declares 600 bytes but sends 6 before closing, and receive must report failure
        // rather than a completed file.
        push(port, cut.getId(), "GIF89a".getBytes(), 600); // the sender stops before the bytes it declared
        assertFalse(cut.receive(2000));
        cut.release();
    }

    @Test
    public void aConnectionBeforeAnyTaskLeavesTheServerAccepting() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // The listener is called with the tag and path of each saved file; only the tag is queued
        // for the poll below.
        FileServerSocket server = new FileServerSocket((tag, path) -> received.add(tag));
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertTrue(server.start(port));
        // "early" arrives while no task is registered at all, and the server must keep accepting
        // afterwards.
        push(port, "early", "x".getBytes(), 1);
        server.addTask("late", new File(folder.getRoot(), "late.gif").getPath());
        push(port, "late", "GIF89a".getBytes(), 6);
        // The first tag to reach the listener is "late", so the early push was never reported as
        // saved.
        assertEquals("late", received.poll(5, TimeUnit.SECONDS));
    }
}
