/*
 * Lists the .mp4 files in the public movies directory as a four-column grid, reading each file's
 * duration with MediaPlayer into its title. buildItems pairs each video with a .jpg of the same
 * base name and inserts header items between groups. The section list is rebuilt from disk on
 * every resume and pushed to the adapter. Tapping a non-header item opens VideoActivity with that
 * video.
 */
package com.welnetra.common.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.VideosAdapter;
import com.welnetra.common.bean.VideoBean;
import com.welnetra.common.bean.VideoSection;
import com.welnetra.common.ui.activity.VideoActivity;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.EmptyLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频界面
 */

public class VideoListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private VideosAdapter videosAdapter;
    private List<VideoSection> items;
    private ArrayList<VideoBean> videos;


    /**
     * A header is inserted before the first video and wherever characters 8 and 9 of a video's url
     * differ from the previous one's, so grouping depends on list order. The part of each path
     * before its first dot is compared with each .jpg's; a video with no match adds no item, and
     * one with two matches adds two.
     */
    private void buildItems(List<VideoBean> videos) {
        ArrayList<VideoBean> videosImg = FileUtils.listVideos(FileUtils.getDirectory(Environment.DIRECTORY_MOVIES), ".jpg");
        if (videos != null && videos.size() > 0) {
            for (int i = 0; i < videos.size(); i++) {
                VideoBean video = videos.get(i);//数据源
                if (i == 0 || !video.getUrl().substring(8, 10).equals(videos.get(i - 1).getUrl().substring(8, 10))) {
                    VideoSection section = new VideoSection(true, video.getUrl());
                    items.add(section);
                }
                String[] videoNames = video.getPath().split("\\.");
                for (int j = 0; j < videosImg.size(); j++) {
                    VideoBean imgPath = videosImg.get(j);
                    String[] imgNames = imgPath.getPath().split("\\.");
                    if (videoNames[0].equals(imgNames[0])) {
                        video.setVideoId(imgPath.getName());
                        VideoSection section = new VideoSection(video);
                        items.add(section);
                    }
                }
            }
        }
        // The empty layout is shown when no section was added and hidden again once there are
        // items.
        if (items == null || items.size() == 0) {
            viewHelper.setVisible(R.id.empty_layout, true);
            ((EmptyLayout) viewHelper.getView(R.id.empty_layout)).setType(EmptyLayout.EmptyType.NO_VIDEO_DATA);
        } else {
            viewHelper.setVisible(R.id.empty_layout, false);
        }
    }

    private void onVideoClick(BaseQuickAdapter adapter, View view, int position) {
        // A second tap that TimeUtil counts as too fast is dropped.
        if (TimeUtil.isFastClick()) {
            return;
        }
        // Header items are ignored; only video items open the player screen.
        if (items.get(position).isHeader == false) {
            Intent intent = new Intent(getActivity(), VideoActivity.class);
            intent.putExtra("data",items.get(position).t);
            startActivity(intent);
        }
    }

    private void loadVideos() {
        //文件夹中的视频文件
        items.clear();
        // items was cleared just above, so each reload rebuilds the list instead of appending to
        // it.
        videos = FileUtils.listVideos(FileUtils.getDirectory(Environment.DIRECTORY_MOVIES), ".mp4");
        if (videos != null && !videos.isEmpty()) {
            for (VideoBean item : videos) {
                // Each file gets its own player, released in finally even when prepare fails.
                // getDuration is in milliseconds, and on IOException the title is left unset.
                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setDataSource(item.getName());
                    mp.prepare();
                    item.setTitle(DateUtils.formatDuration(String.valueOf(mp.getDuration())));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    mp.release();
                }
            }
        }
        buildItems(videos);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.videos_fragment;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) viewHelper.getView(R.id.recycler_view);
    }

    @Override
    protected void initData() {
        // items must exist before loadVideos, which clears and fills it.
        items = new ArrayList<>();
        loadVideos();
        if (items == null || items.size() == 0) {
            viewHelper.setVisible(R.id.empty_layout, true);
            ((EmptyLayout) viewHelper.getView(R.id.empty_layout)).setType(EmptyLayout.EmptyType.NO_VIDEO_DATA);
        }
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        videosAdapter = new VideosAdapter(items);
        recyclerView.setAdapter(videosAdapter);
        videosAdapter.setOnItemClickListener((adapter, view, position) -> onVideoClick(adapter, view, position));
    }

    @Override
    public void onResume() {
        super.onResume();
        // items is null until initData has run, so a resume before that skips the reload;
        // otherwise the list is rebuilt from disk and handed to the adapter.
        if (items != null) {
            loadVideos();
        }
        if (videosAdapter != null) {
            videosAdapter.setNewData(items);
        }
    }
}
