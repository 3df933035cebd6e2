/*
 * Maps two Boolean LiveData streams of the search dialog onto its MultiStateView: kind 0 switches
 * to LOADING when loading turns true, and kind 1 switches between EMPTY and CONTENT. A false
 * loading value changes nothing, so leaving the loading state depends on the kind 1 stream
 * emitting afterwards.
 */
package app.search;

import androidx.lifecycle.Observer;

import com.kennyc.view.MultiStateView;

import motivation.daily.quotes.R;
import motivation.daily.quotes.ui.search.SearchDialogFragment;

public final class SearchStateObserver<T> implements Observer<T> {
    public final int kind;
    public final Object target;

    @Override
    public final void onChanged(Object value) {
        int kind = this.kind;
        if (kind == 0) {
            Boolean loading = (Boolean) value;
            // A null emission throws NullPointerException here, before any view is touched.
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(loading, "loading");
            if (loading.booleanValue()) {
                ((MultiStateView) ((SearchDialogFragment) this.target).requireView().findViewById(R.id.multi_state_view))
                        .setViewState(MultiStateView.ViewState.LOADING);
            }
        } else if (kind == 1) {
            Boolean empty = (Boolean) value;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(empty, "empty");
            if (empty.booleanValue()) {
                ((MultiStateView) ((SearchDialogFragment) this.target).requireView().findViewById(R.id.multi_state_view))
                        .setViewState(MultiStateView.ViewState.EMPTY);
            } else {
                ((MultiStateView) ((SearchDialogFragment) this.target).requireView().findViewById(R.id.multi_state_view))
                        .setViewState(MultiStateView.ViewState.CONTENT);
            }
        } else {
            // Kinds other than 0 and 1 throw NullPointerException on the first emission.
            throw null;
        }
    }

    public SearchStateObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
