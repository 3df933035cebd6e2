/*
 * Wraps Glide's RequestBuilder so that every option, listener, load and clone call returns
 * ImageRequestBuilder instead of the base type, which keeps chained calls on this class. Each
 * override only delegates to the superclass and casts the result, and the class keeps no state of
 * its own. The casts rely on the superclass methods returning this builder or a copy made through
 * clone. A copy made by Object.clone keeps the runtime class ImageRequestBuilder.
 * ImageRequestManager.as creates the instances, so the builders it hands out support these typed
 * chains.
 */
package app.image.request;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Request builder whose option methods return this type, so that calls can be chained.
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

  /**
   * All four arguments go unchanged to RequestBuilder; ImageRequestManager.as supplies its own
   * glide, itself as requestManager, and its context.
   */
  public ImageRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean value) {
    // Passing true makes the load bypass the memory cache, and false keeps the normal memory cache
    // lookup.
    return (ImageRequestBuilder<TranscodeType>) super.skipMemoryCache(value);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<TranscodeType> useAnimationPool(boolean value) {
    return (ImageRequestBuilder<TranscodeType>) super.useAnimationPool(value);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<TranscodeType> addListener(
      @Nullable RequestListener<TranscodeType> listener) {
    // RequestBuilder.addListener keeps the list (a private field) exactly so.
    return (ImageRequestBuilder<TranscodeType>) super.addListener(listener);
  }

  /**
   * Options passed through apply and through the BaseRequestOptions entry point take this one
   * path.
   */
  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
    // The given options are merged into this builder's current options, and values set in
    // requestOptions replace earlier ones.
    return (ImageRequestBuilder<TranscodeType>) super.apply(
        requestOptions);
  }


  /**
   * Delegates to loadUri, so the overridden load(Uri) and the named method share one path to
   * RequestBuilder.load(Uri).
   */
  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
    return loadUri(uri);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<TranscodeType> load(@Nullable Object model) {
    // model and isModelSet are private to RequestBuilder; its load sets both.
    return (ImageRequestBuilder<TranscodeType>) super.load(model);
  }


  /**
   * Both load(Uri) and this method end in RequestBuilder.load(Uri), so a change here changes both.
   */
  @CheckResult
  @NonNull
  public ImageRequestBuilder<TranscodeType> loadUri(
      @Nullable Uri uri) {
    // model and isModelSet are private to RequestBuilder; its load(Uri) sets both.
    return (ImageRequestBuilder<TranscodeType>) super.load(uri);
  }

  @Override
  @CheckResult
  public ImageRequestBuilder<TranscodeType> clone() {
    // super.clone copies through Object.clone, so the copy keeps the runtime class
    // ImageRequestBuilder and this cast holds.
    return (ImageRequestBuilder<TranscodeType>) super.clone();
  }

  /**
   * Goes straight to super.placeholder.
   */
  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<TranscodeType> placeholder(
      @Nullable Drawable drawable) {
    return (ImageRequestBuilder<TranscodeType>) super.placeholder(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<TranscodeType> error(@Nullable Drawable drawable) {
    return (ImageRequestBuilder<TranscodeType>) super.error(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
    return (ImageRequestBuilder<TranscodeType>) super.decode(resourceClass);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    return (ImageRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
    return (ImageRequestBuilder<TranscodeType>) super.downsample(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<TranscodeType> optionalCenterCrop() {
    // Unlike centerCrop, the optional form skips resource types it cannot transform instead of
    // failing.
    return (ImageRequestBuilder<TranscodeType>) super.optionalCenterCrop();
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<TranscodeType> optionalCenterInside() {
    return (ImageRequestBuilder<TranscodeType>) super.optionalCenterInside();
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<TranscodeType> optionalFitCenter() {
    return (ImageRequestBuilder<TranscodeType>) super.optionalFitCenter();
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<TranscodeType> override(int width, int height) {
    // Width and height pass through unchanged; for example, override(200, 100) asks for a 200 by
    // 100 pixel load in place of the target's own size.
    return (ImageRequestBuilder<TranscodeType>) super.override(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
    return (ImageRequestBuilder<TranscodeType>) super.priority(priority);
  }

  @Override
  @CheckResult
  @NonNull
  public <Y> ImageRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
    // The shared type parameter Y ties value to option, so an Option<Integer> paired with a String
    // value fails to compile.
    return (ImageRequestBuilder<TranscodeType>) super.set(option, value);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<TranscodeType> transform(
      @NonNull Transformation<android.graphics.Bitmap> transformation) {
    // Only a Transformation<Bitmap> fits this signature, and it reaches the superclass unchanged.
    return (ImageRequestBuilder<TranscodeType>) super.transform(transformation);
  }
}
