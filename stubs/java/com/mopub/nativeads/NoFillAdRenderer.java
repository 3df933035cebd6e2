// Stand-in base for the MoPub renderers of networks not served here (the waterfall names only the
// app's custom events): inflates the binder's layout and supports no ad.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class NoFillAdRenderer implements MoPubAdRenderer<BaseNativeAd> {
    private final int layoutId;

    protected NoFillAdRenderer(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, BaseNativeAd ad) {
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        return false;
    }
}
