package z.a.a.a.a.g;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * The list adapter's item click listener: BaseQuickAdapter.setOnItemClickListener takes it.
 */
public interface b {
    /**
     * Receives the adapter, the view and its position. Neither the adapter nor the view may be
     * null.
     */
    void a(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position);

}
