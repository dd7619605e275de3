package com.github.garterix.vivace.musicxml.pitch.dsp;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * This class provides utils which help you to write parallel code.
 */
public class ParallelUtils
{
	/**
	 * Threads are created on demand and reused. An uncaught exception in a task is only printed.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(new HandlerThreadFactory(new LoggingExceptionHandler()));

	/**
	 * The default block size.
	 */
	private static int blockSize = 8192;

	/**
	 * The default threshold.
	 */
	private static int threshold = 65536;

	private static int maxSize = 65536;
	private static int capacity = 65536;

	/**
	 * Rounds the processor count down to a power of two, so 6 processors give 4.
	 */
	private static int parallelism = floorPowerOfTwo(availableProcessors2());

	private static class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler
	{
		@Override
		public void uncaughtException(Thread t, Throwable e)
		{
			e.printStackTrace();
		}
	}

	private static class HandlerThreadFactory implements ThreadFactory
	{
		private static final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
		private final Thread.UncaughtExceptionHandler exceptionHandler;

		HandlerThreadFactory(Thread.UncaughtExceptionHandler exceptionHandler)
		{
			this.exceptionHandler = exceptionHandler;
		}

		@Override
		public Thread newThread(Runnable r)
		{
			Thread thread = defaultFactory.newThread(r);
			thread.setUncaughtExceptionHandler(exceptionHandler);
			return thread;
		}
	}

	/**
	 * Submits a task to the shared executor.
	 *
	 * @return the future of the task
	 */
	public static Future<?> submit(Runnable task)
	{
		return executor.submit(task);
	}

	/**
	 * Returns the number of available processors.
	 * NOTE: similar to {@link Runtime#availableProcessors()}
	 *
	 * @return number of available processors
	 */
	public static int availableProcessors2()
	{
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * Returns the next larger power of two for a given integer<br>
	 * Examples: nextPowerOfTwo(7) -> 8, nextPowerOfTwo(16) -> 16
	 *
	 * @param x the value to start from
	 */
	public static int nextPowerOfTwo(int x)
	{
		if (x < 1)
			throw new IllegalArgumentException("x must be greater or equal 1");

		// A power of two is returned unchanged.
		if ((x & (x - 1)) == 0)
			return x;

		// Smears the highest set bit into every lower bit, then adds one. For example, 7 becomes
		// 0b111 and then 8. Inputs above 2^30 overflow to Integer.MIN_VALUE.
		x |= (x >>> 1);
		x |= (x >>> 2);
		x |= (x >>> 4);
		x |= (x >>> 8);
		x |= (x >>> 16);
		// Java uses only the low five bits of an int shift distance, so a shift of 32 shifts by
		// zero and leaves x unchanged.
		x |= (x >>> 32);
		return x + 1;
	}

	/**
	 * Blocks until all {@code Future}s have been completed, then reports the first failure.
	 *
	 * @param futures
	 *		the futures
	 */
	public static void awaitAll(Future<?>[] futures)
	{
		// Every future is awaited; the first failure is rethrown unchecked afterwards. An interrupt
		// restores the interrupt flag and is rethrown unchecked at once.
		ExecutionException failure = null;
		for (Future<?> future : futures)
		{
			try
			{
				future.get();
			}
			catch (ExecutionException e)
			{
				if (failure == null)
					failure = e;
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new IllegalStateException("Interrupted while awaiting tasks", e);
			}
		}
		if (failure != null)
			throw new IllegalStateException("A task failed", failure.getCause());
	}

	/**
	 * Returns the parallelism, or number of threads used by this class.
	 * This is a power of two.
	 * <p>
	 * It is based on {@link Runtime#availableProcessors()}, the cached value of this method
	 * is precalculated and can be used in any algorithm.
	 *
	 * @return parallelism, or number of threads used by this class
	 */
	public static int getParallelism()
	{
		return parallelism;
	}



	/**
	 * Returns the largest power of two for a given integer<br>
	 * Examples: floorPowerOfTwo(7) -> 4 , floorPowerOfTwo(16) -> 16
	 *
	 * @param x the value to start from
	 */
	public static int floorPowerOfTwo(int x)
	{
		if (x < 1)
			throw new IllegalArgumentException("x must be greater or equal 1");

		// Computed with doubles. For example, log2(7) is about 2.81, which floors to 2 and gives
		// 4.
		return (int) Math.pow(2, Math.floor(Math.log(x) / Math.log(2)));

	}

	/**
	 * Returns the block size, the default block is {@link #blockSize}
	 *
	 * @return block size
	 */
	public static int getBlockSize()
	{
		return blockSize;
	}

	/**
	 * Returns true if x is a power of two, else false
	 *
	 * @param x the value to check
	 * @return true if x is a power of two, else false
	 */
	public static boolean isPowerOfTwo(int x)
	{
		// The x > 0 test excludes zero and Integer.MIN_VALUE, whose single set bit would otherwise
		// pass.
		return x > 0 && (x & (x - 1)) == 0;
	}

	/**
	 * Returns the threshold, the default threshold is {@link #threshold}
	 *
	 * @return threshold
	 */
	public static int getThreshold()
	{
		return threshold;
	}
}
