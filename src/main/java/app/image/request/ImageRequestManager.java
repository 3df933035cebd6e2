package app.image.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import java.io.File;

import z.e.a.i;
import z.e.a.o.h;
import z.e.a.o.m;
import z.e.a.r.g;

/**
 * Request manager that hands out {@link ImageRequestBuilder} instances and wraps request
 * options in {@link ImageRequestOptions}.
 */
public class ImageRequestManager extends i {

  public ImageRequestManager(@NonNull z.e.a.c glide, @NonNull h lifecycle,
                     @NonNull m requestManagerTreeNode,
                     @NonNull Context context) {
    super(glide, lifecycle, requestManagerTreeNode, context);
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.h d(@NonNull Class resourceClass) {
    // Every builder this manager hands out is an ImageRequestBuilder, so callers may cast d's
    // result to it.
    return new ImageRequestBuilder<>(d, this, resourceClass, e);
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.h f() {
    return (ImageRequestBuilder) d(Bitmap.class).F_2(i.o);
  }

  /**
   * Options that are not already ImageRequestOptions are merged into a new instance, so the stored
   * options always have that type.
   */
  @Override
  public void n(@NonNull g requestOptions) {
    if (requestOptions instanceof ImageRequestOptions) {
      super.n(requestOptions);
    } else {
      super.n(new ImageRequestOptions().applyRequestOptions(requestOptions));
    }
  }

  @CheckResult
  @NonNull
  public z.e.a.h asDrawable() {
    return (ImageRequestBuilder) d(Drawable.class);
  }

  @CheckResult
  @NonNull
  public ImageRequestBuilder<File> asFile() {
    z.e.a.h builder = d(File.class);
    // the shared options are created once and reused
    if (g.D == null) {
      g.D = new g().A(true).c();
    }
    // Every File builder gets the same shared options instance.
    return (ImageRequestBuilder) builder.F_2(g.D);
  }

}
