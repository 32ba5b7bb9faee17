/** Stand-in for kotlinx.coroutines' ReceiveChannel: iterated by emitAll, cancelled when consumed. */
package channel;

import java.util.concurrent.CancellationException;

public interface ReceiveChannel<E> {
    ChannelIterator<E> iterator();

    void cancel(CancellationException cause);
}
