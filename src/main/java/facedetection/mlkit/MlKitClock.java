/*
 * Time source backed by the device's elapsed-realtime clock. It also has static helpers for
 * null-tolerant equality and for replacing a FailedResult with its wrapped cause.
 * ProcessorComponentFactory hands out new instances.
 */
package facedetection.mlkit;

import android.os.SystemClock;

import coroutines.FailedResult;

import geometry.OutlinePath;

import result.Failures;

import time.TimeSource;

public class MlKitClock implements TimeSource {
   /**
    * Identity is checked first, so two nulls are equal. A null first argument against a non-null
    * one is unequal; otherwise the first object's equals decides.
    */
   public static boolean equalsSafe(Object first, Object second) {
      boolean equal;
      if (first == second) {
         equal = true;
      } else if (first == null) {
         equal = false;
      } else {
         equal = first.equals(second);
      }

      return equal;
   }

   /**
    * Values that are not a FailedResult pass through unchanged; a FailedResult becomes
    * Failures.wrap of its cause.
    */
   public static final Object unwrap(Object value) {
      Object result = value;
      if (value instanceof FailedResult) {
         result = Failures.wrap(((FailedResult)value).cause);
      }

      return result;
   }

   @Override
   public long elapsedMillis() {
      // Counts milliseconds since boot, including sleep, so changes to the wall clock don't affect
      // it.
      return SystemClock.elapsedRealtime();
   }

   public void onFaceMoved(OutlinePath path, float x, float y) {
      throw null;
   }
}
