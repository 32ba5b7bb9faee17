/*
 * Helpers for reading a file into memory, deleting a folder tree, mapping a server-code kind to a
 * match error code, and finding one detected face by image and face index among a match response's
 * detections.
 */
package util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import app.image.OrdinalMapping;
import errors.ApiErrorCode;
import matching.FaceDetection;
import matching.ImageDetection;

/** File helpers of the SDK. */
public final class ApiUtils {
    private ApiUtils() {
    }

    /** The whole file, or null when it cannot be read. */
    public static byte[] readBytes(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** Deletes the folder and everything in it. */
    public static void deleteDirectory(String path) {
        // listFiles gives null when the path is not a folder or cannot be listed; then only the
        // final delete runs, which removes a plain file at that path.
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Subfolders are emptied first because File.delete does not remove a folder
                    // that still holds entries.
                    deleteDirectory(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        // The results of delete are ignored, so a file that cannot be removed leaves its folder in
        // place without any sign to the caller.
        new File(path).delete();
    }

    /** The match error for a server-code kind 1..21 (runtime.Logger.errorKind). */
    public static ApiErrorCode toErrorCode(int kind) {
        // kind must be at least 1 because kind - 1 indexes the table, and any table value outside
        // 1..19 falls to UNKNOWN_ERROR.
        switch (OrdinalMapping.ordinalMap[kind - 1]) {
            case 1: return ApiErrorCode.SERVER_ERROR_231;
            case 2: return ApiErrorCode.SERVER_ERROR_232;
            case 3: return ApiErrorCode.SERVER_ERROR_246;
            case 4: return ApiErrorCode.SERVER_ERROR_230;
            case 5: return ApiErrorCode.SERVER_ERROR_233;
            case 6: return ApiErrorCode.SERVER_ERROR_234;
            case 7: return ApiErrorCode.SERVER_ERROR_235;
            case 8: return ApiErrorCode.SERVER_ERROR_236;
            case 9: return ApiErrorCode.NO_RESULTS;
            case 10: return ApiErrorCode.SERVER_ERROR_240;
            case 11: return ApiErrorCode.SERVER_ERROR_242;
            case 12: return ApiErrorCode.SERVER_ERROR_243;
            case 13: return ApiErrorCode.SERVER_ERROR_244;
            case 14: return ApiErrorCode.SERVER_ERROR_237;
            case 15: return ApiErrorCode.SERVER_ERROR_238;
            case 16: return ApiErrorCode.SERVER_ERROR_245;
            case 17: return ApiErrorCode.SERVER_ERROR_247;
            case 18: return ApiErrorCode.SERVER_ERROR_248;
            case 19: return ApiErrorCode.SERVER_ERROR_249;
            default: return ApiErrorCode.UNKNOWN_ERROR;
        }
    }

    /** The face faceIndex of the image imageIndex, or null when the detections hold none. */
    public static FaceDetection findFace(ArrayList<ImageDetection> detections, int imageIndex, int faceIndex) {
        // The scan runs in list order and returns the first match. For example, if image 0 holds
        // faces 0 and 1, findFace(detections, 0, 1) returns the second face, and an image that has
        // no detection entry gives null.
        for (ImageDetection detection : detections) {
            if (detection.imageIndex == imageIndex) {
                for (FaceDetection face : detection.faces) {
                    if (face.faceIndex == faceIndex) {
                        return face;
                    }
                }
            }
        }
        return null;
    }
}
