package request;

import java.util.ArrayList;

import org.json.JSONObject;

import attachments.Attachment;

/**
 * The images of a match request; their positions in attachments are the image indexes of the
 * response.
 */
public final class ImageList {
    /** May hold nulls, which are not sent. */
    public final ArrayList<Attachment> attachments;
    /** Optional; sent whole, and its age or ageAtIssue is sent with each image. */
    public final JSONObject metadata;
    /** Whether the server returns a thumbnail of each face. */
    public final boolean thumbnails;

    public ImageList(ArrayList<Attachment> attachments, JSONObject metadata, boolean thumbnails) {
        this.attachments = attachments;
        this.metadata = metadata;
        this.thumbnails = thumbnails;
    }
}
