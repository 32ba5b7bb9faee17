/*
 * Common lifecycle for detectors: a readiness check and a stop call, the latter used by
 * LivenessScanner.release.
 */
package runtime;

public interface Detector {
   boolean isReady();

   void stop();
}
