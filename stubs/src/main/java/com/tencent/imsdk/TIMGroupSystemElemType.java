// Stand-in for Tencent IM SDK v4: the kind of a group system notice.
package com.tencent.imsdk;

public enum TIMGroupSystemElemType {
    INVALID, TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE
}
