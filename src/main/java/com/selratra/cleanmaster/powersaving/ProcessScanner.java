package com.selratra.cleanmaster.powersaving;

import android.app.ActivityManager;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 利用ActivityManager和/proc读取进程CPU占用信息
 *
 */
public class ProcessScanner {

	/**
	 * Processes whose share of total CPU time is below this percent are dropped from scan results.
	 */
	private double minPercent = 0;
	private List<ProcessMemoryInfo> processes = new ArrayList<ProcessMemoryInfo>();

	public int state = 1;

	public enum ProcessKind {
		APP
	}

	private Context context;

	public ProcessScanner(Context context) {
		this.context = context;
	}

	// 设置最小占用百分比
	public void setMinPercent(double p) {
		minPercent = p;
	}

	// 移除指定清理进程
	public double removeProcess(String packageName) {
		// Returning right after the remove means the loop never advances past the modified list.
		// Returns 0 when the name is absent.
		try {
			for (ProcessMemoryInfo p : processes) {
				if (packageName.equals(p.getName())) {
					processes.remove(p);
					return p.getPercent();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return 0;
	}

	public List<ProcessMemoryInfo> getProcesses() {
		try {
			// If the scan throws, the previous list is returned unchanged.
			processes = scanProcesses();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return processes;
	}

	private long readProcessCpuTime(int pid) {
		FileInputStream localFileInputStream = null;
		String cpuTime = null;
		try {
			localFileInputStream = new FileInputStream("/proc/" + pid + "/stat");

			byte[] arrayOfByte = new byte[1024];
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			int len = 0;
			while ((len = localFileInputStream.read(arrayOfByte)) != -1) {
				localByteArrayOutputStream.write(arrayOfByte, 0, len);
			}
			cpuTime = localByteArrayOutputStream.toString();
			localByteArrayOutputStream.close();
		} catch (FileNotFoundException localFileNotFoundException) {
			localFileNotFoundException.printStackTrace();
		} catch (IOException localIOException2) {
			localIOException2.printStackTrace();
		} finally {
			if (localFileInputStream != null) {
				try {
					localFileInputStream.close();
				} catch (IOException localIOException3) {
					localIOException3.printStackTrace();
				}
			}
		}

		// ／proc/pid/stat 解析
		long cpuLong = 0L;
		if (cpuTime != null) {
			String[] tempStrings = cpuTime.split(" ");
			// Indices 13 to 16 are the utime, stime, cutime and cstime fields of /proc/pid/stat,
			// in clock ticks. Missing or unparsable fields give 0.
			if ((tempStrings != null) && (tempStrings.length >= 17)) {
				cpuLong = parseLongOrZero(tempStrings[13]);
				cpuLong += parseLongOrZero(tempStrings[14]);
				cpuLong += parseLongOrZero(tempStrings[15]);
				cpuLong += parseLongOrZero(tempStrings[16]);
			}
		}
		return cpuLong;

	}

	/**
	 * Returns 0 for any string that is not a valid long.
	 */
	private long parseLongOrZero(String paramString) {

		long result = 0L;
		try {
			result = Long.parseLong(paramString);
		} catch (NumberFormatException e) {
			// 解析失败时返回 0
		}
		return result;
	}

	private List<ProcessMemoryInfo> scanProcesses() {
		state = 2;

		List<ProcessMemoryInfo> result = new ArrayList<ProcessMemoryInfo>();
		long totalCpu = 0;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> apps = activityManager.getRunningAppProcesses();
		HashMap<String, ProcessMemoryInfo> processMap = new HashMap<String, ProcessMemoryInfo>();
		for (ActivityManager.RunningAppProcessInfo app : apps) {
			// The value is CPU time, not memory; it is stored in the memory field of
			// ProcessMemoryInfo.
			Long t = readProcessCpuTime(app.pid);

			if (app.pkgList != null) {
				for (String s : app.pkgList) {
					if (processMap.containsKey(s)) {
						ProcessMemoryInfo p = processMap.get(s);
						p.setMemory(p.getMemory() + t);

					} else {
						processMap.put(s, new ProcessMemoryInfo(context, s, t));
					}
					// A process that hosts several packages adds its time once per package, both
					// to each package and to the total.
					totalCpu += t;
				}
			} else {
				String perS = app.processName;
				if (processMap.containsKey(perS)) {
					ProcessMemoryInfo p = processMap.get(perS);
					p.setMemory(p.getMemory() + t);
				} else {
					processMap.put(perS, new ProcessMemoryInfo(context, perS, t));
				}
				totalCpu += t;
			}

		}

		// Avoids division by zero when every read returned 0; all percents are then 0.
		if (totalCpu == 0) {
			totalCpu = 1;
		}
		result.addAll(processMap.values());
		// Iterates backwards so removing an entry does not skip the next one. Percent example: 50
		// ticks out of 200 total gives 25.0.
		for (int i = result.size() - 1; i >= 0; i--) {
			ProcessMemoryInfo p = result.get(i);
			double percent = (p.getMemory() * 100.0 / totalCpu);
			if (percent < minPercent) {
				result.remove(i);
			} else {

				p.setPercent(percent);
			}

		}

		// Sorts by percent, highest first.
		Collections.sort(result, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				return compareMemory((ProcessMemoryInfo) lhs, (ProcessMemoryInfo) rhs);
			}

			public int compareMemory(ProcessMemoryInfo p1, ProcessMemoryInfo p2) {
				double diff = p1.getPercent() - p2.getPercent();
				if (diff < 0)
					return 1;
				else if (diff > 0)
					return -1;
				else
					return 0;
			}
		});

		return result;
	}
}
