/** Stand-in for Flutter's BasicMessageChannel: a named channel on a messenger with its codec. */
package messaging;

import engine.Messenger;

public final class Channel<T> {
    public final Messenger messenger;
    public final String name;
    public final Codec codec;
    public final Object taskQueue;

    public Channel(Messenger messenger, String name, Codec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.taskQueue = taskQueue;
    }
}
