/** Stand-in for kotlinx.coroutines' BufferOverflow. */
package channel;

public enum BufferOverflow {
    SUSPEND, DROP_OLDEST, DROP_LATEST
}
