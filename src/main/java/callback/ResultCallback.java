package callback;

/** Receives what a screen or request of the SDK ends with: a result.Result, an ImageRequest or a MatchResponse. */
public interface ResultCallback {
    void onResult(Object result);
}
