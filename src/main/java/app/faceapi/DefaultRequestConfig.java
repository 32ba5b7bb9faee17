/*
 * Supplies a new DetectionRequest on each createRequest call, passing the stored label as its URL,
 * the flag as its cacheable argument and no ApiOptions.
 */
package app.faceapi;

public final class DefaultRequestConfig extends RequestConfig {
    public final String label;
    public final boolean flag;

    public DefaultRequestConfig(String label, boolean flag) {
        this.label = label;
        this.flag = flag;
    }

    @Override
    public final DetectionRequest createRequest() {
        return new DetectionRequest(label, flag, null);
    }
}
