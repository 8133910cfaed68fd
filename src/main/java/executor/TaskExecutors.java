package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared background executor for small network requests.
 */
public class TaskExecutors {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static Executor getExecutor() {
        return executor;
    }
}
