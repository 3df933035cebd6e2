package z.b.a;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

/**
 * Loads from an asset file, and names ending in ".zip" are read as a zip stream. An IOException is
 * returned inside the result rather than thrown.
 */
public class g implements Callable {
  public final Context d;
  public final String e_2;
  public final String f;
  
  public g(Context context, String fileName, String cacheKey) {
    d = context;
    e_2 = fileName;
    f = cacheKey;
  }
  
  @Override public Object call() {
    Context context = this.d;
    String fileName = this.e_2;
    String cacheKey = this.f;
    p<d> result;
    try {
      result = fileName.endsWith(".zip") ? e.d(new ZipInputStream(context.getAssets().open(fileName)), cacheKey)
        : e.b(context.getAssets().open(fileName), cacheKey);
    } catch (IOException exception) {
      result = new p<>(exception);
    }
    return result;
  }
}
