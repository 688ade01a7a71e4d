/*
 * Gathers running app processes from ActivityManager and reads each one's CPU ticks from
 * /proc/<pid>/stat. Ticks are summed per package, or per process name when a process lists no
 * packages. Each sum becomes a percentage of the total; entries below minPercent are dropped and
 * the rest are sorted by descending percentage. getProcesses rescans and replaces the cached list,
 * which removeProcess then edits; state becomes 2 when a scan starts.
 */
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
	 * With the default 0, no entry is filtered out, since no percentage can be negative.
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
		try {
			for (ProcessMemoryInfo p : processes) {
				// Returns right after the removal, so the loop never advances the iterator past a
				// modified list. Returns the removed entry's percent, or 0 when no entry has that
				// name.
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
			// If the scan throws, the previously cached list is returned unchanged.
			processes = scanProcesses();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return processes;
	}

	/**
	 * Returns 0 when the file cannot be opened or read, or when it has fewer than 17 fields.
	 */
	private long readProcessCpuTime(int pid) {
		FileInputStream in = null;
		String stat = null;
		try {
			in = new FileInputStream("/proc/" + pid + "/stat");

			byte[] buffer = new byte[1024];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int len = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			stat = out.toString();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// ／proc/pid/stat 解析
		long cpuTicks = 0L;
		if (stat != null) {
			// In the proc(5) stat format, zero-based fields 13 to 16 are utime, stime, cutime and
			// cstime, all in clock ticks.
			String[] fields = stat.split(" ");
			if ((fields != null) && (fields.length >= 17)) {
				cpuTicks = parseLongOrZero(fields[13]);
				cpuTicks += parseLongOrZero(fields[14]);
				cpuTicks += parseLongOrZero(fields[15]);
				cpuTicks += parseLongOrZero(fields[16]);
			}
		}
		return cpuTicks;

	}

	private long parseLongOrZero(String value) {

		long result = 0L;
		try {
			result = Long.parseLong(value);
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
			Long cpuTime = readProcessCpuTime(app.pid);

			if (app.pkgList != null) {
				// A process listing several packages adds its full tick count to each package and
				// to the total once per package. For example, 100 ticks and two packages add 200
				// to totalCpu.
				for (String s : app.pkgList) {
					if (processMap.containsKey(s)) {
						ProcessMemoryInfo p = processMap.get(s);
						p.setCpuTime(p.getCpuTime() + cpuTime);

					} else {
						processMap.put(s, new ProcessMemoryInfo(context, s, cpuTime));
					}
					totalCpu += cpuTime;
				}
			} else {
				String processName = app.processName;
				if (processMap.containsKey(processName)) {
					ProcessMemoryInfo p = processMap.get(processName);
					p.setCpuTime(p.getCpuTime() + cpuTime);
				} else {
					processMap.put(processName, new ProcessMemoryInfo(context, processName, cpuTime));
				}
				totalCpu += cpuTime;
			}

		}

		// Prevents division by zero; with a total of zero every sum is also zero, so every
		// percentage comes out as 0.
		if (totalCpu == 0) {
			totalCpu = 1;
		}
		result.addAll(processMap.values());
		// Iterates backwards so that remove(i) does not shift entries that have not been checked
		// yet. For example, with 400 ticks in total, an entry with 100 gets 25.0.
		for (int i = result.size() - 1; i >= 0; i--) {
			ProcessMemoryInfo p = result.get(i);
			double percent = (p.getCpuTime() * 100.0 / totalCpu);
			if (percent < minPercent) {
				result.remove(i);
			} else {

				p.setPercent(percent);
			}

		}

		Collections.sort(result, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				return comparePercent((ProcessMemoryInfo) lhs, (ProcessMemoryInfo) rhs);
			}

			// Orders by the sign of the difference, so percentages closer together than 1 still
			// sort correctly, in descending order.
			public int comparePercent(ProcessMemoryInfo p1, ProcessMemoryInfo p2) {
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
