/*
 * Runs one detection pass on a camera frame for a LivenessScanner and turns the first face into a
 * positioning state. Tracking IDs from all faces go into detectedIds. The first face is drawn on
 * the overlay and checked for head angle, size and centering against the frame rect. A state other
 * than centered resets the hold. A first centered frame schedules an ActionRunnable that sets
 * faceStable, and a centered frame after that gives the frame to the controller and finishes.
 * Guidance is posted through mainHandler, and processing is false whenever run returns.
 */
package runtime;

import android.graphics.Rect;

import com.ralnevio.facesdk.view.FaceAreaView;

import face.capture.CaptureActivityBase;
import face.model.FaceInfo;
import face.overlay.FaceFrame;
import face.overlay.FaceOverlayView;

import java.nio.ByteBuffer;
import java.util.List;

public final class FaceDetectTask implements Runnable {
   public final int width;
   public final int height;
   public final int rotation;
   public final ByteBuffer frameBuffer;
   public final LivenessScanner scanner;

   public FaceDetectTask(LivenessScanner scanner, ByteBuffer frameBuffer, int width, int height, int rotation) {
      this.scanner = scanner;
      this.frameBuffer = frameBuffer;
      this.width = width;
      this.height = height;
      this.rotation = rotation;
   }

   @Override
   public final void run() {
      LivenessScanner scanner = this.scanner;
      // The scanner keeps its FaceDetector in the inherited cache slot rather than a map.
      FaceDetector detector = (FaceDetector)scanner.cache;
      ByteBuffer frame = this.frameBuffer;
      List faces = detector.detectFaces(this.width, this.height, frame, this.rotation);
      ByteBuffer frameData = this.frameBuffer;
      // A null or empty result is treated as no face and handled in the else branch.
      if (faces != null && faces.size() != 0) {
         // Only the first face drives positioning; the others only contribute tracking IDs.
         FaceInfo face = (FaceInfo)faces.get(0);
         int size = faces.size();

         for(int index = 0; index < size; ++index) {
            int trackingId = ((FaceInfo)faces.get(index)).trackingId;
            // contains boxes the int to Integer, so each tracking ID is added at most once.
            if (!scanner.detectedIds.contains(trackingId)) {
               scanner.detectedIds.add(Integer.valueOf(trackingId));
            }
         }

         // After finishing, frames still record tracking IDs but no longer change the hold or post
         // guidance.
         if (!scanner.finished) {
            CaptureActivityBase controller = scanner.controller;
            // 0: too close, 1: too far, 2: centered, 4: off center, 5: head turned
            int state;
            // Yaw or pitch with magnitude above 8 gives state 5 before any size check.
            if (!(Math.abs(face.yaw) > 8.0F) && !(Math.abs(face.pitch) > 8.0F)) {
               FaceOverlayView overlay = controller.faceAreaView.c;
               overlay.face = face;
               overlay.postInvalidate();
               FaceAreaView view = controller.faceAreaView;
               float minRatio = controller.getOvalRatioY();
               float maxRatio = controller.getOvalRatioX();
               FaceFrame frameGeometry = view.b;
               Rect rect = frameGeometry.faceRect(face);
               int faceHeight = rect.bottom - rect.top;
               frameGeometry.frameRect.height();
               frameGeometry.frameRect.width();
               float faceSize = (float)faceHeight;
               float heightShare = faceSize / frameGeometry.frameRect.height();
               // Face height as a share of frame height, times scaleFactor. Example: with scale 1,
               // a 600 px face in a 1000 px frame gives 0.6, which is state 0 if maxRatio is 0.5.
               if (FaceFrame.scaleFactor() * heightShare > maxRatio) {
                  state = 0;
               } else {
                  float share = faceSize / frameGeometry.frameRect.height();
                  // At or below minRatio is too far, so the accepted size range is above minRatio
                  // up to maxRatio inclusive.
                  if (FaceFrame.scaleFactor() * share <= minRatio) {
                     frameGeometry.frameRect.height();
                     state = 1;
                  } else {
                     rect.centerX();
                     rect.centerY();
                     frameGeometry.frameRect.centerX();
                     frameGeometry.frameRect.centerY();
                     float offsetX = Math.abs(rect.centerX() - frameGeometry.frameRect.centerX());
                     float offsetY = Math.abs(rect.centerY() - frameGeometry.frameRect.centerY());
                     // Centered needs the center offset on each axis within scaleFactor × 10
                     // percent of the frame. Example: with scale 1 and a 1000 px wide frame, an 80
                     // px offset is 8% and passes, while 120 px is 12% and gives state 4.
                     if (!(offsetX / frameGeometry.frameRect.width() * 100.0F > FaceFrame.scaleFactor() * 10.0F)
                             && !(offsetY / frameGeometry.frameRect.height() * 100.0F > FaceFrame.scaleFactor() * 10.0F)) {
                        state = 2;
                     } else {
                        state = 4;
                     }
                  }
               }
            } else {
               state = 5;
            }

            // Any non-centered state restarts the hold: the count goes to 0, the pending stable
            // callback is removed and faceStable is cleared.
            if (state != 2) {
               scanner.stableTimestamp = 0;
               scanner.backgroundHandler.removeCallbacksAndMessages(null);
               scanner.faceStable = false;
            } else if (scanner.stableTimestamp++ == 0) {
               System.currentTimeMillis();
               scanner.backgroundHandler.postDelayed(new ActionRunnable(0, scanner), scanner.delayMs);
            } else if (scanner.faceStable) {
               System.currentTimeMillis();
               LivenessScanner.FrameListener listener = scanner.controller;
               if (listener != null) {
                  // Hands over the buffer's backing array, so the frame buffer must be
                  // array-backed or array() throws.
                  listener.onFrameReady(frameData.array());
               }

               scanner.finished = true;
               this.scanner.processing = false;
               // Returns before posting guidance, so no message follows the captured frame.
               return;
            }

            scanner.mainHandler.post(new CallbackRunnable(scanner, state, 0));
            scanner.processing = false;
         }
      } else {
         // No face resets the hold the same way, then shows the state 3 guidance.
         scanner.stableTimestamp = 0;
         scanner.backgroundHandler.removeCallbacksAndMessages(null);
         scanner.faceStable = false;
         scanner.mainHandler.post(new DispatchRunnable(0, scanner));
         scanner.processing = false;
      }

      this.scanner.processing = false;
   }
}
