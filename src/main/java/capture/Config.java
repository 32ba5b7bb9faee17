package capture;

/** What a video upload needs to know of its recording: the recorder's listener. */
public final class Config {
    public Object listener;
}
