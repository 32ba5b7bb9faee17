/*
 * One Runnable whose kind field picks what happens to target. Kind 0 marks a LivenessScanner's
 * face as stable after the hold delay, and kind 1 starts a liveness upload for a finished
 * VideoRecorder. Kind 2 resets a capture activity's scanner. Any other kind adds a task to the
 * thread's pending queue and drains it in order. FaceDetectTask posts kind 0 with the scanner's
 * delayMs, and the next centered frame after it completes capture.
 */
package runtime;

import android.content.Intent;

import capture.Config;
import app.faceapi.EmptyRequest;
import app.faceapi.LivenessUploadTask;
import callback.RecorderListener;
import app.video.VideoRecorder;

import com.ralnevio.facesdk.LivenessCaptureActivity;

import common.Checks;

import face.capture.CaptureActivityBase;
import face.capture.FaceSdkFacade;

import java.io.File;
import java.util.ArrayList;
import java.util.Deque;
import java.util.concurrent.Executors;

import mlkit.common.TaskThreadPool;

public final class ActionRunnable implements Runnable {
   public final int kind;
   public final Object target;

   public ActionRunnable(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * Always sets kind 1, so the recorder goes to the upload branch; the int argument is not read.
    */
   public ActionRunnable(VideoRecorder recorder, int unused) {
      this.kind = 1;
      this.target = recorder;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         ((LivenessScanner)this.target).faceStable = true;
         return;
      case 1:
         VideoRecorder recorder = (VideoRecorder)this.target;
         RecorderListener listener = recorder.listener;
         if (listener != null) {
            String outputPath = recorder.outputPath;
            // Uploads only if the recording file exists; the listener is cleared in either case,
            // so running again does nothing.
            if ((new File(outputPath)).exists()) {
               CaptureActivityBase activity = (CaptureActivityBase)listener.activity;
               Intent intent = activity.getIntent();
               String defaultUrl = FaceSdkFacade.getInstance().serviceUrl;
               // The facade default is used without an intent or without the extra.
               String serviceUrl = intent != null && intent.hasExtra("serviceUrl") ? intent.getStringExtra("serviceUrl") : defaultUrl;
               FaceSdkFacade.getInstance();
               EmptyRequest request = new EmptyRequest(serviceUrl, false, null);
               VideoRecorder settings = activity.captureSettings;
               int droppedCount = settings.droppedCount;
               Config config = new Config();
               config.listener = listener;
               // The upload runs on a new single-thread executor, off the calling thread, and the
               // listener is passed along inside Config.
               Executors.newSingleThreadExecutor().execute(new LivenessUploadTask(request, outputPath, droppedCount, settings.useFrameList, config));
            }

            recorder.listener = null;
         }
         return;
      case 2:
         LivenessScanner scanner = ((LivenessCaptureActivity)this.target).faceDetector;
         // Restores the initial scan state: no hold count, not processing, not stable or finished,
         // a 1000 ms hold delay and an empty tracking-ID list.
         scanner.stableTimestamp = 0;
         scanner.processing = false;
         scanner.faceStable = false;
         scanner.finished = false;
         scanner.delayMs = 1000;
         scanner.detectedIds = new ArrayList();
         return;
      default:
         // Runs queued tasks in order on the current thread.
         Deque queue = (Deque)TaskThreadPool.pendingTasks.get();
         Checks.checkNotNull(queue);
         Runnable task = (Runnable)this.target;
         queue.add(task);
         // Only the call that found the queue empty drains it. A task submitted while another runs
         // is only queued, and the outer loop runs it next instead of nesting. Example: A runs and
         // submits B (size 2, returns); A is removed, then B runs.
         if (queue.size() <= 1) {
            do {
               task.run();
               // The running task stays at the head until it returns, which keeps the size above
               // one for nested submissions.
               queue.removeFirst();
               task = (Runnable)queue.peekFirst();
            } while(task != null);
         }
      }

   }
}
