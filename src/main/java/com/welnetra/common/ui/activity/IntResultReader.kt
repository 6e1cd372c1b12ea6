/*
 * Parses a map value's text as an Int, returning 0 when it is null or empty.
 */
package com.welnetra.common.ui.activity

import com.norbenia.projectframe.util.MapUtils

internal object IntResultReader : (Map<String, Any?>, String) -> Int {
    override fun invoke(map: Map<String, Any?>, key: String): Int {
        val raw = MapUtils.getString(map, key)
        if (raw.isNullOrEmpty()) return 0
        // Non-numeric text makes toInt throw NumberFormatException.
        return MapUtils.getString(map, key).toInt()
    }
}
