/*
 * Builds a static lookup table whose length is that of the array s_2.b(21) returns, and fills
 * indexes 2 through 20 with the values 1 through 19, one store per try block.
 */
package app.image;

import androidx.datastore.preferences.protobuf.s_2;

public final class OrdinalMapping {
    /**
     * Indexes 0 and 1, and any index past 20, keep the int default 0.
     */
    public static final int[] ordinalMap;

    static {
        // The stores below need this length to be at least 21, because index 20 is the highest one
        // written.
        ordinalMap = new int[s_2.b(21).length];

        try {
            // Each entry i from 2 to 20 holds i minus 1: index 2 holds 1, index 11 holds 10 and
            // index 20 holds 19.
            ordinalMap[2] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[3] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[4] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[5] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[6] = 5;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[7] = 6;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[8] = 7;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[9] = 8;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[10] = 9;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[11] = 10;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[12] = 11;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[13] = 12;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[14] = 13;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[15] = 14;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[16] = 15;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[17] = 16;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[18] = 17;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[19] = 18;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[20] = 19;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
