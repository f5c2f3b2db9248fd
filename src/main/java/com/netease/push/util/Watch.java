/*
 * Per-thread stopwatch that times code in milliseconds. Each thread gets its own Watch, created
 * lazily. start and watch do the same thing. end returns the elapsed time, and dis prints it and
 * restarts the timer, so repeated dis calls measure laps.
 */
package com.netease.push.util;

public class Watch {

	static ThreadLocal<Watch> threadLocal = new ThreadLocal<Watch>();

	private long start;
	private long end;

	public static void start() {
		Watch watch = threadLocal.get();
		if (watch == null) {
			watch = new Watch();
			threadLocal.set(watch);
		}
		watch.start = System.currentTimeMillis();
	}
	
	/**
	 * Expects start or watch to have already run on the calling thread, since it reads that
	 * thread's Watch.
	 */
	public static long end(){
		Watch watch = threadLocal.get();
		watch.end = System.currentTimeMillis();
		return watch.end - watch.start;
	}
	
	public static void watch(){
		Watch watch = threadLocal.get();
		if (watch == null){
			watch = new Watch();
			threadLocal.set(watch);
		}
		watch.start = System.currentTimeMillis();
	}
	
	public static void dis(){
		Watch watch = threadLocal.get();
		watch.end = System.currentTimeMillis();
		System.out.println("耗时：" + (watch.end - watch.start));
		// Resetting start here makes the next dis measure from this point.
		watch.start = System.currentTimeMillis();
	}

}
