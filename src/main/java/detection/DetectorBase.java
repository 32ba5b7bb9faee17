package detection;

/** Common base of the SDK's landmark detectors over a face engine. */
public abstract class DetectorBase {
}
