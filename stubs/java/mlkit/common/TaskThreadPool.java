/** Stand-in for ML Kit's MlKitThreadPool: pendingTasks is the per-worker queue of tasks run in order; a worker thread sets it. */
package mlkit.common;

import java.util.Deque;

public final class TaskThreadPool {
    public static final ThreadLocal<Deque<Runnable>> pendingTasks = new ThreadLocal<>();
}
