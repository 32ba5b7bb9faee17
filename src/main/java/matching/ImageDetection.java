package matching;

import java.util.ArrayList;

import attachments.Attachment;
import errors.FaceApiException;

/**
 * The faces the server found in one image of a match request, or the error it gave that image.
 */
public final class ImageDetection {
    public final int imageIndex;
    public final Attachment attachment;
    public final ArrayList<FaceDetection> faces = new ArrayList<>();
    public FaceApiException error;

    public ImageDetection(int imageIndex, Attachment attachment) {
        this.imageIndex = imageIndex;
        this.attachment = attachment;
    }
}
