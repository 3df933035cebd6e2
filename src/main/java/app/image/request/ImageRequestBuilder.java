package app.image.request;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import z.e.a.g;
import z.e.a.h;
import z.e.a.i;
import z.e.a.n.l;
import z.e.a.n.m;
import z.e.a.n.t.k;
import z.e.a.r.f;

/**
 * Request builder whose option methods return this type, so that calls can be chained.
 */
public class ImageRequestBuilder<TranscodeType> extends h<TranscodeType> implements Cloneable {

  public ImageRequestBuilder(@NonNull z.e.a.c glide, @NonNull i requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Each override narrows the superclass result back to this builder; a superclass returning
   * another type makes the cast throw.
   */
  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a A(boolean value) {
    return (ImageRequestBuilder<TranscodeType>) super.A(value);
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a D(boolean value) {
    return (ImageRequestBuilder<TranscodeType>) super.D(value);
  }

  /**
   * A null listener is ignored. The list is created on the first non-null listener, and a listener
   * added twice is kept twice.
   */
  @Override
  @CheckResult
  @NonNull
  public h E(@Nullable f listener) {
    if (listener != null) {
      if (J == null) {
        J = new ArrayList<>();
      }
      J.add(listener);
    }
    return this;
  }

  @Override
  @CheckResult
  @NonNull
  public h F_2(@NonNull z.e.a.r.a requestOptions) {
    return (ImageRequestBuilder<TranscodeType>) super.F_2(
        requestOptions);
  }


  /**
   * Delegates to loadUri so both entry points set the same fields.
   */
  @Override
  @CheckResult
  @NonNull
  public h J(@Nullable Uri uri) {
    loadUri(uri);
    return this;
  }

  /**
   * Sets the same two fields as loadUri, with any model type instead of only a Uri.
   */
  @Override
  @CheckResult
  @NonNull
  public h K(@Nullable Object model) {
    I = model;
    L = true;
    return this;
  }


  @CheckResult
  @NonNull
  public ImageRequestBuilder<TranscodeType> loadUri(
      @Nullable Uri uri) {
    I = uri;
    L = true;
    return this;
  }

  @Override
  @CheckResult
  public ImageRequestBuilder<TranscodeType> clone() {
    return (ImageRequestBuilder<TranscodeType>) super.clone();
  }

  /**
   * Goes straight to super.j and skips this class's j override; both end in the same superclass
   * call.
   */
  @CheckResult
  @NonNull
  public ImageRequestBuilder<TranscodeType> placeholder(
      @Nullable Drawable drawable) {
    return (ImageRequestBuilder<TranscodeType>) super.j(drawable);
  }

  @CheckResult
  @NonNull
  public ImageRequestBuilder<TranscodeType> error(@Nullable Drawable drawable) {
    return (ImageRequestBuilder<TranscodeType>) super.t(drawable);
  }

  /**
   * Routed to F_2 rather than super.b, so options passed here take the same path as F_2.
   */
  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a b(@NonNull z.e.a.r.a options) {
    return (ImageRequestBuilder<TranscodeType>) super.F_2(options);
  }

  /**
   * Returns clone() so the copy keeps the builder subtype instead of the superclass type.
   */
  @Override
  @CheckResult
  public z.e.a.r.a d_5() {
    return clone();
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a e(@NonNull Class resourceClass) {
    return (ImageRequestBuilder<TranscodeType>) super.e(resourceClass);
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a f(@NonNull k strategy) {
    return (ImageRequestBuilder<TranscodeType>) super.f(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a g(@NonNull z.e.a.n.v.c.k strategy) {
    return (ImageRequestBuilder<TranscodeType>) super.g(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a j(@Nullable Drawable drawable) {
    return (ImageRequestBuilder<TranscodeType>) super.j(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a n() {
    return (ImageRequestBuilder<TranscodeType>) super.n();
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a o() {
    return (ImageRequestBuilder<TranscodeType>) super.o();
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a p() {
    return (ImageRequestBuilder<TranscodeType>) super.p();
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a s(int width, int height) {
    return (ImageRequestBuilder<TranscodeType>) super.s(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a t(@Nullable Drawable drawable) {
    return (ImageRequestBuilder<TranscodeType>) super.t(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a u(@NonNull g priority) {
    return (ImageRequestBuilder<TranscodeType>) super.u(priority);
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a x(@NonNull m option, @NonNull Object value) {
    return (ImageRequestBuilder<TranscodeType>) super.x(option, value);
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a z(@NonNull l transformation) {
    return (ImageRequestBuilder<TranscodeType>) super.z(transformation);
  }
}
