/*
 * Extends VideoPlayer with live-room overlays. A refresh view, when the layout has one, sends
 * clicks to this player, is shown after a playback error and is hidden when play starts. The feed
 * hint and finger views are updated by updateLiveViews whenever one of the four flags changes.
 */
package com.selvomex.live.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.welnetra.common.widget.avlib.player.VideoPlayer;
import com.welnetra.common.widget.video.model.PlayInfo;
import com.selvomex.live.R;

/**
 * 直播间播放器：在 VideoPlayer 上加直播间的全屏弹幕、喂食提示、手指动画和刷新按钮
 */
public class LivePlayer extends VideoPlayer {

    public boolean isShowFinger;
    private boolean feeds, isClear, showText;

    public LivePlayer(Context context) {
        super(context);
    }

    public LivePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LivePlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout may have no tv_refresh, hence the null check; passing this as listener means
        // clicks reach the player's own onClick.
        View refresh = findViewById(R.id.tv_refresh);
        if (refresh != null) {
            refresh.setOnClickListener(this);
        }
    }

    /**
     * 播放直播流（RTMP）
     */
    public void setPlayer(PlayInfo playInfo, boolean showDefaultImage) {
        // Hides the refresh button before starting, so an earlier error state does not stay
        // visible over a new stream.
        setRefreshData(false);
        setPlayer(playInfo, showDefaultImage, false);
    }

    @Override
    protected void videoError(int error) {
        super.videoError(error);
        // Runs after the superclass has handled the error, then offers the refresh button.
        setRefreshData(true);
    }

    /**
     * 是否有投喂计划（全屏时显示喂食提示）
     */
    public void setFeeds(boolean feeds) {
        this.feeds = feeds;
        updateLiveViews();
    }

    /**
     * 清屏模式：隐藏弹幕和喂食提示
     */
    public void setIsClear(Boolean isClear) {
        // The Boolean is unboxed on assignment, so passing null throws NullPointerException.
        this.isClear = isClear;
        updateLiveViews();
    }

    /**
     * 显示/隐藏"刷新"按钮（播放出错时显示）
     */
    public void setRefreshData(boolean show) {
        View refresh = findViewById(R.id.tv_refresh);
        if (refresh != null) {
            refresh.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setShowFinger(boolean showFinger) {
        this.isShowFinger = showFinger;
        updateLiveViews();
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        updateLiveViews();
    }

    /**
     * 全屏的喂食提示和手指：无投喂或清屏时隐藏，手指动画时隐藏提示文字
     */
    private void updateLiveViews() {
        boolean show = feeds && !isClear;
        // This method only hides the finger and never makes it visible.
        if (!show) {
            viewHolder.setVisible(R.id.iv_screen_finger, false);
        }
        // The text shows only when isScream, feeds, not clear, showText and no finger all hold;
        // feeds true, clear false, showText true and finger true still hides it.
        viewHolder.setVisible(R.id.tv_full_screen_feed_text, isScream && show && showText && !isShowFinger);
    }
}
