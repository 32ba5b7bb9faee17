package app.flow;

/**
 * A flow that is also a collector and whose value can be set.
 */
public interface MutableSafeFlow<T> extends Flow, FlowCollector {
    /**
     * Flow and FlowCollector are raw here, so only setValue is checked against T.
     */
    void setValue(T value);
}
