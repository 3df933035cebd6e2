package z.b.a;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public interface b {
  /**
   * Returns a bitmap for the given asset, or null when none is provided.
   */
  @Nullable Bitmap a(k asset);
}
