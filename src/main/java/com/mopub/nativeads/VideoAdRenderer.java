package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.mopub.common.Preconditions;

import java.util.WeakHashMap;

/**
 * Renders a VideoNativeAd by placing its bannerView inside the container whose id is viewBinder.mainImageId.
 */
public class VideoAdRenderer implements MoPubAdRenderer<VideoNative.VideoNativeAd> {

    @NonNull
    public final ViewBinder viewBinder;
    @NonNull
    public final WeakHashMap<View, ViewHolder> viewHolders;

    /**
     * @param viewBinder An instance containing {@link View} IDs used by this adapter's Video Ad View.
     */
    public VideoAdRenderer(@NonNull final ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
        this.viewHolders = new WeakHashMap<>();
    }

    @Override
    @NonNull
    public View createAdView(@NonNull final Context context, final ViewGroup parent) {
        // Not attached to parent; the caller decides where the view goes.
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    @Override
    public boolean supports(@NonNull final BaseNativeAd nativeAd) {
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof VideoNative.VideoNativeAd;
    }

    @Override
    public void renderAdView(@NonNull final View view, @NonNull final VideoNative.VideoNativeAd videoNativeAd) {

        ViewHolder viewHolder = viewHolders.get(view);
        if (viewHolder == null) {
            ViewGroup adContainer = view.findViewById(viewBinder.mainImageId);
            viewHolder = new ViewHolder(view, adContainer);
            viewHolders.put(view, viewHolder);
        }

        ViewGroup adContainer = viewHolder.getAdContainer();
        // Clearing first keeps only the current bannerView in a reused container. The bannerView
        // also leaves the container of an earlier ad view it was rendered into, as addView throws
        // while it has another parent.
        adContainer.removeAllViews();
        if (videoNativeAd.bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoNativeAd.bannerView.getParent()).removeView(videoNativeAd.bannerView);
        }
        adContainer.addView(videoNativeAd.bannerView);
        adContainer.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
    }

    public static class ViewHolder {

        @NonNull
        public final View mainView;
        @NonNull
        public final ViewGroup adContainer;

        public ViewHolder(@NonNull final View mainView, @NonNull final ViewGroup adContainer) {
            this.mainView = mainView;
            this.adContainer = adContainer;
        }

        @NonNull
        public ViewGroup getAdContainer() {
            return adContainer;
        }

        @NonNull
        public View getMainView() {
            return mainView;
        }
    }
}
