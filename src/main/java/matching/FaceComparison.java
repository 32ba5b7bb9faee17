package matching;

import errors.FaceApiException;

/**
 * The server's comparison of two faces in different images.
 */
public final class FaceComparison {
    public final FaceReference first;
    public final FaceReference second;
    public final FaceApiException error;
    /** Null when the server sent none, as for score. */
    public final Float similarity;
    public final Float score;

    public FaceComparison(FaceReference first, FaceReference second, FaceApiException error, Float similarity, Float score) {
        this.first = first;
        this.second = second;
        this.error = error;
        this.similarity = similarity;
        this.score = score;
    }
}
