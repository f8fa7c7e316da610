// Stand-in for the Tap ad kit (ad service): the shake icon drawn in a button's text.
package com.tapsdk.tapad.internal.animation;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class ShakeDrawableSpan extends ImageSpan {
    public ShakeDrawableSpan(Drawable drawable, int verticalAlignment, int marginRight) {
        super(drawable, verticalAlignment);
    }
}
