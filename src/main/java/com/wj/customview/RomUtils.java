/*
 * Makes a single static check on Build.MANUFACTURER. Every maker except the one matched falls into
 * OTHER.
 */
package com.wj.customview;

import android.os.Build;

/**
 * Tells which vendor system (ROM) the device runs, from the device maker.
 */
public class RomUtils {

    public enum RomType {
        XIAOMI,
        OTHER
    }

    public static RomType getRomType() {
        String manufacturer = Build.MANUFACTURER;
        // Lowercasing makes the match ignore case. The null check sends a missing maker to OTHER.
        if (manufacturer != null && manufacturer.toLowerCase().contains("xiaomi")) {
            return RomType.XIAOMI;
        }
        return RomType.OTHER;
    }
}
