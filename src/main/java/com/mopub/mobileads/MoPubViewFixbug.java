/*
 * A MoPubView that drops IllegalStateException from addView and computes its own ad size in
 * pixels. resolveAdSize starts from the view's current size. It takes the parent's width or height
 * when the layout params give a negative (match or wrap) dimension. It converts fixed ad heights
 * from dp, and falls back to a 300 dp width for HEIGHT_250 when the width is still zero.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MoPubViewFixbug extends MoPubView {
    public MoPubViewFixbug(Context context) {
        super(context);
    }

    public MoPubViewFixbug(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams layoutParams) {
        // When IllegalStateException is thrown, the child is not added and no error reaches the
        // caller.
        try {
            super.addView(view, layoutParams);
        } catch (IllegalStateException e) {
            // ignored
        }
    }

    @Override
    public Point resolveAdSize() {
        Point point = new Point(getWidth(), getHeight());
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (!(getParent() == null || layoutParams == null || layoutParams.width >= 0)) {
            point.x = ((View) getParent()).getWidth();
        }
        if (getAdSize() != MoPubView.MoPubAdSize.MATCH_VIEW) {
            // The ad size is converted from dp to pixels. For example, toInt() of 50 at density
            // 2.0 gives 100.5, which truncates to 100; the +0.5 rounds to the nearest pixel.
            point.y = (int) ((getAdSize().toInt() * getContext().getResources().getDisplayMetrics().density) + 0.5f);
        } else if (!(getParent() == null || layoutParams == null || layoutParams.height >= 0)) {
            point.y = ((View) getParent()).getHeight();
        }
        if (point.x == 0 && getAdSize() == MoPubView.MoPubAdSize.HEIGHT_250) {
            // At density 3.0 this gives 900.5, so the width becomes 900 pixels.
            point.x = (int) ((getContext().getResources().getDisplayMetrics().density * 300.0f) + 0.5f);
        }
        return point;
    }
}
