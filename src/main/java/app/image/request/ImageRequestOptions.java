package app.image.request;

import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import z.e.a.n.l;
import z.e.a.n.m;
import z.e.a.n.t.k;
import z.e.a.r.g;

/**
 * The {@link g} subclass that must be used with the {@link ImageRequestBuilder} class to
 * assemble arguments for a load.
 */
public final class ImageRequestOptions extends g implements Cloneable {

  /**
   * Every override here casts the superclass result, so the superclass must return an instance of
   * this class or the cast throws ClassCastException.
   */
  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a A(boolean value) {
    return (ImageRequestOptions) super.A(value);
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a D(boolean skip) {
    return (ImageRequestOptions) super.D(skip);
  }

  /**
   * Named entry point for b, used to merge any options object into this one and keep the
   * ImageRequestOptions type.
   */
  @NonNull
  @CheckResult
  public ImageRequestOptions applyRequestOptions(
      @NonNull z.e.a.r.a<?> options) {
    return (ImageRequestOptions) super.b(
        options);
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a b(
      @NonNull z.e.a.r.a options) {
    return (ImageRequestOptions) super.b(options);
  }

  @Override
  @NonNull
  public z.e.a.r.a c() {
    return (ImageRequestOptions) super.c();
  }

  /**
   * Copies through d_5 instead of Object.clone, so a clone takes the same path as d_5 and stays
   * this type.
   */
  @Override
  @CheckResult
  public Object clone() {
    return (ImageRequestOptions) super.d_5();
  }

  @Override
  @CheckResult
  public z.e.a.r.a d_5() {
    return (ImageRequestOptions) super.d_5();
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a e(@NonNull Class resourceClass) {
    return (ImageRequestOptions) super.e(resourceClass);
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a f(@NonNull k strategy) {
    return (ImageRequestOptions) super.f(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a g(
      @NonNull z.e.a.n.v.c.k strategy) {
    return (ImageRequestOptions) super.g(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a j(@Nullable Drawable drawable) {
    return (ImageRequestOptions) super.j(drawable);
  }


  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a s(int width, int height) {
    return (ImageRequestOptions) super.s(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a t(@Nullable Drawable drawable) {
    return (ImageRequestOptions) super.t(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a u(@NonNull z.e.a.g priority) {
    return (ImageRequestOptions) super.u(priority);
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a x(
          @NonNull m option, @NonNull Object value) {
    return (ImageRequestOptions) super.x(option, value);
  }

  @Override
  @CheckResult
  @NonNull
  public z.e.a.r.a z(@NonNull l transformation) {
    return (ImageRequestOptions) super.z(transformation);
  }

  /**
   * Unlike the other overrides, this one does not call super; it only sets w and returns the same
   * instance.
   */
  @Override
  @NonNull
  public z.e.a.r.a m() {
    w = true;
    return this;
  }
}
