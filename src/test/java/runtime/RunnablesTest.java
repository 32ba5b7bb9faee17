/*
 * Runs DispatchRunnable, CallbackRunnable and ActionRunnable directly on the test thread and
 * checks each one's visible effect on the objects passed in. DispatchRunnable's first argument
 * selects one of three chores, and each is tried once. The ActionRunnable checks rely on a
 * thread-local deque in TaskThreadPool, which must be installed before any run.
 */
package runtime;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import fontrequest.FontRequestWorker;
import fragment.HostFragment;
import fragment.ViewOwner;
import io.flutter.plugin.platform.p_2;
import mlkit.common.TaskThreadPool;
import startup.BackgroundTask;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RunnablesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void dispatchRunnableChores() throws InterruptedException {
        HostFragment fragment = new HostFragment();
        fragment.viewLifecycleOwner = new ViewOwner();
        Bundle saved = new Bundle();
        fragment.savedViewState = saved;
        // Selector 1 hands the saved bundle to the view owner's state controller and clears the
        // fragment's field, so the state is restored only once.
        new DispatchRunnable(1, fragment).run();
        assertSame(saved, fragment.viewLifecycleOwner.stateController.restoredState);
        assertNull(fragment.savedViewState);

        p_2 platformViews = new p_2();
        View drawn = new View(app);
        View stale = new View(app);
        platformViews.platformViews.put(1, drawn);
        platformViews.platformViews.put(2, stale);
        platformViews.drawnThisFrame.add(1);
        // Selector 2: only id 1 was marked as drawn this frame, so id 1 stays VISIBLE and id 2
        // ends GONE.
        new DispatchRunnable(2, platformViews).run();
        assertEquals(View.VISIBLE, drawn.getVisibility());
        assertEquals(View.GONE, stale.getVisibility());

        File marker = new File(app.getFilesDir(), BackgroundTask.PROFILE_MARKER);
        // Selector 3 writes the marker off the test thread; the loop waits up to 100 x 50 ms,
        // about 5 s, for its 8 bytes.
        new DispatchRunnable(3, app).run();
        for (int i = 0; i < 100 && marker.length() < 8; i++) {
            Thread.sleep(50);
        }
        assertEquals(8, marker.length());
    }

    @Test
    public void callbackAndQueuedRunnables() {
        List<Object> events = new ArrayList<>();
        // The value -3 reaches the listener; with a null listener the run adds nothing, so only
        // one event is recorded.
        new CallbackRunnable(new FontRequestWorker.PendingRequest(events::add), -3, 1).run();
        new CallbackRunnable(new FontRequestWorker.PendingRequest(null), -3, 1).run();
        assertEquals(List.of(-3), events);

        events.clear();
        // A fresh deque in the thread-local makes the nested run wait until the outer one returns,
        // so second follows first ends.
        TaskThreadPool.pendingTasks.set(new ArrayDeque<>());
        new ActionRunnable(3, (Runnable) () -> {
            events.add("first starts");
            new ActionRunnable(3, (Runnable) () -> events.add("second")).run();
            events.add("first ends");
        }).run();
        assertEquals(List.of("first starts", "first ends", "second"), events);
        assertTrue(TaskThreadPool.pendingTasks.get().isEmpty());
        TaskThreadPool.pendingTasks.remove();
        // Once the thread-local is removed, a run throws NullPointerException, so a deque must be
        // installed beforehand.
        assertThrows(NullPointerException.class, () -> new ActionRunnable(3, (Runnable) () -> { }).run());
    }
}
