/*
 * Plays a GIF decoded into a Movie by computing the frame time from the uptime clock on each draw
 * and scheduling the next frame itself. setMovieResource loads the movie and resets timing, and
 * onMeasure sizes the view from the movie. onDraw picks the frame, scales it to fit, and requests
 * another frame while playing. Pausing freezes the current frame time, and resuming shifts the
 * start so playback continues from that frame.
 */
package com.norbenia.projectframe.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.RawRes;

import java.io.InputStream;

/**
 * 播放 raw 资源中的 GIF（android.graphics.Movie），按控件大小等比缩放居中
 */
public class GifView extends View {
    /**
     * Null until setMovieResource; without it nothing is drawn.
     */
    private Movie movie;
    /**
     * 0 means not yet started; the next unpaused draw sets it to the current time.
     */
    private long movieStart;
    /**
     * Current position within the movie in milliseconds; it keeps its value while paused.
     */
    private int pausedTime;
    private boolean paused;
    private boolean cycle = true;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMovieResource(@RawRes int resId) {
        InputStream in = getResources().openRawResource(resId);
        movie = Movie.decodeStream(in);
        movieStart = 0;
        pausedTime = 0;
        requestLayout();
        invalidate();
    }

    /**
     * 一遍动画的时长（毫秒）
     */
    public long getMovieDur() {
        return movie == null ? 0 : movie.duration();
    }

    public void setPaused(boolean paused) {
        if (this.paused && !paused) {
            // Shifts the start by the frozen position: paused at 700 ms and resumed at uptime
            // 10000, the start becomes 9300, so the next frame is 700 again.
            movieStart = SystemClock.uptimeMillis() - pausedTime;
        }
        this.paused = paused;
        invalidate();
    }

    /**
     * true 循环播放，false 播放一遍后停在最后一帧
     */
    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a usable movie, the default View measuring applies.
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize keeps the movie's natural size unless EXACTLY or AT_MOST limits require
        // another size.
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        if (!paused) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            // A movie reporting zero duration is timed as 1000 ms, which keeps the modulo below
            // from dividing by zero.
            int duration = movie.duration() > 0 ? movie.duration() : 1000;
            long elapsed = now - movieStart;
            // With duration 1000 and elapsed 2500, cycling gives frame 500, while single play
            // clamps to 1000, the last frame.
            pausedTime = (int) (cycle ? elapsed % duration : Math.min(elapsed, duration));
        }
        movie.setTime(pausedTime);
        // Fit scale: a 300x300 view with a 100x50 movie gives min(3, 6) = 3, drawn 300x150 and
        // shifted down 75 to center it.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // A single-play animation stops requesting frames once it reaches the duration; a paused
        // view redraws only when invalidated again.
        if (!paused && (cycle || pausedTime < movie.duration())) {
            postInvalidateOnAnimation();
        }
    }
}
