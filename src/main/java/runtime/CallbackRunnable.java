/*
 * Runnable whose kind chooses between two actions. One shows scanner guidance for the state held
 * in argument. The other passes argument to a pending font request's callback as a failure.
 */
package runtime;

import fontrequest.FontRequestWorker;

import fonts.FontLoader;

public final class CallbackRunnable implements Runnable {
   public final int kind;
   public final Object target;
   public final int argument;

   public CallbackRunnable(Object target, int argument, int kind) {
      this.kind = kind;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         ((LivenessScanner)this.target).showGuidance(this.argument);
         return;
      default:
         FontLoader.Callback callback = ((FontRequestWorker.PendingRequest)this.target).callback;
         // A request without a callback is skipped without reporting.
         if (callback != null) {
            callback.onRequestFailed(this.argument);
         }
      }

   }
}
