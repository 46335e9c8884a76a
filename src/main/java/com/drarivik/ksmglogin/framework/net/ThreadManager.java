/*
 * Keeps two thread pools, one with a small bounded queue for business tasks and one with an
 * unbounded queue for picture tasks, behind a lazily created shared instance. Both pools share one
 * thread factory, so thread names come from a single counter. executeBL and executePicture rebuild
 * their pool when it is null or shut down, so submitting after close() starts a new pool. close()
 * stops both pools at once.
 */
package com.drarivik.ksmglogin.framework.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理，分别提供业务逻辑和图片加载两个线程池
 */
public class ThreadManager {

    private static ThreadManager instance = null;

    private static final int CORE_POOL_SIZE = 4;
    private static final int MAXIMUM_POOL_SIZE = 64;
    /**
     * Value is in seconds. Threads above the four core threads exit after one idle second, while
     * core threads stay alive.
     */
    private static final int KEEP_ALIVE = 1;
    private ThreadFactory sThreadFactory;
    {
        // The instance initializer runs before the constructor body, so the factory is set by the
        // time the pools are built.
        sThreadFactory = new ThreadFactory() {
            // One counter is shared by both pools, so numbers interleave: for example, a first
            // business thread gets #1 and a picture thread created next gets #2.
            private final AtomicInteger mCount = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                return new Thread(r, "MoreAsyncTask #" + mCount.getAndIncrement());
            }
        };
    }

    private BlockingQueue<Runnable> sBlPoolWorkQueue = null;
    /**
     * Public, so callers can submit to it directly, which skips the rebuild check in executeBL and
     * reads null after close().
     */
    public ThreadPoolExecutor BL_THREAD_POOL_EXECUTOR = null;
    private BlockingQueue<Runnable> sPicturePoolWorkQueue = null;
    public ThreadPoolExecutor PICTURE_THREAD_POOL_EXECUTOR = null;

    public ThreadManager(){
        // The queue holds 4 tasks. Once 4 threads are busy and 4 tasks wait, new threads start, up
        // to 64. Beyond that, execute throws RejectedExecutionException.
        sBlPoolWorkQueue = new LinkedBlockingQueue<Runnable>(CORE_POOL_SIZE);
        BL_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                  KEEP_ALIVE, TimeUnit.SECONDS, sBlPoolWorkQueue, sThreadFactory);

        // With an unbounded queue, this pool never grows past its 4 core threads. Extra tasks wait
        // instead.
        sPicturePoolWorkQueue = new LinkedBlockingQueue<Runnable>();
        PICTURE_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                 KEEP_ALIVE, TimeUnit.SECONDS, sPicturePoolWorkQueue, sThreadFactory);
    }

    /**
     * Synchronized so two first calls at once still create only one instance, which every later
     * call returns.
     */
    public static synchronized ThreadManager getInstance() {

        if (null == instance) {
            instance = new ThreadManager();
        }
        return instance;
    }

    public synchronized void executeBL(Runnable r) {
        // After close() the executor is null. The next call builds a fresh pool that reuses the
        // same, now cleared, queue.
        if (BL_THREAD_POOL_EXECUTOR == null || BL_THREAD_POOL_EXECUTOR.isShutdown()) {
            BL_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                    KEEP_ALIVE, TimeUnit.SECONDS, sBlPoolWorkQueue, sThreadFactory);
        }
        BL_THREAD_POOL_EXECUTOR.execute(r);
    }

    public synchronized void executePicture(Runnable r){
        // Same rebuild as executeBL, reusing the picture queue.
        if (PICTURE_THREAD_POOL_EXECUTOR == null || PICTURE_THREAD_POOL_EXECUTOR.isShutdown()) {
            PICTURE_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                    KEEP_ALIVE, TimeUnit.SECONDS, sPicturePoolWorkQueue, sThreadFactory);
        }
        PICTURE_THREAD_POOL_EXECUTOR.execute(r);
    }

    private void closeBL(){
        if(BL_THREAD_POOL_EXECUTOR != null){
            // shutdownNow interrupts running tasks. Clearing the queue then drops anything still
            // waiting.
            BL_THREAD_POOL_EXECUTOR.shutdownNow();
            BL_THREAD_POOL_EXECUTOR = null;
        }
        if(sBlPoolWorkQueue != null){
            sBlPoolWorkQueue.clear();
        }
    }

    private void closePicture(){
        if(PICTURE_THREAD_POOL_EXECUTOR != null){
            PICTURE_THREAD_POOL_EXECUTOR.shutdownNow();
            PICTURE_THREAD_POOL_EXECUTOR = null;
        }
        if(sPicturePoolWorkQueue != null){
            sPicturePoolWorkQueue.clear();
        }
    }

    /**
     * Synchronized like the execute methods, so a shutdown cannot interleave with a submission.
     */
    public synchronized void close(){
        closeBL();
        closePicture();
    }

}
