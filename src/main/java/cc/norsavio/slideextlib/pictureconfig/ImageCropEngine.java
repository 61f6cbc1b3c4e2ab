/*
 * Crop engine for PictureSelector built on UCrop. onStartCrop builds a UCrop request with the
 * stored Options and an image loader backed by Glide, then opens the crop screen from the given
 * fragment, which receives the result under requestCode. Options set through either setter apply
 * to every later crop. Thumbnail loads are skipped when the Activity behind the context is
 * finishing or destroyed.
 */
package cc.norsavio.slideextlib.pictureconfig;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.engine.CropFileEngine;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;

import java.util.ArrayList;

public class ImageCropEngine implements CropFileEngine {

    private UCrop.Options options;

    public void setOptions(UCrop.Options options) {
        this.options = options;
    }

    /**
     * Sets the aspect ratio on the passed Options object itself before storing it, so options must
     * not be null and the caller's object is changed.
     */
    public void setOptions(UCrop.Options options, float aspectRatioX, float aspectRatioY) {
        options.withAspectRatio(aspectRatioX, aspectRatioY);
        this.options = options;
    }

    @Override
    public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
        UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
        uCrop.withOptions(options);
        uCrop.setImageEngine(new UCropImageEngine() {
            @Override
            public void loadImage(Context context, String url, ImageView imageView) {
                // Glide.with throws for a destroyed Activity, so the load is skipped when the
                // Activity is no longer usable.
                if (!assertValidRequest(context)) {
                    return;
                }
                // Thumbnails are always requested at a fixed 180 by 180 size.
                Glide.with(context).load(url).override(180, 180).into(imageView);
            }

            @Override
            public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call) {
                // Loads the image as a Bitmap at maxWidth by maxHeight and passes it to call once
                // it is ready.
                Glide.with(context).asBitmap().load(url).override(maxWidth, maxHeight).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (call != null) {
                            call.onCall(resource);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // Passing null on clear means the caller still gets a reply when the
                        // target is cleared before a bitmap arrives.
                        if (call != null) {
                            call.onCall(null);
                        }
                    }
                });
            }
        });
        // requireActivity throws if the fragment is not attached to an Activity.
        uCrop.start(fragment.requireActivity(), fragment, requestCode);
    }

    /**
     * Returns false only when an Activity is found, either directly or as the base of a
     * ContextWrapper, and it is finishing or destroyed; any other context, such as an Application,
     * counts as valid.
     */
    private boolean assertValidRequest(Context context) {
        if (context instanceof Activity) {
            return !isDestroy((Activity) context);
        } else if (context instanceof ContextWrapper) {
            ContextWrapper contextWrapper = (ContextWrapper) context;
            if (contextWrapper.getBaseContext() instanceof Activity) {
                return !isDestroy((Activity) contextWrapper.getBaseContext());
            }
        }
        return true;
    }

    private boolean isDestroy(Activity activity) {
        if (activity == null) return true;
        return activity.isFinishing() || activity.isDestroyed();
    }
}
