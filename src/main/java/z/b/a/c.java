package z.b.a;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class c {
  
  public static int a;
  
  /**
   * Ignores the section, decrements the counter while it is positive, and always returns 0.
   */
  public static float a(String section) {
    int count = c.a;
    if (count > 0) {
      count--;
      c.a = count;
    }
    return 0.0F;
  }
}
