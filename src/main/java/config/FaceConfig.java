package config;

/** Settings of the face capture screen. */
public class FaceConfig extends CaptureConfig {
}
