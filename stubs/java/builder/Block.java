/** Stand-in for the producer block of kotlinx.coroutines' ChannelFlowBuilder; used as a type only. */
package builder;

public interface Block {
}
