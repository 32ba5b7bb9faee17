package capture;

import callback.RecorderListener;

/** What a video upload needs to know of its recording: the recorder's listener. */
public final class Config {
    public RecorderListener listener;
}
