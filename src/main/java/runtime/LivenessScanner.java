/*
 * Holds the state of one liveness capture run that FaceDetectTask and its posted runnables share.
 * It has the controller activity, two handlers, the hold counter and delay, and the processing,
 * faceStable and finished flags. Its FaceDetector sits in the inherited cache slot instead of a
 * map. showGuidance turns a positioning state into overlay and help-text updates, and release
 * stops the detector and detaches the controller.
 */
package runtime;

import android.os.Handler;

import face.capture.CaptureActivityBase;

import java.util.ArrayList;

import ui.fragment.HelpFragment;

public final class LivenessScanner extends Memoizer {
   public boolean finished;
   public CaptureActivityBase controller;
   public Handler mainHandler;
   public ArrayList detectedIds;
   public Handler backgroundHandler;
   /**
    * Hold time in milliseconds before a centered face is marked stable; ActionRunnable kind 2
    * resets it to 1000.
    */
   public int delayMs;
   /**
    * Counts consecutive centered frames; 0 means no hold is pending.
    */
   public int stableTimestamp;
   /**
    * Cleared at the end of every FaceDetectTask pass.
    */
   public boolean processing;
   public boolean faceStable;

   public LivenessScanner() {
      // Uses the constructor that sets no map, so cache stays null until the detector is assigned
      // to it.
      super(0);
   }

   public final void showGuidance(int state) {
      CaptureActivityBase activity = this.controller;
      if (activity != null) {
         // Every state except 3 drops a pending message update and restarts the 3 s overlay timer.
         if (state != 3) {
            Handler handler = activity.mainHandler;
            handler.removeCallbacks(activity.messageUpdater);
            Runnable updater = activity.overlayUpdater;
            handler.removeCallbacks(updater);
            handler.postDelayed(updater, 3000L);
         }

         // Only state 2 marks the face as inside the frame.
         activity.faceAreaView.setFaceIntoFrame(state == 2);
         HelpFragment fragment;
         int messageId;
         // States 0, 1, 2, 4 and 5 each choose a help string; any other state, 3 included, returns
         // after setting the frame flag.
         if (state != 0) {
            if (state != 1) {
               if (state != 2) {
                  if (state != 4) {
                     if (state != 5) {
                        return;
                     }

                     fragment = activity.uiFragment;
                     messageId = 2131624010;
                  } else {
                     fragment = activity.uiFragment;
                     messageId = 2131624009;
                  }
               } else {
                  // The centered state clears the previous help text before showing its own
                  // message.
                  activity.uiFragment.clearHelpText();
                  fragment = activity.uiFragment;
                  messageId = 2131624013;
               }
            } else {
               fragment = activity.uiFragment;
               messageId = 2131624012;
            }
         } else {
            fragment = activity.uiFragment;
            messageId = 2131624011;
         }

         fragment.setHelpText(activity.getString(messageId));
      }
   }

   public final void release() {
      ((FaceDetector)this.cache).stop();
      this.controller = null;
      this.finished = true;
   }

   // The inherited slot holds the detector rather than a cache, so nothing is computed here.
   @Override
   public Object compute(Object key) {
      throw new UnsupportedOperationException();
   }

   /**
    * Receives the raw frame bytes once a face has stayed centered past the hold delay;
    * FaceDetectTask gets it from the scanner's controller.
    */
   public interface FrameListener {
      void onFrameReady(byte[] frame);
   }
}
