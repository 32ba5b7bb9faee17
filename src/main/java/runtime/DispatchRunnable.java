/*
 * Runnable whose kind selects the action on target. It shows the no-face guidance (state 3),
 * restores a fragment's saved view state, calls i(false) on target, or starts a BackgroundTask for
 * a Context on a one-thread pool.
 */
package runtime;

import android.content.Context;
import android.os.Bundle;

import fragment.HostFragment;
import fragment.ViewOwner;

import io.flutter.plugin.platform.p_2;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import startup.BackgroundTask;

public final class DispatchRunnable implements Runnable {
   public final int kind;
   public final Object target;

   public DispatchRunnable(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         ((LivenessScanner)this.target).showGuidance(3);
         return;
      case 1:
         HostFragment fragment = (HostFragment)this.target;
         ViewOwner owner = fragment.viewLifecycleOwner;
         Bundle savedState = fragment.savedViewState;
         owner.stateController.restore(savedState);
         // Cleared after restoring, so the same bundle is not applied a second time.
         fragment.savedViewState = null;
         return;
      case 2:
         ((p_2)this.target).i(false);
         return;
      default:
         (new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue())).execute(new BackgroundTask(1, (Context)this.target));
      }

   }
}
