package com.talretor.genuineidmobilecore.utils;

import android.content.res.AssetManager;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test host: every read of an asset fails, as when storage fails while a file is being copied. */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowFailingAssetRead extends ShadowAssetRoot {

    @Implementation
    protected static int nativeAssetRead(long ptr, byte[] buffer, int offset, int length) throws IOException {
        throw new IOException("read failed");
    }
}
