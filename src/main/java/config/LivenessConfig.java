package config;

import ui.fragment.ButtonsFragment;

/** Settings of the liveness screen. */
public class LivenessConfig extends CaptureConfig {
    /** The result screen to show; null gives the checklist screen. */
    public Class<? extends ButtonsFragment> fragmentClass;
    public boolean recordVideo;
    public boolean useLocation;
    public boolean debug;
}
