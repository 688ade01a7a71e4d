/*
 * Reports device memory and storage sizes, and turns byte counts into human-readable sizes.
 * Available memory comes from the system activity service and total memory from /proc/meminfo.
 * Storage sizes come from StatFs block counts multiplied by the block size, and the two formatters
 * share the same 1024-based unit thresholds.
 */
package com.selratra.cleanmaster.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.selratra.cleanmaster.b.Logger;
import com.selratra.cleanmaster.model.SizeStat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class DeviceInfoHelper {
	/**
	 * Holds the value and unit chosen by getSizeInfo, left unrounded for the caller to format.
	 */
	public static class SizeInfo {
		public float value;
		public String unit;
	}

	public static long getAvailableMemory(Context context) {// 获取android当前可用内存大小
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	/**
	 * Reads the first line of /proc/meminfo, such as "MemTotal: 1953124 kB", splits it on
	 * whitespace and takes the second field as kibibytes, so that line yields 1953124 * 1024
	 * bytes. Any read or parse failure returns 0.
	 */
	public static long getTotalMemory(Context context) {
		String path = "/proc/meminfo";
		String firstLine = "";
		long result = 0;
		try {
			FileReader fr = new FileReader(path);
			BufferedReader reader = new BufferedReader(fr, 8192);
			firstLine = reader.readLine();
			// 字符串解析
			String[] fields = firstLine.split("\\s+");
			for (String num : fields) {
				Logger.debug("DeviceInfoHelper", "getTotalMemory: " + num + '\t');
			}
			// 提取内存大小
			result = Integer.valueOf(fields[1]).intValue();
			reader.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// 单位换算为字节
		return result * 1024L;
	}

	/**
	 * Returns sizes only when the primary external storage is both removable and mounted, and null
	 * otherwise; null also results if StatFs rejects the path.
	 */
	public static SizeStat getExternalStorageInfo() {
		String state = Environment.getExternalStorageState();

		if (Environment.isExternalStorageRemovable()) {
			File file = Environment.getExternalStorageDirectory();

			if (state.equals(Environment.MEDIA_MOUNTED)) {
				StatFs stat = null;
				try {
					stat = new StatFs(file.getPath());
					long blockCount = stat.getBlockCount();
					long blockSize = stat.getBlockSize();
					long availableBlocks = stat.getAvailableBlocks();
					long freeBlocks = stat.getFreeBlocks();

					SizeStat sizeStat = new SizeStat();
					sizeStat.totalBytes = blockCount * blockSize;
					// Free space counts only the blocks available to the app, not every free
					// block.
					sizeStat.freeBytes = availableBlocks * blockSize;

					return sizeStat;
				} catch (IllegalArgumentException e) {
				}
			}
		}

		return null;
	}

	public static SizeStat getInternalStorageInfo(Context context) {
		// Measures the data partition; unlike getExternalStorageInfo, it never returns null.
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		long availableBlocks = stat.getAvailableBlocks();

		SizeStat sizeStat = new SizeStat();
		sizeStat.totalBytes = blockCount * blockSize;
		sizeStat.freeBytes = availableBlocks * blockSize;

		return sizeStat;
	}

	/**
	 * Picks the largest unit the size reaches. MB and KB values above 100 drop the decimal, so
	 * 157286400 bytes gives "150 MB" and 1536 bytes gives "1.5 KB"; a value of exactly 100 keeps
	 * one decimal, and GB always does.
	 */
	public static String formatSize(long sizeBytes) {
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;

		String strSize = "";
		if (sizeBytes >= gb) {
			float f = (float) sizeBytes / gb;
			strSize = String.format("%.1f GB", f);
		} else if (sizeBytes >= mb) {
			float f = (float) sizeBytes / mb;

			String format = "%.1f MB";
			if (f > 100) {
				format = "%.0f MB";
			}

			strSize = String.format(format, f);
		} else if (sizeBytes >= kb) {
			float f = (float) sizeBytes / kb;

			String format = "%.1f KB";
			if (f > 100) {
				format = "%.0f KB";
			}

			strSize = String.format(format, f);
		} else {
			strSize = String.format("%d B", sizeBytes);
		}

		return strSize;
	}

	public static SizeInfo getSizeInfo(long sizeBytes) {
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;

		SizeInfo info = new SizeInfo();
		if (sizeBytes >= gb) {
			info.unit = "GB";
			info.value = (float) sizeBytes / gb;
		} else if (sizeBytes >= mb) {
			info.unit = "MB";
			info.value = (float) sizeBytes / mb;
		} else if (sizeBytes >= kb) {
			info.unit = "KB";
			info.value = (float) sizeBytes / kb;
		} else {
			info.unit = "B";
			info.value = sizeBytes;
		}

		return info;
	}
	/**
	 * Math.random lies in [0, 1), so for a positive max the truncated result lies between 0 and
	 * max - 1.
	 */
	public static long randomBelow(long max)
	{
		return (long)(Math.random() * (double)max);
	}
	
}
