/** Stand-in for GMS's GooglePlayServicesUtilLight static state: checked = whether the services package was verified. */
package availability;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AvailabilityUtil {
    public static final AtomicBoolean checked = new AtomicBoolean();
}
