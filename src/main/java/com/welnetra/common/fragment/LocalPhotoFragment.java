/*
 * Lists the .jpg and .png images found in the pictures directory in a 4-column grid, grouped under
 * section headers, with a floating header label pinned above the grid. loadLocalPhotos rebuilds
 * photoBeans (the plain images) and photoItems (headers interleaved with images). initData builds
 * the grid only when photoItems is non-empty. The scroll listener moves and relabels the floating
 * header as sections pass the top. onResume reloads the images and then either refreshes the
 * existing adapter or builds the grid for the first time. Tapping an image opens PhotosActivity
 * with the whole image list.
 */
package com.welnetra.common.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welnetra.common.R;
import com.welnetra.common.adapter.PhotosAdapter;
import com.welnetra.common.bean.VideoBean;
import com.welnetra.common.bean.VideoSection;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.ui.activity.PhotosActivity;
import com.welnetra.common.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

public class LocalPhotoFragment extends BaseFragment {

    private List<VideoSection> photoItems;
    private TextView headerText;
    private RecyclerView recyclerView;
    private float headerHeight;
    private ArrayList<VideoBean> photoBeans;
    private GridLayoutManager gridManager;
    private PhotosAdapter photoAdapter;
    private int firstVisible = 0;

    public LocalPhotoFragment() {
        super();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.photos_fragment;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) viewHelper.getView(R.id.recycler_view);
        headerText = (TextView) viewHelper.getView(R.id.tv_head);
    }

    @Override
    protected void initData() {

        photoItems = new ArrayList<>();
        loadLocalPhotos();

        // With no items the method returns before the adapter is created, so photoAdapter stays
        // null; onResume then calls initData again once images exist.
        if (photoItems == null || photoItems.size() == 0) {
            viewHelper.setVisible(R.id.empty_layout, true);
            ((EmptyLayout) viewHelper.getView(R.id.empty_layout)).setType(EmptyLayout.EmptyType.NO_PIC_DATA);
            return;
        }

        headerText.setText(photoItems.get(0).header);

        gridManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(gridManager);

        photoAdapter = new PhotosAdapter(photoItems);
        recyclerView.setAdapter(photoAdapter);

        setScrollListener();

        photoAdapter.setOnItemClickListener((adapter, view, position) -> onPhotoClick(adapter, view, position));

    }

    private void setScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The header height is only captured once a scroll state changes, so it is 0 until
                // then and the push-up effect below cannot start earlier.
                headerHeight = headerText.getHeight();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (photoItems == null || photoItems.size() == 0) return;

                // When the top item is a section header, the floating label is shifted up by the
                // overlap. With headerHeight 40 and the header row's top at 15, setY(-25) moves
                // the label out as the next section arrives.
                if (photoItems.get(firstVisible).isHeader) {
                    View view = gridManager.findViewByPosition(firstVisible);
                    if (view != null) {
                        if (headerHeight <= view.getTop()) {
                            headerText.setY(0);
                        } else if (headerHeight > view.getTop()) {
                            //移动headerText
                            headerText.setY(-(headerHeight - view.getTop()));
                        }
                    }
                }
                // The label text only changes when the first visible position changes, and the
                // pushed-up offset is reset afterwards.
                if (firstVisible != gridManager.findFirstVisibleItemPosition()) {
                    firstVisible = gridManager.findFirstVisibleItemPosition();
                    if (photoItems == null || photoItems.size() == 0) return;

                    if (photoItems.get(firstVisible).isHeader) {
                        //置顶的是header
                        headerText.setText(photoItems.get(firstVisible).header);
                    } else {
                        // When scrolling up onto a non-header item, the label is taken from the
                        // item directly above.
                        if (dy < 0) {
                            //向上滚动时，异常处理
                            headerText.setText(photoItems.get(firstVisible - 1).header);
                        }

                    }
                    headerText.setY(0);
                }
            }
        });
    }

    private void onPhotoClick(BaseQuickAdapter adapter, View view, int position) {

        // Ignores repeated taps that arrive in quick succession.
        if (TimeUtil.isFastClick()) {  // 双击
            return;
        }

        if (!photoItems.get(position).isHeader) {

            Intent intent = new Intent(getActivity(), PhotosActivity.class);
            // Header rows are not in photoBeans, so the grid position is converted to an image
            // index. In [H, A, B, H, C], position 4 (C) becomes index 2.
            intent.putExtra("index", photoBeans.indexOf(photoItems.get(position).t));
            intent.putParcelableArrayListExtra("data", photoBeans);

            View shareView = view.findViewById(R.id.iv_photo);
            // On API 22 and above, the tapped iv_photo is used as a shared element for the
            // transition; older versions start the activity without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                ActivityOptionsCompat activityOptionsCompat =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), shareView, getString(R.string.shared_elements));
                ContextCompat.startActivity(getActivity(), intent, activityOptionsCompat.toBundle());
            } else {
                startActivity(intent);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadLocalPhotos();
        // The list is rebuilt, so the remembered top position is reset to match.
        firstVisible = 0;
        if (photoAdapter != null) photoAdapter.setNewData(photoItems);
        else if (photoItems.size() > 0) initData();
    }

    private void loadLocalPhotos() {
        // Relies on photoItems having already been created in initData.
        photoItems.clear();

        photoBeans = FileUtils.listVideos(FileUtils.getDirectory(Environment.DIRECTORY_PICTURES), ".jpg", ".png");
        if (photoBeans != null && photoBeans.size() > 0) {
            viewHelper.setVisible(R.id.empty_layout, false);
            for (int i = 0; i < photoBeans.size(); i++) {
                VideoBean bean = photoBeans.get(i);
                // A header is inserted before the first image and wherever characters 8–9 of an
                // image's URL differ from the previous image's. The header holds that image's URL.
                // For A and B with equal characters and C with different ones, the result is
                // [H(A), A, B, H(C), C]. Every URL must have at least 10 characters, or substring
                // throws.
                if (i == 0 || !bean.getUrl().substring(8, 10).equals(photoBeans.get(i - 1).getUrl().substring(8, 10))) {
                    VideoSection section = new VideoSection(true, bean.getUrl());
                    photoItems.add(section);
                }

                VideoSection section = new VideoSection(bean);
                photoItems.add(section);
            }


        } else {
            viewHelper.setVisible(R.id.empty_layout, true);
            ((EmptyLayout) viewHelper.getView(R.id.empty_layout)).setType(EmptyLayout.EmptyType.NO_PIC_DATA);
        }
    }
}
