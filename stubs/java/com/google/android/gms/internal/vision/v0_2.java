/** Stand-in for vision's shaded protobuf InvalidProtocolBufferException (obfuscated as internal.vision.v0_2). */
package com.google.android.gms.internal.vision;

import java.io.IOException;

public class v0_2 extends IOException {
    public v0_2(String message) {
        super(message);
    }
}
