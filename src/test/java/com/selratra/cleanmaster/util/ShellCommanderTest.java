package com.selratra.cleanmaster.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ShellCommanderTest {

    @Test
    public void runsTheCommandsInOneShellAndReadsItsExitCode() {
        // the second command sees the first one's variable only if both run in the same shell
        ShellCommander.ShellResult result = ShellCommander.execute(Arrays.asList("code=7", "exit $code"), false, true);

        assertEquals(7, result.exitCode);
    }
}
