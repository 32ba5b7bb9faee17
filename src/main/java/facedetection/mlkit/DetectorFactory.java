/*
 * Builds one face-detector registrar per DetectionOptions key, memoized through
 * Memoizer.getOrCompute, so equal options reuse the first registrar. compute registers the model
 * name with LibraryVersions. When the bundled face dynamite module is absent, it reads the
 * installed Google Play services version code. It then constructs a telemetry client for
 * "mlkit:vision" on the shared application context before returning the registrar.
 */
package facedetection.mlkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import api.ApiClient;
import api.ApiDescriptor;

import availability.AvailabilityUtil;

import com.google.android.gms.dynamite.DynamiteModule;

import common.LoggingOptions;

import detection.DetectionOptions;

import java.util.ArrayDeque;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import mlkit.common.ComponentContext;

import runtime.Memoizer;

import telemetry.TelemetryClient;

import versions.LibraryVersions;

public final class DetectorFactory extends Memoizer {
   public final ComponentContext componentContainer;

   public DetectorFactory(ComponentContext componentContainer) {
      this.componentContainer = componentContainer;
   }

   @Override
   public final Object compute(Object key) {
      // The key must be a DetectionOptions; any other key type fails with a ClassCastException
      // here.
      DetectionOptions options = (DetectionOptions)key;
      Context context = this.componentContainer.getContext();
      // ModelNames caches the module check, so this first call may probe DynamiteModule and later
      // calls read the cached answer.
      LibraryVersions.register(ModelNames.getModelName());
      checkServices: {
         // Without the bundled module, look up the installed Google Play services version.
         if (DynamiteModule.a(context, "com.google.mlkit.dynamite.face") <= 0) {
            AtomicBoolean checked = AvailabilityUtil.checked;
            int servicesVersion;
            readVersion: {
               PackageInfo packageInfo;
               try {
                  packageInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
               } catch (PackageManager.NameNotFoundException e) {
                  Log.w("GooglePlayServicesUtil", "Google Play services is missing.");
                  // A missing services package counts as version 0, which always takes the lower
                  // branch of the comparison below.
                  servicesVersion = 0;
                  break readVersion;
               }

               servicesVersion = packageInfo.versionCode;
            }

            // Below this version code the package is looked up again; if it is missing at that
            // point, control leaves the whole check block.
            if (servicesVersion < 204500000) {
               AtomicBoolean checkedAgain = AvailabilityUtil.checked;
               PackageInfo packageInfo;
               try {
                  packageInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
               } catch (PackageManager.NameNotFoundException e) {
                  Log.w("GooglePlayServicesUtil", "Google Play services is missing.");
                  break checkServices;
               }

               int versionCode = packageInfo.versionCode;
            }
         }
      }

      // The availability is already cached by the call at the top of this method, so this
      // registration does not probe the module again.
      LibraryVersions.register(ModelNames.getModelName());
      FaceDetectorRegistrar detector = new FaceDetectorRegistrar();
      new AtomicInteger(0);
      new AtomicBoolean(false);
      new ArrayDeque<>();
      new AtomicReference<>();
      new LinkedList<>();
      Context appContext = ComponentContext.getInstance().getContext();
      new AtomicLong(-1L);
      Object defaultOptions = LoggingOptions.DEFAULT;
      LoggingOptions loggingOptions = new LoggingOptions("mlkit:vision");
      ApiDescriptor api = TelemetryClient.API;
      ApiClient.Settings settings = ApiClient.Settings.DEFAULT;
      new TelemetryClient(appContext, api, loggingOptions, settings);
      // Memoizer stores this under the options key, so a later getOrCompute with an equal key
      // returns this same instance.
      return detector;
   }
}
