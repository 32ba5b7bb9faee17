package model;

import enums.ErrorType;

/** Why a capture ended without an image. */
public final class CaptureError {
    public final ErrorType type;

    public CaptureError(ErrorType type) {
        this.type = type;
    }
}
