package com.chad.library.adapter.base.listener;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Stands in for BaseRecyclerViewAdapterHelper 3.x (not served): its item click listener, which
 * BaseQuickAdapter.setOnItemClickListener takes.
 */
public interface OnItemClickListener {
    /**
     * Receives the adapter, the view and its position. Neither the adapter nor the view may be
     * null.
     */
    void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position);

}
