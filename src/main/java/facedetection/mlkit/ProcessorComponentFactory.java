/*
 * Component creator that fetches the DetectorFactory and ExecutorProvider from the lookup and
 * returns a new MlKitClock; INSTANCE is the shared creator.
 */
package facedetection.mlkit;

import components.ComponentCreator;
import components.ComponentLookup;

import mlkit.common.ExecutorProvider;

public final class ProcessorComponentFactory implements ComponentCreator {
   public static final ProcessorComponentFactory INSTANCE = new ProcessorComponentFactory();

   @Override
   public final Object create(ComponentLookup lookup) {
      DetectorFactory detectorFactory = lookup.get(DetectorFactory.class);
      ExecutorProvider executorProvider = lookup.get(ExecutorProvider.class);
      return new MlKitClock();
   }
}
