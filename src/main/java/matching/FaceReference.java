package matching;

import attachments.Attachment;

/**
 * One side of a comparison: a face within an image of the request.
 */
public final class FaceReference {
    public final int imageIndex;
    public final Attachment attachment;
    public final Integer faceIndex;
    /** Null when the response holds no detection for this face. */
    public final FaceDetection face;

    public FaceReference(int imageIndex, Attachment attachment, Integer faceIndex, FaceDetection face) {
        this.imageIndex = imageIndex;
        this.attachment = attachment;
        this.faceIndex = faceIndex;
        this.face = face;
    }
}
