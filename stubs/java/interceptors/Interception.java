/** Stand-in for DataStore's PreferenceDataStore$updateData$2: the update lambda that runs the caller's transform on the current data. */
package interceptors;

import coroutine.Continuation;
import function.Function2;

public final class Interception implements Function2<Object, Object, Object> {
    public final Function2 transform;
    public final Continuation completion;

    public Interception(Function2 transform, Continuation completion) {
        this.transform = transform;
        this.completion = completion;
    }

    @Override
    public Object invoke(Object data, Object continuation) {
        return transform.invoke(data, continuation);
    }
}
