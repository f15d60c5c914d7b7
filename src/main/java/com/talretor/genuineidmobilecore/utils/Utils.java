package com.talretor.genuineidmobilecore.utils;

import android.os.Build;

public class Utils {

    /**
     * Manufacturer and model, e.g. "LGE Nexus 5X".
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
