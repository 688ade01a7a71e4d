/*
 * Holds one package's or process's summed CPU ticks and its percentage share, as filled in by
 * ProcessScanner. The natural ordering puts larger CPU times first.
 */
package com.selratra.cleanmaster.powersaving;

import android.content.Context;

import java.util.HashMap;

public class ProcessMemoryInfo implements Comparable{

	@Override
	public int compareTo(Object another) {
		// Any argument that is not a ProcessMemoryInfo raises ClassCastException.
		return this.compareByCpuTime((ProcessMemoryInfo)another);
	}
	private ProcessScanner.ProcessKind kind;
	private String name;
	private double cpuTime;
	private final Context context;
	private double percent;
	private final HashMap<String, Object> extras = new HashMap<String, Object>();
	public ProcessMemoryInfo(Context context, String name, double cpuTime) {
		
		this.context = context;
		this.cpuTime = cpuTime;
		// Every instance starts as APP, the enum's only value.
		this.kind = ProcessScanner.ProcessKind.APP;
		this.name = name;
			

	}

	public double getCpuTime() {
		return cpuTime;
	}

	public void setCpuTime(double cpuTime) {
		this.cpuTime = cpuTime;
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
	 * Orders by descending CPU time. The difference is truncated to int, so values less than 1
	 * apart compare as equal.
	 */
	public int compareByCpuTime(ProcessMemoryInfo p) {
		return (int) (p.getCpuTime() - this.getCpuTime());
	}

}
