/*
 * Wraps Glide requests for image views and bitmaps behind static helpers that pick placeholder,
 * error and fallback drawables, cache strategy and decode format. Most loadX methods funnel
 * through loadImage into loadWithOptions, which caches on disk but skips the memory cache, while
 * loadWithoutCache does the reverse. downloadAndSave fetches a bitmap and moves to
 * BackgroundThread to create a timestamped file under external storage. It then hands off to
 * saveBitmap, which writes a JPEG, asks the media scanner to index it, reports 0 or -1 through the
 * ResultCallback and quits BackgroundThread.
 */
package com.welnetra.common.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.R;
import com.welnetra.common.listener.ResultCallback;
import com.welnetra.common.service.BackgroundThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLoader {

    /**
     * Shows an avatar cropped to a circle, and uses the same portrait drawable while loading, on
     * error and when data is null.
     */
    public static void loadPortrait(ImageView imageView, Object data) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.me_icon_portrait72)
                .error(R.drawable.me_icon_portrait72)
                .fallback(R.drawable.me_icon_portrait72)
                .circleCrop();
        Glide.with(imageView.getContext())
                .load(data)
                .apply(options)
                .into(imageView);
    }

    public static Bitmap loadBitmap(ImageView imageView, Object data) {
        // The one-element array lets the anonymous target store a value that the enclosing method
        // can read back.
        final Bitmap[] bitmap = new Bitmap[1];

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.me_icon_portrait72)
                .error(R.drawable.me_icon_portrait72)
                .fallback(R.drawable.me_icon_portrait72)
                .circleCrop();
        Glide.with(imageView.getContext())
                .load(data)
                .apply(options)
                .into(new DrawableImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Drawable placeholder) {
                        super.setResource(placeholder);
                        // Converts whatever drawable Glide sets, whether placeholder or loaded
                        // image, so bitmap[0] tracks the latest one.
                        bitmap[0] = ImageLoader.drawableToBitmap(placeholder);
                    }

                });
        // Returns the array's contents at this moment, which stay null unless setResource has
        // already run before into() returns.
        return bitmap[0];
    }

    /**
     * Renders the drawable at its intrinsic size, and setBounds is needed so that draw fills
     * exactly the new bitmap. Opaque drawables get RGB_565 at 2 bytes per pixel, while others get
     * ARGB_8888 at 4 bytes so alpha survives.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) return null;
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void loadWithOptions(Context context, ImageView imageView, Object data,
                                       int placeholder, int error, int fallback) {
        // Caches both source and transformed images on disk (ALL) but skips the memory cache, so
        // each display is served from disk or the network; dontAnimate drops the crossfade.
        RequestOptions options = new RequestOptions()
                .placeholder(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .error(error)
                .fallback(fallback);
        Glide.with(context)
                .load(data)
                .dontAnimate()
                .apply(options)
                .into(imageView);
    }

    public static void loadImage(ImageView imageView, Object data,
                                 int placeholder, int error, int fallback) {
        loadWithOptions(imageView.getContext(), imageView, data, placeholder, error, fallback);
    }

    public static void loadImage(ImageView imageView, Object data) {
        // Uses the list default image for placeholder, error and fallback through the one-drawable
        // overload.
        loadImage(imageView, data, R.drawable.big_list_pic_default);
    }

    public static void loadImage(ImageView imageView, Object data, int placeholder) {
        // One drawable covers all three states.
        loadImage(imageView, data, placeholder, placeholder, placeholder);
    }

    public static void loadDefault(ImageView imageView, String data) {
        loadImage(imageView, data, R.drawable.big_list_pic_default,
                R.drawable.big_list_pic_default, R.drawable.big_list_pic_default);
    }

    public static void loadLive(ImageView imageView, String data, int defaultResId) {
        // Shows the live icon while loading, but defaultResId when loading fails or data is null.
        loadImage(imageView, data, R.drawable.live_icon_default, defaultResId, defaultResId);
    }

    public static void loadWithPlaceholder(ImageView imageView, String data,
                                           int placeholder, int error) {
        // The error drawable doubles as the fallback for null data.
        loadImage(imageView, data, placeholder, error, error);
    }

    /**
     * Delivers the decoded, center-fitted bitmap to callback only from onResourceReady; a failed
     * load never reaches the callback, and clearing the target does nothing.
     */
    public static void loadBitmapAsync(Context context, String url, BitmapCallback callback) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.me_icon_headportrait)
                .error(R.drawable.me_icon_headportrait)
                .fallback(R.drawable.me_icon_headportrait)
                .fitCenter();
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
        requestBuilder.load(url);
        requestBuilder.apply(options)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        if (callback != null) {
                            callback.onBitmapReady(bitmap);
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    public static void loadWithoutCache(Context context, ImageView imageView, Object data,
                                        int placeholder, int error, int fallback) {
        // Inverse of loadWithOptions: nothing is written to or read from the disk cache while the
        // memory cache stays on, so a fresh fetch happens unless the image is still held in
        // memory.
        RequestOptions options = new RequestOptions()
                .placeholder(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(false)
                .error(error)
                .fallback(fallback);

        Glide.with(context)
                .load(data)
                .dontAnimate()
                .apply(options)
                .into(imageView);
    }

    public static void loadDefaultWithoutCache(ImageView imageView, String data) {
        loadWithoutCache(imageView.getContext(), imageView, data, R.drawable.big_list_pic_default,
                R.drawable.big_list_pic_default, R.drawable.big_list_pic_default);
    }

    /**
     * Fetches the full-size bitmap with no options and then saves it off the main thread; callback
     * gets -1 on a failed download, otherwise whatever saveBitmap reports.
     */
    public static void downloadAndSave(Context context, String imageUrl, ResultCallback callback) {
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
        requestBuilder.load(imageUrl);
        requestBuilder.into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        // File creation and JPEG encoding are moved onto BackgroundThread, since
                        // Glide delivers onResourceReady on the main thread.
                        BackgroundThread.post(() -> {
                            // The folder sits directly under the external storage root; mkdir
                            // creates only that one level, and its result is not checked.
                            String savePath = Environment.getExternalStorageDirectory()
                                    + File.separator + "zhidekan";
                            File saveDir = new File(savePath);
                            if (!saveDir.exists()) {
                                saveDir.mkdir();
                            }
                            // Names the file by the current time in milliseconds plus .jpg, and a
                            // file already holding that name is deleted and recreated.
                            File targetFile = new File(saveDir, System.currentTimeMillis() + ".jpg");
                            if (targetFile.exists()) {
                                targetFile.delete();
                            }
                            // A failed createNewFile is only logged; saveBitmap then tries to open
                            // the file anyway and reports -1 if that fails.
                            try {
                                targetFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Logger.info("保存图片路径：" + targetFile.getAbsolutePath());
                            saveBitmap(context, bitmap, targetFile, callback);
                        });
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        Logger.debug("ImageLoader", "onLoadCleared");
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        Logger.debug("ImageLoader", "onLoadFailed");
                        // The only failure path that reports before any file work begins.
                        if (callback != null) callback.onResult(-1);
                    }
                });
    }

    public static void loadLiveIcon(ImageView imageView, String data) {
        loadImage(imageView, data, R.drawable.live_icon_default, R.drawable.live_icon_default, R.drawable.live_icon_default);
    }

    public static void loadUrl(ImageView imageView, String data) {
        // Plain Glide load with no placeholder, error or cache settings.
        Glide.with(imageView.getContext()).load(data).into(imageView);
    }

    public static void loadNews(ImageView imageView, String data) {
        loadImage(imageView, data, R.drawable.news_pic_default, R.drawable.news_pic_default, R.drawable.news_pic_default);
    }

    public static void loadRgb565(ImageView imageView, Object data) {
        // PREFER_RGB_565 decodes opaque images at 2 bytes per pixel instead of 4, e.g. a 1000x1000
        // image takes about 2 MB rather than 4 MB; centerInside scales down only, never up.
        RequestOptions options = new RequestOptions()
                .format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565)
                .centerInside()
                .placeholder(R.drawable.news_pic_default)
                .error(R.drawable.news_pic_default)
                .fallback(R.drawable.news_pic_default);
        Glide.with(imageView.getContext())
                .load(data)
                .apply(options)
                .into(imageView);
    }

    public static void loadRgb565Url(ImageView imageView, String data) {
        // Same options as loadRgb565, but accepts only a String.
        RequestOptions options = new RequestOptions()
                .format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565)
                .centerInside()
                .placeholder(R.drawable.news_pic_default)
                .error(R.drawable.news_pic_default)
                .fallback(R.drawable.news_pic_default);
        Glide.with(imageView.getContext())
                .load(data)
                .apply(options)
                .into(imageView);
    }

    public static void saveBitmap(Context context, Bitmap bitmap, File imageFile, ResultCallback callback) {
        // Returns early on a null bitmap without calling callback or quitting BackgroundThread.
        if (bitmap == null) {
            Logger.error("ImageLoader", "bitmap is null");
            return;
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(imageFile);
            // Quality 100 gives the largest and least lossy JPEG; the return value of compress is
            // not checked, so only an IOException leads to -1.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            Uri data = Uri.fromFile(imageFile);
            // Broadcasting the file Uri asks the media scanner to index it so gallery apps can
            // list it.
            Intent broadCast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
            context.sendBroadcast(broadCast);
            Logger.info("保存图片到本地：成功");
            if (callback != null) callback.onResult(0);
        } catch (IOException e) {
            Logger.info("保存图片到本地：失败");
            if (callback != null) callback.onResult(-1);
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs after both success and failure, so every save that passes the null check ends
            // BackgroundThread through quitThread.
            BackgroundThread.quitThread();
        }
    }
}
