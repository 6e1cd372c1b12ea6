/*
 * Image view that can also play an animated GIF. At construction it decodes the resource named by
 * android:src into a Movie. When the isGifImage flag is set, each draw paints the normal image and
 * then the movie frame for the time elapsed since the first draw, and requests another draw.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.welnetra.common.R;

import java.io.InputStream;

public class GifView extends AppCompatImageView {

	private boolean mIsGifImage;

	private Movie mImageMovie;
	/**
	 * Uptime of the first draw; 0 means not yet started. It is set even when no movie was decoded.
	 */
	private long movieStart;

	private static final String TAG = "GifView";
	private static final String androidNameSpace = "http://schemas.android.com/apk/res/android";


	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifView);
		mIsGifImage = a.getBoolean(R.styleable.GifView_isGifImage, false);
		a.recycle();

		// The android:src reference is read straight from the XML attributes. With no attrs or no
		// src, nothing is decoded and only the plain image is drawn.
		int resId = attrs == null ? 0 : attrs.getAttributeResourceValue(androidNameSpace, "src", 0);
		if (resId != 0) {
			InputStream inputStream = getResources().openRawResource(resId);
			mImageMovie = Movie.decodeStream(inputStream);
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mIsGifImage) {
			onDrawGif(canvas);
		}
	}

	private void onDrawGif(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		if (0 == movieStart) {
			movieStart = now;
		}
		if (null == mImageMovie) {
			return;
		}

		final int dur = mImageMovie.duration();

		// a single-frame image has no duration; avoid the modulo by zero
		if (0 == dur) {
			return;
		}
		// Elapsed time wraps at the duration so the animation loops; for example, with dur 1000
		// and 2350 ms elapsed, frame time 350 is shown.
		final int rel = (int) ((now - movieStart) % dur);
		mImageMovie.setTime(rel);

		mImageMovie.draw(canvas, 0, 0);
		// Requests the next frame at once, so the view keeps redrawing while GIF mode is on and a
		// movie with a nonzero duration exists.
		invalidate();
	}

     /**
      * Takes effect on the next draw, since nothing here calls invalidate.
      */
     public void setIsGifImage(boolean isGifImage) {
		mIsGifImage = isGifImage;
	}
}
