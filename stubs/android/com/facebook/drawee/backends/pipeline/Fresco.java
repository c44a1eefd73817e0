/*
 * Stand-in for Fresco (com.facebook.drawee.backends.pipeline.Fresco). Maven Central serves
 * Fresco, but no release of it runs here: its POMs name their AAR parts without a type, and
 * declared part by part, 0.9.0 needs com.android.internal.util.Predicate (gone from SDK 35),
 * 1.x's SoLoader.init fails under Robolectric (no native library directory), and 2.x needs
 * androidx.core, whose resources clash with the support library's in aapt. The app only calls
 * Fresco.initialize(context) (its images are loaded with Glide and Picasso), so this records that
 * Fresco was initialized; later calls change nothing.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    private static volatile boolean sInitialized;

    private Fresco() {
    }

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        sInitialized = true;
    }
}
