package com.welnetra.common.widget.avlib.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.R;
import com.welnetra.common.adapter.GridPagerAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GridPlayerLayout extends CustomViewPager {
    public enum PlayNumber {
        ONE,
        FOUR
    }

    private Context context;
    private GridPagerAdapter adapter;
    private GridLayout[] contendViews;
    private PureVideoPlayer[] videoPlayers;
    private int allPlayerNumber =4;//总共播放器个数
    private int onePagePlayNumber =4;//一页播放几个 如1,4,9
    private int pageNumber=1;
    private int oldePage;
    private PureVideoPlayer.DevicePwdListener checkDevicePwdListener;
    private Map<String, Map<String, Object>> pwdList = new HashMap<>();

    public GridPlayerLayout(Context context) {
        super(context);
        init(context);
    }

    public GridPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

    }

    private void setContedView(GridLayout contedView, int onePagePlayNumber) {
        contedView.setOrientation(GridLayout.HORIZONTAL);
        int rowNumber = (int) Math.sqrt(onePagePlayNumber);
        int colulNumber = (int) Math.sqrt(onePagePlayNumber);
        contedView.setRowCount(rowNumber);
        contedView.setColumnCount(colulNumber);
    }

    private void setVideoPlayer(PureVideoPlayer videoPlayVeiw, int onePagePlayNumber) {
        int height = getHeight() / (int) Math.sqrt(onePagePlayNumber);
        int width = height * 16 / 9;
        Logger.log("height "+width+"  "+height);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,height);
        videoPlayVeiw.setLayoutParams(new GridLayout.LayoutParams(lp));
    }

    /**
     * 初始化画节面容
     */
    public void initViewPagerContent() {
        pageNumber = (int) Math.ceil( allPlayerNumber/ (double) onePagePlayNumber);
        if (onePagePlayNumber==9){
            pageNumber++;
        }
        if (contendViews != null) {
            for (GridLayout contendView : contendViews) {
                if (contendView != null) {
                    contendView.removeAllViews();
                }
            }
            //判断数组长度是否相同
            if (pageNumber > contendViews.length) {//如果全部播放数大于之前则增加数组数量
                GridLayout[] tempGridLayout = new GridLayout[pageNumber];
                System.arraycopy(contendViews, 0, tempGridLayout, 0, contendViews.length);
                contendViews = tempGridLayout;
            } else if (pageNumber < contendViews.length) {
                GridLayout[] tempGridLayout = new GridLayout[pageNumber];
                System.arraycopy(contendViews, 0, tempGridLayout, 0, pageNumber);
                contendViews = tempGridLayout;
            }
        } else {
            contendViews = new GridLayout[pageNumber];
        }
        for (int i = 0; i < contendViews.length; i++) {

            if (contendViews[i] == null) {
                contendViews[i] = new GridLayout(context);
            }

            setContedView(contendViews[i], onePagePlayNumber);
            for (int j = 0; j < onePagePlayNumber; j++) {
                if (i*onePagePlayNumber+j>=videoPlayers.length)break;
                setVideoPlayer(videoPlayers[i * onePagePlayNumber + j], onePagePlayNumber);
                contendViews[i].addView(videoPlayers[i * onePagePlayNumber + j], j);
            }
        }
        adapter = new GridPagerAdapter(contendViews);
        setAdapter(adapter);

    }

    public void maxNum(ArrayList<CameraInfo> cameras) {
        this.allPlayerNumber =cameras.size();
        videoPlayers = new PureVideoPlayer[allPlayerNumber];
        for (int i=0;i<videoPlayers.length;i++){
            videoPlayers[i] = new PureVideoPlayer(context);
            videoPlayers[i].setCamera(cameras.get(i));
        }
    }


    /**
     * 选择界面回调方法
     *
     * @param page
     */
    public void playAll(int page, boolean isLand) {
        oldePage = page;
        for (int j = 0; j < onePagePlayNumber; j++) {
            PureVideoPlayer vv = (PureVideoPlayer) contendViews[page].getChildAt(j);
            if (vv != null) {
                if ("0".equals(vv.getCamera().getCameraState())) {
                    vv.showErrorLayout(context.getString(R.string.camera_offline_help), "", false);
                } else {
                    vv.onLoading();
                    vv.setPwdListener(checkDevicePwdListener);
                    vv.setLink(isLand, pwdList);
                }
            }
        }
    }

    /**
     * 关闭全部
     */
    public void closeAll(int page) {
        if (page == 0 && oldePage == 0)return;
        if (oldePage >= pageNumber)return;
        for (int j = 0; j < onePagePlayNumber; j++) {
            PureVideoPlayer vv = (PureVideoPlayer) contendViews[oldePage].getChildAt(j);
            if (vv!=null)
            vv.onVideoStop();
        }
    }

    /**
     * 关闭全部播放
     */
    public void closeAll() {
        for (int i = 0; i < videoPlayers.length; i++) {
            videoPlayers[i].onVideoStop();
        }
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public PlayNumber getVideoNumber() {
        return onePagePlayNumber==1? PlayNumber.ONE : PlayNumber.FOUR;
    }

    /**
     * 设置设备密码列表集合(局域网View)
     *
     * @param pwdList
     */
    public void setPWDList(Map<String, Map<String, Object>> pwdList) {
        this.pwdList = pwdList;
    }

    public void setPwdListener(PureVideoPlayer.DevicePwdListener checkDevicePwdListener) {
        this.checkDevicePwdListener = checkDevicePwdListener;
    }

    /**
     * 设置播放个数
     *  @param videoNumber
     */
    public void setVideoNumber(PlayNumber videoNumber) {
        switch (videoNumber){
            case ONE:
                onePagePlayNumber=1;
                initViewPagerContent();
                break;
            case FOUR:
                onePagePlayNumber=4;
                initViewPagerContent();
                break;
        }
    }
}
