/*
 * Checks, through the static fields of LogConfig, when and where LogUtil writes: nothing while
 * debug is off, into logFilePath whenever it is set (even with logFileDir also set), and otherwise
 * into a file per day inside logFileDir.
 */
package nova.traffic.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void reset() {
        // LogConfig keeps these settings in static fields, so each test restores them; later tests
        // would otherwise inherit debug logging and paths into a deleted temporary folder.
        LogConfig.debug = false;
        LogConfig.logFilePath = null;
        LogConfig.logFileDir = null;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void logsGoToTheFileOrElseTheFolderThatLogConfigNames() throws IOException {
        File file = new File(folder.getRoot(), "sdk.log");
        LogConfig.logFilePath = file.getPath();
        LogUtil.log("hidden");
        // Debug is still off, so logging must not even create the file.
        assertFalse(file.exists());

        LogConfig.debug = true;
        // Set together with logFilePath to show that the file path wins: nothing is written under
        // this folder.
        LogConfig.logFileDir = new File(folder.getRoot(), "unused").getPath();
        LogUtil.log("first");
        LogUtil.logTrace("second");
        String text = read(file);
        assertTrue(text.contains("first\n"));
        // The logTrace output names the calling class, and its message comes last.
        assertTrue(text.contains("LogUtilTest") && text.endsWith("second\n"));

        LogConfig.logFilePath = null;
        LogConfig.logFileDir = new File(folder.getRoot(), "logs").getPath();
        LogUtil.log("third");
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Without a file path, the log file is named after today's date in the yyyy-MM-dd pattern.
        assertTrue(read(new File(LogConfig.logFileDir, day + ".log")).endsWith(": third\n"));
    }
}
