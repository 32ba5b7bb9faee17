/** Stand-in for ML Kit's MlKitContext: the process-wide context, set once by initialize. */
package mlkit.common;

import android.content.Context;

public class ComponentContext {
    private static volatile ComponentContext instance;

    private final Context context;

    public ComponentContext(Context context) {
        this.context = context;
    }

    public static ComponentContext initialize(Context context) {
        // A second call replaces the instance, unlike ML Kit, which throws.
        instance = new ComponentContext(context.getApplicationContext());
        return instance;
    }

    public static ComponentContext getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MlKitContext has not been initialized");
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
