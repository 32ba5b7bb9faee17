/** Stand-in for ML Kit's SharedPrefManager as the logger holds it (tasks.FirelogWrapper); only constructed. */
package tasks;

import android.content.Context;

public final class FirelogWrapper {
    public final Context context;

    public FirelogWrapper(Context context) {
        this.context = context;
    }
}
