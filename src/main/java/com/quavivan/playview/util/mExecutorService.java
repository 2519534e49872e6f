/*
 * Holds one shared fixed thread pool for background tasks. addTask creates it lazily, interrupt
 * discards it, and the resize methods replace it.
 */
package com.quavivan.playview.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class mExecutorService
{
    public static ExecutorService exec;

    private static void checkInstance()
    {
    		// Three threads per processor, capped at 6: one core gives 3, and two or more give 6.
    		int EXECUTOR_POOL_SIZE = (Runtime.getRuntime().availableProcessors()>=1) ? Runtime.getRuntime().availableProcessors() : 1;
    		EXECUTOR_POOL_SIZE *= 3;
    		if (EXECUTOR_POOL_SIZE>6) EXECUTOR_POOL_SIZE = 6;
    		
        if (exec ==null)
        {
        		Utilities.log("Executor: New instance. Total threads = " + EXECUTOR_POOL_SIZE);
            exec = Executors.newFixedThreadPool(EXECUTOR_POOL_SIZE);
        }
    }
    
    /**
     * Work in the old pool is interrupted or dropped before the new pool of poolSize threads takes
     * over.
     */
    public static void increasePoolSize(int poolSize) {
    	// Interrupt actual service
    	interrupt();
    	// Increase pool size
    	exec = Executors.newFixedThreadPool(poolSize);
    }
    
    public static void decreasePoolSize() {
		// Interrupt actual service
    	interrupt();
    	// Check instance set default
    	checkInstance();
    }

    public static void addTask(Runnable task)
    {
        checkInstance();
        Utilities.log("Executor: adding task to pool");
        exec.execute(task);
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones, and nulling exec makes the next
     * addTask build a default pool. With no pool yet, the call throws and is only logged.
     */
    public static void interrupt()
    {
    		Utilities.log("Executor: Destroy pool");
        try
        {
            exec.shutdownNow();
            exec = null;
        } catch (Exception e)
        {
            	e.printStackTrace();
        }
    }
}
