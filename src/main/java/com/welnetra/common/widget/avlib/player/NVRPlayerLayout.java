/*
 * Shows a list of NVRItemPlayer views across the pages of a view pager, with one or four players
 * per page in square GridLayouts sized from the screen width. maxNum builds one player per
 * DeviceVideo and calls initViewPagerContent, which rebuilds the page grids and the adapter.
 * setVideoNumber changes the count per page and rebuilds. playAll records the shown page in
 * oldePage and starts its players after a delay; closeAll(int) closes players on that recorded
 * page, so it relies on playAll having run for the page being left. Clicks move the highlight
 * border and the selection index, from which getCurrentPage derives a page.
 */
package com.welnetra.common.widget.avlib.player;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.adapter.GridPagerAdapter;
import com.welnetra.common.widget.CustomViewPager;
import com.welnetra.common.widget.video.bean.DeviceVideo;

import java.util.ArrayList;

public class NVRPlayerLayout extends CustomViewPager implements View.OnClickListener{

    private Context context;
    /**
     * Page last passed to playAll; closeAll(int) reads it to find the page to stop.
     */
    private int oldePage;
    private NVRItemPlayer[] videoPlayers ;
    private NVRItemPlayer currentPlayer;

    private GridLayout[] contendViews;
    private int allPlayerNumber = 4,onePagePlayNumber = 4;
    private int pageNumber = 1;

    /**
     * Index in videoPlayers of the player last selected by a click.
     */
    private int position;

    public NVRPlayerLayout(Context context) {
        super(context);
        init(context);
    }

    public NVRPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        this.context = context;
    }

    //设置布局格式
    private void setContedView(GridLayout gl, int onePagePlayNumber) {
        gl.setOrientation(GridLayout.HORIZONTAL);
        // The grid is square: 4 per page gives 2x2, 1 per page gives 1x1.
        int num = (int) Math.sqrt(onePagePlayNumber);
        gl.setRowCount(num);
        gl.setColumnCount(num);

    }

    // Splits a 16:9 area of screen width into a sqrt(n) x sqrt(n) grid with 5px margins
    private void setVideoPlayer(NVRItemPlayer videoPlayer, int onePagePlayNumber) {
        int width = ScreenUtils.getScreenWidth(context);
        int height = width*9/16;
        // Each cell loses 10px to its left and right margins. For a 1080px screen with 4 per page:
        // height is 1080*9/16 = 607, width is (1080 - 20)/2 = 530 and height is (607 - 20)/2 = 293
        // after truncation.
        int videoWidth = (int)((width - 2*Math.sqrt(onePagePlayNumber)*5)/Math.sqrt(onePagePlayNumber));
        int videoHeight = (int)((height - 2*Math.sqrt(onePagePlayNumber)*5)/Math.sqrt(onePagePlayNumber));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);

        GridLayout.LayoutParams layoutParams1 = new GridLayout.LayoutParams(layoutParams);
        layoutParams1.setMargins(5, 5, 5, 5);
        videoPlayer.setLayoutParams(layoutParams1);
    }


    //初始化布局
    public void initViewPagerContent() {
        // For example, 6 players at 4 per page gives ceil(1.5) = 2 pages.
        pageNumber = (int) Math.ceil(allPlayerNumber/(double)onePagePlayNumber);
        if(onePagePlayNumber == 9){
            pageNumber++;
        }
        // Existing grids are emptied before the array is resized, so players also leave any grid
        // that truncation drops and can be added again below. When resizing, the leading grids are
        // kept and reused.
        if(contendViews != null){
            for(GridLayout gridLayout : contendViews){
                if(gridLayout != null) {gridLayout.removeAllViews();}
            }
            if(pageNumber > contendViews.length){
                GridLayout[] sv = contendViews;
                contendViews = new GridLayout[pageNumber];
                System.arraycopy(sv, 0, contendViews, 0 , sv.length);
            }else if(pageNumber < contendViews.length){
                GridLayout[] sv = contendViews;
                contendViews = new GridLayout[pageNumber];
                System.arraycopy(sv, 0 , contendViews,0, contendViews.length);
            }
        }else {
            contendViews = new GridLayout[pageNumber];
        }
        for(int i = 0; i < contendViews.length; i++){
            if(contendViews[i] == null){
                contendViews[i] = new GridLayout(context);
            }
            setContedView(contendViews[i], onePagePlayNumber);
            for (int j = 0; j < onePagePlayNumber; j++) {
                // The last page may be partial: with 6 players, page 1 gets indices 4 and 5, then
                // the loop stops. videoPlayers must already be set by maxNum.
                if(i*onePagePlayNumber + j >= videoPlayers.length){
                    break;
                }
                setVideoPlayer(videoPlayers[i*onePagePlayNumber + j], onePagePlayNumber);
                contendViews[i].addView(videoPlayers[i*onePagePlayNumber + j], j);
            }
        }

        adapter = new GridPagerAdapter(contendViews);
        this.setAdapter(adapter);
    }

    private GridPagerAdapter adapter;

    public void closeAll(int page){
        // When both the requested page and the recorded page are 0, nothing is closed.
        if(page == 0 && oldePage == 0){
            return;
        }
        // Skips a recorded page that no longer exists after a rebuild.
        if(oldePage >= pageNumber) {
            return;
        }
        if (contendViews == null){
            return;
        }
        for(int k = 0; k < onePagePlayNumber; k++){
            NVRItemPlayer player = (NVRItemPlayer) contendViews[oldePage].getChildAt(k);
            if(player != null && player.getDeviceVideo().IsPlay()){
                // Only players whose DeviceVideo reports playing are closed, 50 ms later, through
                // a Handler on the calling thread's looper.
                new Handler().postDelayed(player::close,50);

            }
        }
    }

    public void closeAll(){
        // Before maxNum there are no players. Otherwise every border is cleared, and each playing
        // player is closed at once.
        if(videoPlayers == null)return;
        for(NVRItemPlayer player : videoPlayers) {
            player.hideBorder();
            if(player.getDeviceVideo().IsPlay()){
                player.close();
            }
        }
    }

    public void playAll(int page){
        this.oldePage = page;
        if (contendViews == null){
            return;
        }
        for(int k = 0; k < onePagePlayNumber;k++){
            NVRItemPlayer player = (NVRItemPlayer) contendViews[page].getChildAt(k);
            // Starts only players whose video is marked playing but that are not yet playing
            // themselves. Each start is posted 200 ms later.
            if(player != null && player.getDeviceVideo().IsPlay() && !player.isPlay){
                new Handler().postDelayed(player::Play,200);
            }
        }
    }

    public void maxNum(ArrayList<DeviceVideo> videos){
        allPlayerNumber = videos.size();
        videoPlayers = new NVRItemPlayer[allPlayerNumber];
        for(int i = 0; i < videoPlayers.length; i++){
            videoPlayers[i] = new NVRItemPlayer(context);
            // Ids are the index plus 100; onClick matches on these ids.
            videoPlayers[i].setId(i + 100);
            videoPlayers[i].setDeviceVideo(videos.get(i));
            videoPlayers[i].setOnClickListener(this);
        }
        initViewPagerContent();

         // The first player is selected by default. There is no selection when the list is empty.
         currentPlayer = videoPlayers.length > 0 ? videoPlayers[0] : null;
         if (currentPlayer != null) currentPlayer.showBorder();
    }

    public enum VideoNumberMode{
        ONE,
        FOUR
    }

    public NVRPlayerLayout.VideoNumberMode getVideoNumber(){
        // Any count other than 1 is reported as FOUR.
        if(onePagePlayNumber == 1){
            return VideoNumberMode.ONE;
        }
        return  VideoNumberMode.FOUR;
    }

    public void setVideoNumber(NVRPlayerLayout.VideoNumberMode VideoNumberMode) {
        switch (VideoNumberMode){
            case ONE:
                this.onePagePlayNumber = 1;
                initViewPagerContent();
                break;
            case FOUR :
                this.onePagePlayNumber = 4;
                initViewPagerContent();
                break;
            default:
                break;
        }

    }
    public int getCurrentPage(){
        if(onePagePlayNumber > 1){
            // Same as position / onePagePlayNumber: position 3 gives 4%4 == 0, so 4/4 - 1 = 0;
            // position 5 gives 6/4 = 1.
            return (position+1)%onePagePlayNumber == 0 ? (position+1)/onePagePlayNumber -1 :(position+1)/onePagePlayNumber;
        }
        return position;
    }

    @Override
    public void onClick(View view) {
        // Every border is cleared, then only the clicked player is highlighted and its index
        // stored.
        for (int i = 0; i < videoPlayers.length; i++) {
            NVRItemPlayer player = videoPlayers[i];
            player.hideBorder();
            if( player.getId() == view.getId()){
                currentPlayer = player;
                position  = i;
                currentPlayer.showBorder();
            }
        }
    }

    public NVRItemPlayer getCurrentPlayer(){
        return currentPlayer;
    }

    public int getPageNumber(){
        return pageNumber;
    }


}
