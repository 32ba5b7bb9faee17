/*
 * Base for objects that produce DetectionRequests, plus two empty marker interfaces.
 */
package app.faceapi;

public abstract class RequestConfig {
    public interface RequestSource {}
    public interface ResponseSink {}

    public abstract DetectionRequest createRequest();
}
