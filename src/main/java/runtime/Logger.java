package runtime;

import android.util.Log;

import app.flow.EmitAllContinuation;
import app.flow.FlowCollector;
import channel.ReceiveChannel;
import core.Unit;
import coroutine.Continuation;
import coroutine.CoroutineSingletons;
import java.util.concurrent.CancellationException;
import result.Failures;

/** Logging helpers of the SDK and the server-code table that the face API requests share. */
public final class Logger {
    private static final String TAG = "FaceSdk";

    /** Server codes in kind order: kind n answers SERVER_CODES[n - 1]. */
    private static final int[] SERVER_CODES = {-1, 200, 231, 232, 246, 230, 233, 234, 235, 236, 239, 240, 242, 243, 244, 237, 238, 245, 247, 248, 249};

    private Logger() {
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void debug(String tag, String format, Object arg) {
        Log.d("TransportRuntime." + tag, String.format(format, arg));
    }

    /** Maps a server code to its kind 1..21; an unknown code is kind 1. */
    public static int errorKind(int serverCode) {
        for (int kind = 2; kind <= SERVER_CODES.length; kind++) {
            if (SERVER_CODES[kind - 1] == serverCode) {
                return kind;
            }
        }
        return 1;
    }

    /**
     * Emits every element of the channel to the collector in order; when consume is set, the
     * channel is cancelled once the loop ends or fails. Returns Unit or the suspension marker; a
     * suspended call is re-entered through EmitAllContinuation with its state in the fields.
     */
    public static Object emitAllImpl(FlowCollector collector, ReceiveChannel channel, boolean consume, Continuation continuation) {
        EmitAllContinuation state;
        if (continuation instanceof EmitAllContinuation && (((EmitAllContinuation) continuation).stateIndex & Integer.MIN_VALUE) != 0) {
            state = (EmitAllContinuation) continuation;
            state.stateIndex -= Integer.MIN_VALUE;
        } else {
            state = new EmitAllContinuation(continuation);
            state.collector = collector;
            state.channel = channel;
            state.flag = consume;
            state.iterator = channel.iterator();
        }
        try {
            if (state.stateIndex != 0) {
                Failures.throwOnFailure(state.value);
            }
            while (true) {
                // Label 1 resumes with hasNext's answer; otherwise ask the iterator.
                Object hasNext = state.value;
                if (state.stateIndex != 1) {
                    state.stateIndex = 1;
                    hasNext = state.iterator.hasNext(state);
                    if (hasNext == CoroutineSingletons.COROUTINE_SUSPENDED) {
                        return hasNext;
                    }
                }
                if (!(Boolean) hasNext) {
                    break;
                }
                state.stateIndex = 2;
                if (state.collector.emit(state.iterator.next(), state) == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return CoroutineSingletons.COROUTINE_SUSPENDED;
                }
            }
        } catch (Throwable e) {
            if (state.flag) {
                state.channel.cancel(e instanceof CancellationException ? (CancellationException) e
                        : (CancellationException) new CancellationException("Channel was consumed, consumer had failed").initCause(e));
            }
            Failures.throwOnFailure(Failures.wrap(e));
        }
        if (state.flag) {
            state.channel.cancel(null);
        }
        return Unit.INSTANCE;
    }
}
