/*
 * Activity that finishes itself when it receives a finishActivity broadcast. It registers the
 * receiver in onResume and unregisters it in onPause. The receiver passes each intent with an
 * action to onIntentReceived, which subclasses may extend.
 */
package camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import java.util.Iterator;

public abstract class FinishAwareActivity extends j.c_2 {
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            FinishAwareActivity.this.onIntentReceived(intent);
        }
    };

    public void onIntentReceived(Intent intent) {
        String action = intent.getAction();
        if (action == null || action.isEmpty()) return;

        if (action.equals("finishActivity")) {
            // The receiver is dropped before finishing, so no further broadcast reaches a
            // finishing activity.
            this.unregisterReceiver(this.receiver);
            this.finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The receiver may already have been unregistered by onIntentReceived, so the
            // exception from a second unregister is ignored.
            this.unregisterReceiver(this.receiver);
        } catch (Exception e) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        View view = this.getWindow().getDecorView();
        if (view != null) {
            view.setSystemUiVisibility(5894);
        }

        IntentFilter intentFilter = new IntentFilter();
        // Every entry in the set becomes an action of the filter; only finishActivity is added
        // here.
        ActionSet actions = new ActionSet();
        actions.add("finishActivity");
        Iterator<String> iterator = actions.iterator();

        while (iterator.hasNext()) {
            String action = iterator.next();
            intentFilter.addAction(action);
        }

        this.registerReceiver(this.receiver, intentFilter);
    }
}
