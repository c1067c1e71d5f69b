// Stand-in for maxkeppeler sheets' InfoSheet (com.maxkeppeler.sheets.info): a title and a content text
// with negative/positive buttons, shown as a plain android.app.AlertDialog; each button closes it and
// calls its listener.
package com.maxkeppeler.sheets.info

import android.app.AlertDialog
import android.content.Context
import com.maxkeppeler.sheets.core.Sheet

class InfoSheet : Sheet() {

    private var contentText: String? = null

    fun content(content: String) {
        this.contentText = content
    }

    fun show(ctx: Context, func: InfoSheet.() -> Unit): InfoSheet {
        this.func()
        val builder = AlertDialog.Builder(ctx)
        titleText?.let { builder.setTitle(it) }
        contentText?.let { builder.setMessage(it) }
        negativeText?.let { text -> builder.setNegativeButton(text) { _, _ -> negativeListener?.invoke() } }
        positiveText?.let { text -> builder.setPositiveButton(text) { _, _ -> positiveListener?.invoke() } }
        builder.show()
        return this
    }
}
