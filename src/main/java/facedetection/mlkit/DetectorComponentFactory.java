/*
 * Creates the DetectorFactory by taking the ComponentContext from the lookup and passing it in;
 * the static INSTANCE is the creator to register.
 */
package facedetection.mlkit;

import components.ComponentCreator;
import components.ComponentLookup;

import mlkit.common.ComponentContext;

public final class DetectorComponentFactory implements ComponentCreator {
   public static final DetectorComponentFactory INSTANCE = new DetectorComponentFactory();

   @Override
   public final Object create(ComponentLookup lookup) {
      return new DetectorFactory(lookup.get(ComponentContext.class));
   }
}
