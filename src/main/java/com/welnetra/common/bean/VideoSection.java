/*
 * Wraps a VideoBean as a row for a sectioned list, or builds a header row that carries only its
 * header text.
 */
package com.welnetra.common.bean;

import com.chad.library.adapter.base.entity.SectionEntity;

public class VideoSection extends SectionEntity<VideoBean> {
    public VideoSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public VideoSection(VideoBean info) {
        super(info);
    }
}
