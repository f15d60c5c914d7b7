package com.talretor.genuineidmobilecore.utils;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Test host: Robolectric lists the asset root as the path of every file in it, where a device
 * lists the top-level names; this gives the device's answer. Set in robolectric.properties.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAssetRoot extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager10.nativeList(ptr, path);
        if (!path.isEmpty()) {
            return names;
        }
        LinkedHashSet<String> top = new LinkedHashSet<String>();
        for (String name : names) {
            top.add(name.split("/")[0]);
        }
        return top.toArray(new String[0]);
    }
}
