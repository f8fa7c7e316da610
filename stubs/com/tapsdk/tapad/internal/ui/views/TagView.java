// Stand-in for the Tap ad kit (ad service): a row of tag labels, as many as fit the width.
package com.tapsdk.tapad.internal.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class TagView extends LinearLayout {
    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTags(List<String> tags, int textSizeSp, int heightDp, int maxWidthPx) {
        removeAllViews();
        if (tags == null) {
            return;
        }
        int used = 0;
        for (String tag : tags) {
            TextView label = new TextView(getContext());
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            label.setText(tag);
            label.setPadding(8, 0, 8, 0);
            label.measure(0, 0);
            used += label.getMeasuredWidth();
            if (used > maxWidthPx) {
                return;
            }
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, getResources().getDisplayMetrics())));
        }
    }
}
