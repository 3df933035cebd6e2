package app.image.request;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * The {@link RequestOptions} subclass that must be used with the {@link ImageRequestBuilder} class to
 * assemble arguments for a load.
 */
public final class ImageRequestOptions extends RequestOptions implements Cloneable {

  /**
   * Every override here casts the superclass result, so the superclass must return an instance of
   * this class or the cast throws ClassCastException.
   */
  @Override
  @CheckResult
  @NonNull
  public ImageRequestOptions skipMemoryCache(boolean value) {
    return (ImageRequestOptions) super.skipMemoryCache(value);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestOptions useAnimationPool(boolean flag) {
    return (ImageRequestOptions) super.useAnimationPool(flag);
  }

  /**
   * Named entry point for apply, used to merge any options object into this one and keep the
   * ImageRequestOptions type.
   */
  @NonNull
  @CheckResult
  public ImageRequestOptions applyRequestOptions(
      @NonNull BaseRequestOptions<?> options) {
    return (ImageRequestOptions) super.apply(
        options);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestOptions apply(
      @NonNull BaseRequestOptions<?> options) {
    return (ImageRequestOptions) super.apply(options);
  }

  @Override
  @NonNull
  public ImageRequestOptions autoClone() {
    return (ImageRequestOptions) super.autoClone();
  }

  /**
   * Copies through super.clone() (BaseRequestOptions.clone) instead of Object.clone, so a clone
   * takes the same path as the options' own copy and stays this type.
   */
  @Override
  @CheckResult
  public ImageRequestOptions clone() {
    return (ImageRequestOptions) super.clone();
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestOptions decode(@NonNull Class<?> resourceClass) {
    return (ImageRequestOptions) super.decode(resourceClass);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    return (ImageRequestOptions) super.diskCacheStrategy(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestOptions downsample(
      @NonNull DownsampleStrategy strategy) {
    return (ImageRequestOptions) super.downsample(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestOptions placeholder(@Nullable Drawable drawable) {
    return (ImageRequestOptions) super.placeholder(drawable);
  }


  @Override
  @CheckResult
  @NonNull
  public ImageRequestOptions override(int width, int height) {
    return (ImageRequestOptions) super.override(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestOptions error(@Nullable Drawable drawable) {
    return (ImageRequestOptions) super.error(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestOptions priority(@NonNull Priority priority) {
    return (ImageRequestOptions) super.priority(priority);
  }

  @Override
  @CheckResult
  @NonNull
  public <Y> ImageRequestOptions set(
          @NonNull Option<Y> option, @NonNull Y value) {
    return (ImageRequestOptions) super.set(option, value);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
    return (ImageRequestOptions) super.transform(transformation);
  }

  /**
   * Sets the locked flag and returns the same instance. The flag (isLocked) is private to
   * BaseRequestOptions in Glide 4.12, so this goes through super.lock(), which does only that.
   */
  @Override
  @NonNull
  public ImageRequestOptions lock() {
    return (ImageRequestOptions) super.lock();
  }
}
