package app.image.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import java.io.File;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that hands out {@link ImageRequestBuilder} instances and wraps request
 * options in {@link ImageRequestOptions}.
 */
public class ImageRequestManager extends RequestManager {

  public ImageRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                     @NonNull RequestManagerTreeNode requestManagerTreeNode,
                     @NonNull Context context) {
    super(glide, lifecycle, requestManagerTreeNode, context);
  }

  @Override
  @CheckResult
  @NonNull
  public <ResourceType> ImageRequestBuilder<ResourceType> as(
      @NonNull Class<ResourceType> resourceClass) {
    // Every builder this manager hands out is an ImageRequestBuilder, so callers may cast as's
    // result to it.
    return new ImageRequestBuilder<>(glide, this, resourceClass, context);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<Bitmap> asBitmap() {
    // RequestManager.asBitmap() is as(Bitmap.class) plus its (private) bitmap decode options.
    return (ImageRequestBuilder<Bitmap>) super.asBitmap();
  }

  /**
   * Options that are not already ImageRequestOptions are merged into a new instance, so the stored
   * options always have that type.
   */
  @Override
  public void setRequestOptions(@NonNull RequestOptions requestOptions) {
    if (requestOptions instanceof ImageRequestOptions) {
      super.setRequestOptions(requestOptions);
    } else {
      super.setRequestOptions(new ImageRequestOptions().applyRequestOptions(requestOptions));
    }
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<Drawable> asDrawable() {
    return as(Drawable.class);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<File> asFile() {
    ImageRequestBuilder<File> builder = as(File.class);
    // the shared options are created once and reused (skipMemoryCacheOf keeps them in a static)
    // Every File builder gets the same shared options instance.
    return builder.apply(RequestOptions.skipMemoryCacheOf(true));
  }

}
