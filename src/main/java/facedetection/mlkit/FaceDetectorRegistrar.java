/*
 * Model resource type that DetectorFactory creates and caches for each set of options.
 */
package facedetection.mlkit;

import java.util.concurrent.atomic.AtomicBoolean;

import mlkit.common.ModelResource;

public final class FaceDetectorRegistrar extends ModelResource {
   static {
      new AtomicBoolean(true);
   }
}
