package matching;

import java.util.ArrayList;

import errors.FaceApiException;

/**
 * What a match request hands its callback: the detections and comparisons the server sent, and
 * the error, if any. A request that could not be built has only the error.
 */
public final class MatchResponse {
    public final ArrayList<ImageDetection> detections;
    public final ArrayList<FaceComparison> comparisons;
    public FaceApiException error;

    public MatchResponse() {
        this(new ArrayList<>(), new ArrayList<>(), null);
    }

    public MatchResponse(ArrayList<ImageDetection> detections, ArrayList<FaceComparison> comparisons, FaceApiException error) {
        this.detections = detections;
        this.comparisons = comparisons;
        this.error = error;
    }
}
