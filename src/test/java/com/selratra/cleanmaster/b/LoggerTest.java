package com.selratra.cleanmaster.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void writesFormattedLinesToTheLogFile() throws Exception {
        // The log file lives in this test's external storage, which is new for every test.
        Logger.logFile = null;
        Logger.debug("LoggerTest", "first message");
        Logger.error("LoggerTest", "it failed", new IllegalStateException("bad state"));

        String log = new String(Files.readAllBytes(Logger.logFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(log, java.util.regex.Pattern.compile("(?m)^\\d{4} [A-Z]{3} \\d\\d \\d\\d:\\d\\d:\\d\\d,\\d+:\\[thread: \\d+\\] \\[DEBUG\\] \\[LoggerTest\\]first message\n\r").matcher(log).find());
        assertTrue(log, log.contains("[ERROR] [LoggerTest]it failed\n\rbad state\n"));
        assertTrue(log, log.contains("LoggerTest.writesFormattedLinesToTheLogFile"));
        assertTrue(log, Logger.logFile.getParentFile().getName().equals("CleanMaster"));
    }
}
