package com.chad.library.adapter.base.listener;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Stands in for BaseRecyclerViewAdapterHelper 3.x (not served): its item child click listener, which
 * BaseQuickAdapter.setOnItemChildClickListener takes (taps on the views registered with addChildClickViewIds).
 */
public interface OnItemChildClickListener {

    /**
     * Receives the adapter, the view and its position. Neither the adapter nor the view may be
     * null.
     */
    void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position);
}
