/*
 * Runs submitted tasks on a fixed pool of worker threads that every caller of this executor
 * shares.
 */
package app.resources;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's shared pool of background threads. */
public class ResourceExecutor implements Executor {
    /**
     * The pool has at least two threads, for example 2 on one core and 8 on eight. Tasks wait in
     * the pool's queue while all threads are busy.
     */
    private final ExecutorService pool =
            Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));

    @Override
    public void execute(Runnable command) {
        pool.execute(command);
    }
}
