package com.selratra.cleanmaster.powersaving;

import android.content.Context;

import java.util.HashMap;

public class ProcessMemoryInfo implements Comparable{

	@Override
	public int compareTo(Object another) {
		return this.compareByMemory((ProcessMemoryInfo)another);
	}
	private ProcessScanner.ProcessKind kind;
	private String name;
	private double memory;
	private final Context context;
	private double percent;
	private final HashMap<String, Object> extras = new HashMap<String, Object>();
	public ProcessMemoryInfo(Context context, String name, double memory) {
		
		this.context = context;
		this.memory = memory;
		this.kind = ProcessScanner.ProcessKind.APP;
		this.name = name;
			

	}

	public double getMemory() {
		return memory;
	}

	public void setMemory(double memory) {
		this.memory = memory;
	}

	public String getName() {
		return name;
	}
	
	public void setPercent(double percent){
		this.percent = percent;
	}
	
	public double getPercent(){
		return this.percent;
	}
	/**
	 * Orders by descending memory value. The difference is truncated to int, so values less than 1
	 * apart compare as equal.
	 */
	public int compareByMemory(ProcessMemoryInfo p) {
		int result = (int) (p.getMemory() - this.getMemory());
		return result;
	}

}
