/*
 * Pairs a block with the context, capacity and overflow policy handed to ChannelFlow, and shows
 * that block first when printed.
 */
package app.flow;

import builder.Block;
import channel.BufferOverflow;
import coroutine.CoroutineContext;
import internal.ChannelFlow;

public class BlockFlow<T> extends ChannelFlow<T> {
    public final Block block;

    public BlockFlow(Block block, CoroutineContext context, int capacity, BufferOverflow overflow) {
        super(context, capacity, overflow);
        this.block = block;
    }

    @Override
    public final String toString() {
        // Puts the block ahead of the parent's description, so the block's text leads the channel
        // settings.
        return "block[" + block + "] -> " + super.toString();
    }
}
