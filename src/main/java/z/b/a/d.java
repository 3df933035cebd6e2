package z.b.a;

import android.graphics.Rect;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.collection.LongSparseArray;
import androidx.collection.SparseArrayCompat;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class d {
  
  public Map<String, List<z.b.a.y.l.e>> c_3;
  public Map<String, k> d;
  public Map<String, z.b.a.y.c> e;
  public List<z.b.a.y.h> f;
  public SparseArrayCompat<z.b.a.y.d> g;
  public LongSparseArray<z.b.a.y.l.e> h;
  public List<z.b.a.y.l.e> i;
  public Rect j;
  public float k;
  public float l;
  public float m;
  public boolean n;
  public final s a = new s();
  public final HashSet<String> b = new HashSet<>();
  public int o = 0;
  
  /**
   * Each warning is logged and also stored in a set, so a repeated identical warning is kept only
   * once.
   */
  @RestrictTo(RestrictTo.Scope.LIBRARY) public void a(String warning) {
    z.b.a.b0.c.b(warning);
    b.add(warning);
  }
  
  /**
   * Span from c() divided by m, times 1000. For example, k=0, l=60 and m=30 give 2000. The long
   * cast drops any fraction.
   */
  public float b() {
    return (long) (c() / m * 1000.0F);
  }
  
  public float c() {
    return l - k;
  }
  
  /**
   * Case-insensitive match, where a stored name with a trailing "\r" also matches. The first match
   * in list order wins, and null is returned when nothing matches.
   */
  @Nullable public z.b.a.y.h d(String markerName) {
    f.size();
    for (int i = 0; i < f.size(); i++) {
      z.b.a.y.h marker = f.get(i);
      boolean equalsIgnoreCase = marker.a.equalsIgnoreCase(markerName);
      int matches = 1;
      if (!equalsIgnoreCase) {
        // A marker name may also match when it carries a trailing carriage return.
        if (marker.a.endsWith("\r")) {
          String name = marker.a;
          if (!name.substring(0, name.length() - 1).equalsIgnoreCase(markerName)) {
            matches = 0;
          }
        } else {
          matches = 0;
        }
      }
      if (matches != 0) {
        return marker;
      }
    }
    return null;
  }
  
  @RestrictTo(RestrictTo.Scope.LIBRARY) public z.b.a.y.l.e e(long id) {
    // Returns null when no layer has this id.
    return h.get(id);
  }
  
  @Override public String toString() {
    StringBuilder sb = new StringBuilder("LottieComposition:\n");
    for (z.b.a.y.l.e layer : i) {
      sb.append(layer.a("\t"));
    }
    return sb.toString();
  }
  
}
