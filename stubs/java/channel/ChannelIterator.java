/** Stand-in for kotlinx.coroutines' ChannelIterator: hasNext may suspend (returns the marker and resumes the continuation with a Boolean later). */
package channel;

import coroutine.Continuation;

public interface ChannelIterator<E> {
    Object hasNext(Continuation<? super Boolean> continuation);

    E next();
}
