/*
 * Reacts to LiveData emissions for the quote pager screen, with one instance per observed stream:
 * the int kind picks the branch, and target holds the QuoteViewPagerFragment that each branch
 * casts back and drives. Kind 0 switches between the premium and discount buttons and runs the
 * discount countdown, kind 1 opens the premium page and records the pop-up in AppPrefs, kind 2
 * reloads the pager items, and kind 3 fades the four toolbar icons in or out. Every branch expects
 * a non-null Boolean, and all but kind 2 reach views through requireView, so they need the
 * fragment to have a view when the value arrives.
 */
package app.quote.observer;

import android.animation.ObjectAnimator;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.core.os.BundleKt;
import androidx.lifecycle.Observer;

import com.google.android.material.card.MaterialCardView;

import app.config.AppPrefs;
import app.ui.ext.ViewExtKt;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import motivation.daily.quotes.R;
import motivation.daily.quotes.ui.quote.QuoteViewPagerFragment;

public final class QuoteViewObserver implements Observer {
    /**
     * Selects the branch in onChanged; any value other than 0 to 3 makes onChanged throw a
     * NullPointerException.
     */
    public final int kind;
    /**
     * Held as Object and cast to QuoteViewPagerFragment inside each branch, so a target of another
     * type fails with ClassCastException on the first emission.
     */
    public final Object target;

    @Override
    public final void onChanged(Object value) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind == 1) {
                Boolean show = (Boolean) value;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(show, "it");
                // Only true opens the premium page; a false emission is ignored.
                if (show.booleanValue()) {
                    QuoteViewPagerFragment fragment = (QuoteViewPagerFragment) this.target;
                    // Comparing with false through areEqual means a null premium flag also skips
                    // the page, so only a known non-premium state navigates.
                    if (kotlin.jvm.internal.Intrinsics.areEqual(fragment.getPremiumViewModel().getPremiumFlag().getValue(), false)) {
                        ViewExtKt.navigateSafe(fragment, R.id.navigation_premium, BundleKt.bundleOf(new kotlin.Pair<>("key_from", "second_open")), null, null);
                        fragment.getPremiumViewModel().getMutableLoadingFlag().setValue(Boolean.FALSE);
                        AppPrefs appPrefs = AppPrefs.INSTANCE;
                        // Read-modify-write of the pop-up counter: a stored 2 becomes 3, and a
                        // missing key counts from 0 to 1.
                        appPrefs.setInt("show_pop_iap_count", appPrefs.getInt2("show_pop_iap_count", 0) + 1);
                        // Stamps the wall-clock time of this pop-up next to the counter.
                        appPrefs.setLong("last_pop_iap_time", System.currentTimeMillis());
                    }
                }
            } else if (kind == 2) {
                Boolean changed = (Boolean) value;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(changed, "it");
                if (changed.booleanValue()) {
                    QuoteViewPagerFragment fragment = (QuoteViewPagerFragment) this.target;
                    // The reload runs only on true, so a false emission leaves the current items
                    // in place.
                    fragment.getViewPagerModel().loadItems();
                }
            } else if (kind == 3) {
                Boolean isShow = (Boolean) value;
                QuoteViewPagerFragment fragment = (QuoteViewPagerFragment) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(isShow, "isShow");
                boolean booleanValue = isShow.booleanValue();
                // requireView throws IllegalStateException if the fragment has no view at this
                // moment, and the four icons are looked up again on each emission.
                ArrayList views = kotlin.collections.CollectionsKt.arrayListOf(new ImageView[]{fragment.requireView().findViewById(R.id.iv_settings), fragment.requireView().findViewById(R.id.iv_pallete), fragment.requireView().findViewById(R.id.iv_category), fragment.requireView().findViewById(R.id.search)});
                ObjectAnimator objectAnimator = new ObjectAnimator();
                objectAnimator.setDuration(100);
                objectAnimator.setStartDelay(0);
                // The animated value runs from 0 to 1 when showing and from 1 to 0 when hiding,
                // over 100 ms at a linear rate with no delay.
                if (booleanValue) {
                    objectAnimator.setFloatValues(0.0f, 1.0f);
                    objectAnimator.setInterpolator(new LinearInterpolator());
                } else {
                    objectAnimator.setFloatValues(1.0f, 0.0f);
                    objectAnimator.setInterpolator(new LinearInterpolator());
                }
                // The listener gets the fragment and the icon list and is called on each animation
                // frame with the current value.
                objectAnimator.addUpdateListener(new PagerFadeListener(fragment, views));
                objectAnimator.start();
            } else {
                throw null;
            }
        } else {
            Boolean discount = (Boolean) value;
            QuoteViewPagerFragment fragment = (QuoteViewPagerFragment) this.target;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(discount, "it");
            boolean booleanValue = discount.booleanValue();
            Objects.requireNonNull(fragment);
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            // The premium_user preference wins over the emitted value: a premium user sees neither
            // button, whatever the discount flag says.
            if (appPrefs.getBoolean2("premium_user", false)) {
                CountDownTimer countDownTimer = fragment.getCountDownTimer();
                if (countDownTimer != null) {
                    // Cancelling first stops a running discount countdown, since its button is
                    // being hidden.
                    countDownTimer.cancel();
                }
                MaterialCardView premiumButton = fragment.requireView().findViewById(R.id.premium_btn);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(premiumButton, "premium_btn");
                // INVISIBLE keeps the button's layout space.
                premiumButton.setVisibility(View.INVISIBLE);
                MaterialCardView discountButton = fragment.requireView().findViewById(R.id.discount_btn);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(discountButton, "discount_btn");
                discountButton.setVisibility(View.INVISIBLE);
            } else if (!booleanValue) {
                CountDownTimer countDownTimer = fragment.getCountDownTimer();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                MaterialCardView premiumButton = fragment.requireView().findViewById(R.id.premium_btn);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(premiumButton, "premium_btn");
                premiumButton.setVisibility(View.VISIBLE);
                MaterialCardView discountButton = fragment.requireView().findViewById(R.id.discount_btn);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(discountButton, "discount_btn");
                discountButton.setVisibility(View.INVISIBLE);
            } else {
                MaterialCardView premiumButton = fragment.requireView().findViewById(R.id.premium_btn);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(premiumButton, "premium_btn");
                premiumButton.setVisibility(View.INVISIBLE);
                MaterialCardView discountButton = fragment.requireView().findViewById(R.id.discount_btn);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(discountButton, "discount_btn");
                discountButton.setVisibility(View.VISIBLE);
                // The discount is offered for one day from the stored start time.
                long millis = TimeUnit.DAYS.toMillis(1) - (System.currentTimeMillis() - appPrefs.getLastDiscountPageTime());
                // Worked example: if the stored discount time is 3 hours ago, millis is 86,400,000
                // − 10,800,000 = 75,600,000 ms, that is 21 hours; after more than a day it turns
                // negative and is passed on unchanged.
                CountDownTimer countDownTimer = fragment.getCountDownTimer();
                if (countDownTimer != null) {
                    // The old timer is cancelled before the new one replaces it, so it does not
                    // keep running beside the new countdown.
                    countDownTimer.cancel();
                }
                // The timer ticks every 1000 ms with millis passed twice, and start is called only
                // after the fragment holds the new timer.
                fragment.setCountDownTimer(new DiscountCountdownTimer(fragment, millis, millis, 1000));
                fragment.getCountDownTimer().start();
            }
        }
    }

    public QuoteViewObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
