package enums;

/** How a face capture can end without an image. */
public enum ErrorType {
    CANCEL
}
