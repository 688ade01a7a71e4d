package com.selratra.cleanmaster.util;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Runs shell commands in one su (or sh) process. The root shell is the su binary that isRooted()
 * finds; where there is none, nothing runs and the exit code is -1, as for a shell that cannot
 * start.
 */
public class ShellCommander {

	// where rooted devices keep su
	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};

	public static class ShellResult {
		public int exitCode = -1;
	}

	public static boolean isRooted() {
		return findSu() != null;
	}

	private static String findSu() {
		for (String path : SU_PATHS) {
			if (new File(path).exists())
				return path;
		}
		return null;
	}

	/**
	 * Single-quotes one argument for the shell, so it stays one word and nothing in it is
	 * expanded; a quote inside is closed, escaped and reopened.
	 */
	public static String quote(String argument) {
		return "'" + argument.replace("'", "'\\''") + "'";
	}

	/**
	 * Writes the commands to the shell one a line, then exit. With withResult it waits for the
	 * shell and gives its exit code; without, it gives 0 once the commands are handed over.
	 */
	public static ShellResult execute(List<String> commands, boolean asRoot, boolean withResult) {
		ShellResult result = new ShellResult();
		String shell = asRoot ? findSu() : "sh";
		if (shell == null)
			return result;
		try {
			Process process = new ProcessBuilder(shell).redirectErrorStream(true).start();
			OutputStream stdin = process.getOutputStream();
			for (String command : commands)
				stdin.write((command + "\n").getBytes());
			stdin.write("exit\n".getBytes());
			stdin.close();
			if (withResult) {
				// read the output to its end so the shell never blocks on a full pipe
				InputStream stdout = process.getInputStream();
				byte[] buffer = new byte[1024];
				while (stdout.read(buffer) != -1)
					;
				result.exitCode = process.waitFor();
			} else {
				result.exitCode = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
