// Stand-in for Facebook Audience Network com.facebook.ads.MediaView, the media area of a Facebook
// native ad layout (no Facebook ad is served here; the view stays empty).
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
