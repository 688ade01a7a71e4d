/*
 * Checks that Logger writes debug and error lines to its log file in a CleanMaster folder, in
 * PatternLayout's format, with an error's message and stack trace. It also checks that
 * milliseconds under 100 are padded to three digits.
 */
package com.selratra.cleanmaster.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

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
        // Expected line: year, upper-case three-letter month, day, time, comma and milliseconds,
        // thread number, level, tag, message, then CRLF.
        assertTrue(log, java.util.regex.Pattern.compile("(?m)^\\d{4} [A-Z]{3} \\d\\d \\d\\d:\\d\\d:\\d\\d,\\d+:\\[thread: \\d+\\] \\[DEBUG\\] \\[LoggerTest\\]first message\r\n").matcher(log).find());
        // The error line is followed by the throwable's message and then its stack trace, which
        // names this test method.
        assertTrue(log, log.contains("[ERROR] [LoggerTest]it failed\r\nbad state\n"));
        assertTrue(log, log.contains("LoggerTest.writesFormattedLinesToTheLogFile"));
        assertTrue(log, Logger.logFile.getParentFile().getName().equals("CleanMaster"));

        // milliseconds under 100 take three digits
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.DECEMBER, 5, 9, 7, 3);
        time.set(Calendar.MILLISECOND, 18);
        // 18 ms formats as ",018"; null passes no throwable.
        String line = new PatternLayout().format("LoggerTest", time.getTimeInMillis(), Level.INFO, "at 18 ms", null);
        assertTrue(line, line.startsWith("2026 DEC 05 09:07:03,018:[thread: "));
    }
}
