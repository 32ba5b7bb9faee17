package app.image;

import errors.Options;
import status.SourceType;

/**
 * Settings passed to {@link ImageRequestFactory}.
 */
public final class ImageSettings {
    public SourceType source;
    public Options options;

    /**
     * The source defaults to UNKNOWN; options stays null.
     */
    public ImageSettings() {
        this.source = SourceType.UNKNOWN;
    }

    /**
     * Creates settings without a default source.
     */
    public ImageSettings(int unused) {
    }
}
