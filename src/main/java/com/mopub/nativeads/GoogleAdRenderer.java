/*
 * Renders a unified native ad into a layout described by a GoogleMediaViewBinder. createAdView
 * inflates the binder's layout, and its root must be a UnifiedNativeAdView because renderAdView
 * casts it. On first render of a view, renderAdView builds a ViewHolder of its child views and
 * caches it by view. It then fills in text and rating, registers each present asset view with the
 * UnifiedNativeAdView, and finally attaches the source ad.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.formats.AdChoicesView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;

import java.util.HashMap;
import java.util.WeakHashMap;

public class GoogleAdRenderer implements MoPubAdRenderer<GoogleNative.GoogleNativeAd> {
    /** The local extra (set by AdViewModel) with the AdChoices placement; the server extra is GoogleNative.ADCHOICE_PLACEMENT_KEY. */
    public static final String LOCAL_ADCHOICES_PLACEMENT = "ad_choices_placement";
    /**
     * These are keys into the binder's extras map whose values are view ids; renderAdView reads
     * only the star-rating and advertiser keys.
     */
    public static final String VIEW_BINDER_KEY_ADVERTISER = "key_advertiser";
    public static final String VIEW_BINDER_KEY_PRICE = "key_price";
    public static final String VIEW_BINDER_KEY_STAR_RATING = "key_star_rating";
    public static final String VIEW_BINDER_KEY_STORE = "key_store";
    @NonNull
    public final GoogleMediaViewBinder viewBinder;
    @NonNull
    public final WeakHashMap<View, ViewHolder> viewHolders;

    /**
     * Caches one ad view's child views so the findViewById lookups run only the first time that
     * view is rendered. Every field except mainView may be null when the layout has no matching
     * view.
     */
    public static class ViewHolder {
        @Nullable
        public RelativeLayout adChoicesRelativeLayout;
        @Nullable
        public TextView callToActionView;
        @Nullable
        public ImageView iconImageView;
        @NonNull
        public UnifiedNativeAdView mainView;
        @Nullable
        public MediaView mediaView;
        @Nullable
        public RatingBar ratingBar;
        @Nullable
        public TextView socialContext;
        @Nullable
        public TextView textView;
        @Nullable
        public TextView titleView;

        public ViewHolder(@NonNull UnifiedNativeAdView unifiedNativeAdView) {
            this.mainView = unifiedNativeAdView;
        }

        @Nullable
        public RelativeLayout getAdChoicesRelativeLayout() {
            return this.adChoicesRelativeLayout;
        }

        @Nullable
        public TextView getCallToActionView() {
            return this.callToActionView;
        }

        @Nullable
        public ImageView getIconImageView() {
            return this.iconImageView;
        }

        @NonNull
        public UnifiedNativeAdView getMainView() {
            return this.mainView;
        }

        @Nullable
        public MediaView getMediaView() {
            return this.mediaView;
        }

        @Nullable
        public RatingBar getRatingBar() {
            return this.ratingBar;
        }

        @Nullable
        public TextView getSocialContext() {
            return this.socialContext;
        }

        @Nullable
        public TextView getTextView() {
            return this.textView;
        }

        @Nullable
        public TextView getTitleView() {
            return this.titleView;
        }
    }

    @Override
    @NonNull
    public View createAdView(@NonNull Context context, @Nullable ViewGroup viewGroup) {
        // Passing false for attach means the parent only supplies layout params, and the caller
        // must add the returned view itself.
        return LayoutInflater.from(context).inflate(this.viewBinder.layoutId, viewGroup, false);
    }

    public GoogleAdRenderer(@NonNull GoogleMediaViewBinder googleMediaViewBinder) {
        this.viewBinder = googleMediaViewBinder;
        this.viewHolders = new WeakHashMap<>();
    }

    @Override
    public boolean supports(@NonNull BaseNativeAd baseNativeAd) {
        Preconditions.checkNotNull(baseNativeAd);
        return baseNativeAd instanceof GoogleNative.GoogleNativeAd;
    }

    @Override
    public void renderAdView(@NonNull View view, @NonNull GoogleNative.GoogleNativeAd googleNativeAd) {
        // The holder is looked up by view identity, so a recycled view reuses the holder built on
        // its first render.
        ViewHolder viewHolder = this.viewHolders.get(view);
        if (viewHolder == null) {
            // This cast sits outside the try, so a root that is not a UnifiedNativeAdView throws
            // ClassCastException out of this method.
            viewHolder = new ViewHolder((UnifiedNativeAdView) view);
            // A ClassCastException from a child of the wrong type stops the remaining lookups and
            // leaves those fields null, but the partial holder is still cached below.
            try {
                viewHolder.titleView = view.findViewById(viewBinder.titleId);
                viewHolder.textView = view.findViewById(viewBinder.textId);
                viewHolder.callToActionView = view.findViewById(viewBinder.callToActionId);
                viewHolder.mediaView = view.findViewById(viewBinder.mediaViewId);
                viewHolder.iconImageView = view.findViewById(viewBinder.iconImageId);
                viewHolder.adChoicesRelativeLayout = view.findViewById(viewBinder.adChoicesRelativeLayoutId);
                // The rating bar and advertiser view are optional and are looked up only when the
                // binder's extras contain their keys.
                if (viewBinder.extras.get(VIEW_BINDER_KEY_STAR_RATING) != null) {
                    viewHolder.ratingBar = view.findViewById(viewBinder.extras.get(VIEW_BINDER_KEY_STAR_RATING));
                }
                if (viewBinder.extras.get(VIEW_BINDER_KEY_ADVERTISER) != null) {
                    viewHolder.socialContext = view.findViewById(viewBinder.extras.get(VIEW_BINDER_KEY_ADVERTISER));
                }
            } catch (ClassCastException e) {
                MoPubLog.w("Could not cast from id in ViewBinder to expected View type", e);
            }
            this.viewHolders.put(view, viewHolder);
        }
        NativeRendererHelper.addTextView(viewHolder.getTitleView(), googleNativeAd.getTitle());
        NativeRendererHelper.addTextView(viewHolder.getTextView(), googleNativeAd.getText());
        NativeRendererHelper.addTextView(viewHolder.getCallToActionView(), googleNativeAd.getCallToAction());
        NativeRendererHelper.addTextView(viewHolder.getSocialContext(), googleNativeAd.getAdvertiser());
        RatingBar ratingBar = viewHolder.getRatingBar();
        // The rating is set only when both the bar and a rating value exist.
        if (!(ratingBar == null || googleNativeAd.getStarRating() == null)) {
            ratingBar.setRating(googleNativeAd.getStarRating().floatValue());
        }
        // Passes a copy of the ad's extras rather than the ad's own map.
        NativeRendererHelper.updateExtras(viewHolder.getMainView(), this.viewBinder.extras, new HashMap<>(googleNativeAd.extras));
        UnifiedNativeAdView mainView = viewHolder.getMainView();
        if (viewHolder.getMediaView() != null) {
            mainView.setMediaView(viewHolder.getMediaView());
            viewHolder.getMediaView().setVisibility(View.VISIBLE);
        }
        // Each asset below follows the same pattern. With content, the view is registered on
        // mainView and shown; without content, it is hidden only if currently visible. Title, body
        // and call to action become INVISIBLE and keep their space, while icon, rating and
        // advertiser become GONE.
        if (viewHolder.getTitleView() != null) {
            if (!TextUtils.isEmpty(googleNativeAd.getTitle())) {
                mainView.setHeadlineView(viewHolder.getTitleView());
                viewHolder.getTitleView().setVisibility(View.VISIBLE);
            } else if (viewHolder.getTitleView().getVisibility() == View.VISIBLE) {
                viewHolder.getTitleView().setVisibility(View.INVISIBLE);
            }
        }
        if (viewHolder.getTextView() != null) {
            if (!TextUtils.isEmpty(googleNativeAd.getText())) {
                mainView.setBodyView(viewHolder.getTextView());
                viewHolder.getTextView().setVisibility(View.VISIBLE);
            } else if (viewHolder.getTextView().getVisibility() == View.VISIBLE) {
                viewHolder.getTextView().setVisibility(View.INVISIBLE);
            }
        }
        if (viewHolder.getCallToActionView() != null) {
            if (!TextUtils.isEmpty(googleNativeAd.getCallToAction())) {
                mainView.setCallToActionView(viewHolder.getCallToActionView());
                viewHolder.getCallToActionView().setVisibility(View.VISIBLE);
            } else if (viewHolder.getCallToActionView().getVisibility() == View.VISIBLE) {
                viewHolder.getCallToActionView().setVisibility(View.INVISIBLE);
            }
        }
        if (viewHolder.getIconImageView() != null) {
            if (googleNativeAd.getIconImage() != null) {
                mainView.setIconView(viewHolder.getIconImageView());
                viewHolder.getIconImageView().setImageDrawable(googleNativeAd.getIconImage().getDrawable());
                viewHolder.getIconImageView().setVisibility(View.VISIBLE);
            } else if (viewHolder.getIconImageView().getVisibility() == View.VISIBLE) {
                viewHolder.getIconImageView().setVisibility(View.GONE);
            }
        }
        if (viewHolder.getRatingBar() != null) {
            // A rating of zero or below counts as missing: 0.0 hides the bar, while 4.5 registers
            // and shows it.
            if (googleNativeAd.getStarRating() == null || googleNativeAd.getStarRating().doubleValue() <= 0.0d) {
                if (viewHolder.getRatingBar().getVisibility() == View.VISIBLE) {
                    viewHolder.getRatingBar().setVisibility(View.GONE);
                }
            } else {
                mainView.setStarRatingView(viewHolder.getRatingBar());
                viewHolder.getRatingBar().setVisibility(View.VISIBLE);
            }
        }
        if (viewHolder.getSocialContext() != null) {
            if (!TextUtils.isEmpty(googleNativeAd.getAdvertiser())) {
                mainView.setAdvertiserView(viewHolder.getSocialContext());
                viewHolder.getSocialContext().setVisibility(View.VISIBLE);
            } else if (viewHolder.getSocialContext().getVisibility() == View.VISIBLE) {
                viewHolder.getSocialContext().setVisibility(View.GONE);
            }
        }
        RelativeLayout adChoicesRelativeLayout = viewHolder.getAdChoicesRelativeLayout();
        if (adChoicesRelativeLayout != null) {
            // A new AdChoicesView replaces whatever the container held, so re-rendering a recycled
            // view leaves a single icon.
            AdChoicesView adChoicesView = new AdChoicesView(mainView.getContext());
            adChoicesRelativeLayout.removeAllViews();
            adChoicesRelativeLayout.addView(adChoicesView);
            mainView.setAdChoicesView(adChoicesView);
        }
        if (viewHolder.getMainView() != null) {
            viewHolder.getMainView().setVisibility(View.VISIBLE);
        }
        // This runs last, so every asset view registered above is already set on mainView when the
        // ad is attached.
        mainView.setNativeAd(googleNativeAd.sourceAd);
    }
}
