/*
 * Tests the face detection glue under Robolectric. One test runs FaceDetectionLogger on a fake
 * clock and checks which usage events reach the event client's sink and how detector options are
 * turned into them. The other builds detector and processor components through a map-backed lookup
 * and checks detector caching, model-name resolution and the MlKitClock helpers. The clock shadow,
 * ModelNames.cachedAvailability and DynamiteModule.localVersions are static, so the second test
 * resets the cache and module entry before relying on them.
 */
package facedetection.mlkit;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.SystemClock;

import app.transport.FaceDetectionLogger;
import com.google.android.gms.dynamite.DynamiteModule;
import com.google.android.gms.internal.mlkit_vision_face_bundled.*;
import components.ComponentLookup;
import coroutines.FailedResult;
import detection.DetectionOptions;
import library.LibraryVersion;
import mlkit.common.ComponentContext;
import mlkit.common.ExecutorProvider;
import result.Failures;
import tasks.Executors2;
import util.Supplier;
import versions.LibraryVersions;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class MlKitTest {
    private static final String FACE_MODULE = "com.google.mlkit.dynamite.face";
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns once Executors2.INSTANCE has run a task queued now. The test counts on that executor
     * taking tasks in order, so work queued earlier is done by then. Fails after 5 s.
     */
    private static void drainWorker() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Executors2.INSTANCE.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void usageEventsAreThrottledPerNameAndBuiltFromTheOptions() throws InterruptedException {
        FaceDetectionLogger logger = new FaceDetectionLogger(app);
        drainWorker();
        v4 client = logger.eventClient;
        // Starts empty, so events carry the default face-detection version until a value is set.
        client.e = new Supplier();
        I4 accurate = new I4(2, 2, 1, 2, true, 0.2f);
        l3_2 create = l3_2.OPTIONAL_MODULE_FACE_DETECTION_CREATE;
        l3_2 inference = l3_2.OPTIONAL_MODULE_FACE_DETECTION_INFERENCE;

        logger.reportEvent(accurate, create, k3_2.NO_ERROR);
        // The same name at the same instant falls inside the throttle window and is dropped.
        logger.reportEvent(accurate, create, k3_2.NO_ERROR);
        client.e.set("3.1.0");
        // Names are throttled separately, so this inference event is sent, and it carries the
        // version just set.
        logger.reportEvent(new I4(1, 1, 2, 1, false, 0.1f), inference, k3_2.NO_ERROR);
        // Exactly 30000 ms after the first create, a create is sent again; the one 1 ms later is
        // dropped.
        ShadowSystemClock.advanceBy(Duration.ofMillis(30000));
        logger.reportEvent(accurate, create, k3_2.NO_ERROR);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        logger.reportEvent(accurate, create, k3_2.NO_ERROR);
        drainWorker();

        List<s4.Sent> sent = client.sink.sent;
        assertEquals(3, sent.size());
        assertEquals(List.of(create, inference, create), List.of(sent.get(0).name, sent.get(1).name, sent.get(2).name));
        assertEquals(LibraryVersion.DEFAULT.getVersion("face-detection"), sent.get(0).version);
        assertEquals("3.1.0", sent.get(1).version);
        // The time stored for create is the clock's reading after both advances: start + 30001 ms.
        assertEquals(SystemClock.elapsedRealtime(), client.i.get(create));

        // I4(2, 2, 1, 2, true, 0.2f) maps field by field: 2 → ACCURATE, 2 → ALL_LANDMARKS, 1 →
        // NO_CLASSIFICATIONS, 2 → ALL_CONTOURS. Tracking and minimum face size pass through, and
        // this event's flag is 1.
        y4 first = sent.get(0).event;
        assertEquals(1, first.flag);
        assertEquals(i3_2.TYPE_THICK, first.event.modelType);
        assertEquals(k3_2.NO_ERROR, first.event.faceDetectorInfo.eventType);
        Z2_2 options = first.event.faceDetectorInfo.detectorOptions;
        assertEquals(List.of(Y2_2.ACCURATE, X2_2.ALL_LANDMARKS, V2_2.NO_CLASSIFICATIONS, W2_2.ALL_CONTOURS, true, 0.2f),
                List.of(options.performanceMode, options.landmarkMode, options.classificationMode, options.contourMode, options.trackingEnabled, options.minFaceSize));
        // The other options swap each mode: 1 → FAST, 1 → NO_LANDMARKS, 2 → ALL_CLASSIFICATIONS, 1
        // → NO_CONTOURS. That event's flag is 0.
        Z2_2 fast = sent.get(1).event.event.faceDetectorInfo.detectorOptions;
        assertEquals(List.of(0, Y2_2.FAST, X2_2.NO_LANDMARKS, V2_2.ALL_CLASSIFICATIONS, W2_2.NO_CONTOURS),
                List.of(sent.get(1).event.flag, fast.performanceMode, fast.landmarkMode, fast.classificationMode, fast.contourMode));
    }

    @Test
    public void detectorsAreCreatedOncePerOptionsAndClockHelpers() {
        ComponentContext context = ComponentContext.initialize(app);
        Map<Class<?>, Object> components = new HashMap<>();
        // A factory only finds components put in the map before it runs; any other type resolves
        // to null.
        ComponentLookup lookup = new ComponentLookup() {
            public <T> T get(Class<T> type) {
                return type.cast(components.get(type));
            }
        };
        components.put(ComponentContext.class, context);
        DetectorFactory factory = (DetectorFactory) DetectorComponentFactory.INSTANCE.create(lookup);
        assertSame(context, factory.componentContainer);
        components.put(DetectorFactory.class, factory);
        components.put(ExecutorProvider.class, new ExecutorProvider());
        assertTrue(ProcessorComponentFactory.INSTANCE.create(lookup) instanceof MlKitClock);

        ModelNames.cachedAvailability.set(null);
        DynamiteModule.localVersions.remove(FACE_MODULE);
        Object detector = factory.getOrCompute(new DetectionOptions(1, 1, 1, 1, false, 0.1f));
        assertTrue(detector instanceof FaceDetectorRegistrar);
        // Equal options give back the cached detector. Options that differ only in the first field
        // give a new one.
        assertSame(detector, factory.getOrCompute(new DetectionOptions(1, 1, 1, 1, false, 0.1f)));
        assertNotSame(detector, factory.getOrCompute(new DetectionOptions(2, 1, 1, 1, false, 0.1f)));
        assertTrue(LibraryVersions.registered.contains("play-services-mlkit-face-detection"));

        DynamiteModule.localVersions.put(FACE_MODULE, 1);
        // With the module entry present this gives the bundled name. After a cache reset the same
        // state gives face-detection, and removing the entry then changes nothing, so the answer
        // follows the cached value.
        assertEquals("play-services-mlkit-face-detection", ModelNames.getModelName());
        ModelNames.cachedAvailability.set(null);
        assertEquals("face-detection", ModelNames.getModelName());
        DynamiteModule.localVersions.remove(FACE_MODULE);
        assertEquals("face-detection", ModelNames.getModelName());

        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        assertEquals(SystemClock.elapsedRealtime(), new MlKitClock().elapsedMillis());
        // equalsSafe counts two nulls as equal and one null as unequal; otherwise it compares with
        // equals, so distinct but equal strings match.
        assertEquals(List.of(true, false, false, true), List.of(MlKitClock.equalsSafe(null, null), MlKitClock.equalsSafe(null, "a"),
                MlKitClock.equalsSafe("a", null), MlKitClock.equalsSafe("a", new String("a"))));
        IllegalStateException cause = new IllegalStateException("failed");
        // unwrap turns a FailedResult into a Failures.Failure holding the same exception, and
        // returns any other value as it is.
        assertSame(cause, ((Failures.Failure) MlKitClock.unwrap(new FailedResult(cause))).exception);
        assertEquals("value", MlKitClock.unwrap("value"));
    }
}
