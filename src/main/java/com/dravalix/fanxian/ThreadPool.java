package com.dravalix.fanxian;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

// A fixed number of worker threads; waitFinish takes no more tasks and waits for those given.
public class ThreadPool {
	private final ExecutorService executor;

	public ThreadPool(int size) {
		executor = Executors.newFixedThreadPool(size);
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}

	public void waitFinish() {
		executor.shutdown();
		try {
			executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
