package config;

import java.io.Serializable;

/** Settings a caller hands a capture screen; travels to the screen as the "config" intent extra. */
public class CaptureConfig implements Serializable {
}
