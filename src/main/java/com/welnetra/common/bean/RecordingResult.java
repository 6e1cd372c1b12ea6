package com.welnetra.common.bean;

import com.norbenia.projectframe.net.ApiResponse;

/**
 * 录音结束的事件：resultString 为文件路径，value 为时长
 */
public class RecordingResult extends ApiResponse<Long> {
}
