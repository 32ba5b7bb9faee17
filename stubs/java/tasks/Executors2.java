/** Stand-in for ML Kit's MLTaskExecutor.workerThreadExecutor(): one daemon worker thread, tasks in order. */
package tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class Executors2 {
    public static final Executor INSTANCE = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "MLKitWorker");
        thread.setDaemon(true);
        return thread;
    });
}
