/*
 * Picks the model name reported to LibraryVersions from whether the bundled face dynamite module
 * is present. The answer is cached in a shared AtomicReference.
 */
package facedetection.mlkit;

import com.google.android.gms.dynamite.DynamiteModule;

import java.util.concurrent.atomic.AtomicReference;

import mlkit.common.ComponentContext;

public final class ModelNames {
   public static final AtomicReference cachedAvailability = new AtomicReference<>();

   public static String getModelName() {
      AtomicReference availability = cachedAvailability;
      boolean bundled;
      // After a result is stored, later calls reuse it without querying DynamiteModule.
      if (availability.get() != null) {
         bundled = (Boolean)availability.get();
      } else {
         bundled = DynamiteModule.a(ComponentContext.getInstance().getContext(), "com.google.mlkit.dynamite.face") > 0;
         availability.set(bundled);
      }

      // A module version above 0 yields "face-detection"; 0 or less yields the Play services model
      // name.
      return true != bundled ? "play-services-mlkit-face-detection" : "face-detection";
   }
}
