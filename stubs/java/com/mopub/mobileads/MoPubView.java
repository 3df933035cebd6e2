// Stand-in for MoPub SDK com.mopub.mobileads.MoPubView: a banner view whose load fills it with a
// plain placeholder naming the ad unit, sized by resolveAdSize(), and reports to its listener.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout {
    public enum MoPubAdSize {
        MATCH_VIEW(-1), HEIGHT_250(250);

        private final int size;

        MoPubAdSize(int size) {
            this.size = size;
        }

        public int toInt() {
            return size;
        }
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private MoPubAdSize adSize = MoPubAdSize.MATCH_VIEW;
    private String adUnitId;
    private String keywords;
    private boolean destroyed;
    private BannerAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(MoPubAdSize size) {
        adSize = size;
    }

    public MoPubAdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /** No timed refresh here: a banner reloads only on loadAd() or forceRefresh(). */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    /**
     * This stub ignores adSize, unlike MoPub, which derives the ad height from it; it returns the
     * view's current size, which is 0 by 0 before layout, so loadAd() then falls back to
     * MATCH_PARENT on both axes.
     */
    public Point resolveAdSize() {
        return new Point(getWidth(), getHeight());
    }

    /**
     * Keywords set with setKeywords() are never read here, unlike MoPub, which sends them with the
     * ad request.
     */
    public void loadAd() {
        handler.post(() -> {
            if (destroyed || listener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onBannerFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                return;
            }
            Point size = resolveAdSize();
            TextView ad = new TextView(getContext());
            ad.setText("Ad " + adUnitId);
            ad.setGravity(Gravity.CENTER);
            ad.setBackgroundColor(Color.LTGRAY);
            ad.setOnClickListener(v -> {
                if (listener != null) listener.onBannerClicked(this);
            });
            removeAllViews();
            addView(ad, new LayoutParams(size.x > 0 ? size.x : LayoutParams.MATCH_PARENT, size.y > 0 ? size.y : LayoutParams.MATCH_PARENT));
            listener.onBannerLoaded(this);
        });
    }

    public void forceRefresh() {
        loadAd();
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
