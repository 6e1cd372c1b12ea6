/*
 * Shows videos grouped into sections. BaseSectionQuickAdapter picks the header or content layout
 * for each item and the matching convert method. Header items bind only their header text. Content
 * items bind the wrapped video's title and an image loaded by its video id.
 */
package com.welnetra.common.adapter;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetra.common.R;
import com.welnetra.common.bean.VideoSection;
import com.welnetra.common.util.ImageLoader;

import java.util.List;

public class VideosAdapter extends BaseSectionQuickAdapter<VideoSection,BaseViewHolder> {

    public VideosAdapter(List<VideoSection> data) {
        super(R.layout.rv_video_content_layout, R.layout.rv_header_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final VideoSection item) {
        helper.setText(R.id.tv_duration, item.t.getTitle());
        ImageLoader.loadDefault(helper.getView(R.id.iv_photo), item.t.getVideoId());
    }

    @Override
    protected void convertHead(BaseViewHolder helper, final VideoSection item) {
       helper.setText(R.id.tv_head, item.header);
    }
}
