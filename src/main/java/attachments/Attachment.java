package attachments;

import android.graphics.Bitmap;

/**
 * One image handed to a match request.
 */
public final class Attachment {
    /** Kind of image, 1..5; types 1 and 2 take the metadata's ageAtIssue as their age. */
    public final int type;
    public final Bitmap bitmap;
    /** Whether the server reports every face in the image, not just one. */
    public final boolean detectAll;

    public Attachment(int type, Bitmap bitmap, boolean detectAll) {
        this.type = type;
        this.bitmap = bitmap;
        this.detectAll = detectAll;
    }
}
