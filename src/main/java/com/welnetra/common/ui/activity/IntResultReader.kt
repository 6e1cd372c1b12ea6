package com.welnetra.common.ui.activity

import com.norbenia.projectframe.util.ResultUtils

internal object IntResultReader : (Map<String, Any?>, String) -> Int {
    override fun invoke(map: Map<String, Any?>, key: String): Int {
        val raw = ResultUtils.getStringFromResult(map, key)
        if (raw.isNullOrEmpty()) return 0
        return ResultUtils.getStringFromResult(map, key).toInt()
    }
}
