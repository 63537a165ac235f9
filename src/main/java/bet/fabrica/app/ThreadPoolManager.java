package bet.fabrica.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A single worker runs submitted tasks one at a time, in the order they were submitted.
 */
public class ThreadPoolManager {

    //Single shared instance
    private static final ThreadPoolManager manager = new ThreadPoolManager();

    //Executor that runs submitted tasks
    private ExecutorService service;

    //Private initial
    private ThreadPoolManager() {
        //Create a single thread pool
        service = Executors.newSingleThreadExecutor();
    }

    /**
     * Get ThreadPool instances
     *
     * @return the shared instance
     */
    public static ThreadPoolManager getInstance(){
        return manager;
    }

    public void executeTask(Runnable runnable){
        // The Future is discarded, so an exception thrown by a task is never reported.
        service.submit(runnable);
    }
}
