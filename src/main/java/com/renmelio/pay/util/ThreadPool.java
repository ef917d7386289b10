/*
 * Shares one cached thread pool across the SDK. A task reuses an idle thread or gets a new one, so
 * tasks never wait in a queue.
 */
package com.renmelio.pay.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads that the SDK's asynchronous requests run on.
 */
public class ThreadPool {

	private static ThreadPool instance;

	private final ExecutorService executor = Executors.newCachedThreadPool();

	private ThreadPool() {
	}

	/**
	 * synchronized makes sure only one instance is created even when several threads make the
	 * first call at once.
	 */
	public static synchronized ThreadPool getInstance() {
		if (instance == null) {
			instance = new ThreadPool();
		}
		return instance;
	}

	public void addTask(Runnable task) {
		executor.execute(task);
	}
}
