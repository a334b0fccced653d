/*
 * Holds one static ExecutorService in a public field that starts as null and is filled only by
 * initExecutorService, so callers must initialise it before use.
 */
package GalteMex.thread;

import GalteMex.hardware.SH_CPU;

import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SH_Thread {
	
    public static int THREAD_POOL_SIZE_MIN = 1;
	public static int THREAD_POOL_SIZE_MAX = SH_CPU.getCoresCount() - 1;
	public static ExecutorService executorService=null;
	
	/**
	 * Every branch, whatever the SDK level, core count or device model, builds a fixed pool of
	 * THREAD_POOL_SIZE_MIN threads, which is one. Calling this again replaces the field with a new
	 * pool.
	 */
	public static void initExecutorService() 
	{
		if( Build.VERSION.SDK_INT >= 16 && 
			SH_CPU.getCoresCount() != 2)
		{
			if("samsung".equalsIgnoreCase(Build.MANUFACTURER) && 
				Build.MODEL.startsWith("SHV-E210"))
			{
				executorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE_MIN);
			}
			else
			{
				executorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE_MIN);
			}
		}
		else
		{
			executorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE_MIN);
		}

	}
	
}
