package result;

import image.BitmapHolder;

import model.CaptureError;

/** What the face capture screen hands its caller: the captured image, or the error that ended it. */
public final class Result {
    public BitmapHolder image;
    public CaptureError error;
}
