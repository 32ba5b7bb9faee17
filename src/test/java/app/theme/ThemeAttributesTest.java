/*
 * Checks that ThemeAttributes reads an enabled flag, two colour values and the display density
 * from a context's theme. On the bare application context, whose theme sets none of them, the flag
 * is false and both colours fall back to 0.
 */
package app.theme;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeAttributesTest {
    @Test
    public void readsTheThemeAndFallsBackWhereItSetsNothing() {
        Context app = RuntimeEnvironment.getApplication();
        ThemeAttributes themed = new ThemeAttributes(new ContextThemeWrapper(app, R.style.AppTheme));
        assertTrue(themed.enabled);
        assertEquals(0xFF1E88E5, themed.primaryValue);
        assertEquals(0xFF202124, themed.secondaryValue);
        // The density matches the resources' display metrics exactly.
        assertEquals(app.getResources().getDisplayMetrics().density, themed.density, 0f);

        ThemeAttributes plain = new ThemeAttributes(app);
        assertFalse(plain.enabled);
        assertEquals(0, plain.primaryValue);
        assertEquals(0, plain.secondaryValue);
    }
}
