// Stand-in for MoPub SDK com.mopub.nativeads.MediaLayout, the video area of a MoPub video native ad
// layout (no MoPub video ad is served here; the view stays empty).
package com.mopub.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaLayout extends FrameLayout {
    public MediaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
