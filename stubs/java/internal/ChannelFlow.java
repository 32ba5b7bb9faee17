/** Stand-in for kotlinx.coroutines' ChannelFlow: a flow run through a channel of the given capacity and overflow policy. */
package internal;

import channel.BufferOverflow;
import coroutine.CoroutineContext;

import java.util.ArrayList;
import java.util.List;

public class ChannelFlow<T> {
    /** Channel.OPTIONAL_CHANNEL: no capacity was asked for. */
    public static final int OPTIONAL_CHANNEL = -3;

    public final CoroutineContext context;
    public final int capacity;
    public final BufferOverflow onBufferOverflow;

    public ChannelFlow(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        this.context = context;
        this.capacity = capacity;
        this.onBufferOverflow = onBufferOverflow;
    }

    /** Lists only the settings that differ from the defaults. */
    @Override
    public String toString() {
        List<String> props = new ArrayList<>(3);
        if (context != null) {
            props.add("context=" + context);
        }
        if (capacity != OPTIONAL_CHANNEL) {
            props.add("capacity=" + capacity);
        }
        if (onBufferOverflow != BufferOverflow.SUSPEND) {
            props.add("onBufferOverflow=" + onBufferOverflow);
        }
        return getClass().getSimpleName() + "[" + String.join(", ", props) + "]";
    }
}
