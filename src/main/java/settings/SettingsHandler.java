package settings;

import com.example.mobile_facial_clockin.MainActivity;

import q3.k_2;

/**
 * Handles the device-settings channel: "openSettings" with an intent action as its argument opens
 * that settings screen and answers whether it could.
 */
public final class SettingsHandler implements k_2.MethodCallHandler {
    private final MainActivity activity;

    public SettingsHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(k_2.MethodCall call, k_2.Result result) {
        if ("openSettings".equals(call.method)) {
            result.success(activity.openSettings((String) call.arguments));
        } else {
            result.notImplemented();
        }
    }
}
