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
        if (!FileServer.getInstance().isInit()) {
            try (ServerSocket socket = new ServerSocket(0)) {
                FileServer.getInstance().init("127.0.0.1", socket.getLocalPort());
            }
        }
    }

    // the form a device pushes: 50-byte tag header (length first), 4-byte length, the bytes
    private static void push(String tag, byte[] bytes) throws IOException {
        ByteBuffer head = ByteBuffer.allocate(54);
        head.put((byte) tag.length()).put(tag.getBytes());
        head.position(50);
        head.putInt(bytes.length);
        try (Socket socket = new Socket("127.0.0.1", FileServer.getInstance().getPort());
             OutputStream out = socket.getOutputStream()) {
            out.write(head.array());
            out.write(bytes);
        }
    }

    @Test
    public void aPushedFileIsSavedForItsTagOnly() throws Exception {
        File saved = new File(folder.getRoot(), "saved.gif");
        FileReceiveTask task = new FileReceiveTask(saved.getPath(), "a.gif");
        File other = new File(folder.getRoot(), "other.gif");
        FileReceiveTask waiting = new FileReceiveTask(other.getPath(), "b.gif");
        assertTrue(task.prepare());
        assertTrue(waiting.prepare());

        push("unknown-tag", "nothing".getBytes());
        push(task.getId(), "GIF89a".getBytes());
        long start = System.currentTimeMillis();
        assertTrue(task.receive(5000));
        assertTrue(System.currentTimeMillis() - start < 4000); // a file that came before the wait ends it at once
        assertEquals("GIF89a", new String(Files.readAllBytes(saved.toPath())));
        assertFalse(waiting.receive(300));
        assertFalse(other.exists());
        task.release();
        waiting.release();
    }
}
