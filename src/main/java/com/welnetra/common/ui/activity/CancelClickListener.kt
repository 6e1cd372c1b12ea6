/*
 * Closes the builder's dialog on any click; the clicked view, even when null, is ignored.
 */
package com.welnetra.common.ui.activity

import android.view.View
import com.welnetra.common.dialog.CommonDialogBuilder

internal class CancelClickListener(private val holder: CommonDialogBuilder) : View.OnClickListener {
    override fun onClick(view: View?) {
        holder.dismissDialog()
    }
}
