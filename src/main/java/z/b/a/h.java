package z.b.a;

import android.content.Context;
import android.content.res.Resources;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

/**
 * Prefers the weakly held context, which may have been collected, and otherwise falls back to the
 * context held here. A missing resource is returned inside the result rather than thrown.
 */
public class h implements Callable {
  public final WeakReference d;
  // Used when the referenced context is no longer available.
  public final Context e_2;
  public final int f;
  
  public h(WeakReference reference, Context context, int resId) {
    d = reference;
    e_2 = context;
    f = resId;
  }
  
  @Override public Object call() {
    Context context = (Context) d.get();
    if (context == null) {
      context = e_2;
    }
    int resId = this.f;
    String cacheKey = e.f(context, resId);
    p<d> result;
    try {
      result = e.b(context.getResources().openRawResource(resId), cacheKey);
    } catch (Resources.NotFoundException exception) {
      result = new p<>(exception);
    }
    return result;
  }
}
