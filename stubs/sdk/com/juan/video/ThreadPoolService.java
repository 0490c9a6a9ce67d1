/*
 * Stand-in for the camera vendor's P2P SDK thread pool (no registry serves the SDK): a real pool.
 */
package com.juan.video;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadPoolService {
	private static final ThreadPoolService instance = new ThreadPoolService();

	private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ThreadPoolService");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static ThreadPoolService instance() {
		return instance;
	}

	public void sumbit(Runnable task) {
		pool.submit(task);
	}
}
