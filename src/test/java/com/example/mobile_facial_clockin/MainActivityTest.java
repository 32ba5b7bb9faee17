/*
 * Drives MainActivity's device settings channel from the messenger side, as the Dart code would.
 * An "openSettings" call with a settings action starts that screen in a new task and replies true.
 * An action no activity handles replies false, an unknown method gets a null reply, and a
 * non-string argument gets an error reply.
 */
package com.example.mobile_facial_clockin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import dart.DartSide;

import engine.Messenger;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String CHANNEL = "com.example.mobile_facial_clockin/device_settings";

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final Messenger messenger = activity.getFlutterEngine().c.e;

    @Test
    public void openSettingsThroughTheChannelStartsTheScreen() {
        assertTrue(messenger.hasHandler(CHANNEL));

        Object reply = DartSide.invokeMethod(messenger, CHANNEL, "openSettings", Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        assertEquals(Collections.singletonList(true), reply);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
        // The screen is started with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void unopenableScreenAnswersFalseUnknownMethodIsNotImplementedAndBadArgumentIsAnError() {
        // With checkActivities on, Robolectric throws when no activity resolves an intent, which
        // is what turns "no.such.SETTINGS" into a false reply.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        assertEquals(Collections.singletonList(false), DartSide.invokeMethod(messenger, CHANNEL, "openSettings", "no.such.SETTINGS"));
        assertNull(DartSide.invokeMethod(messenger, CHANNEL, "getSettings", null));
        // The error reply is a list whose first element is "error".
        assertEquals("error", ((List<?>) DartSide.invokeMethod(messenger, CHANNEL, "openSettings", 7)).get(0));
    }
}
