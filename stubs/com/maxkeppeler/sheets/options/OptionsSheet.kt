// Stand-in for maxkeppeler sheets' OptionsSheet (com.maxkeppeler.sheets.options): a list of options shown
// as a plain android.app.AlertDialog; tapping an option closes it and calls the onPositive listener with
// the option's index and the option.
package com.maxkeppeler.sheets.options

import android.app.AlertDialog
import android.content.Context
import com.maxkeppeler.sheets.core.Sheet

class OptionsSheet : Sheet() {

    private var displayMode: DisplayMode = DisplayMode.LIST
    private val options = mutableListOf<Option>()
    private var optionsListener: ((index: Int, option: Option) -> Unit)? = null

    fun displayMode(displayMode: DisplayMode) {
        this.displayMode = displayMode
    }

    fun with(vararg options: Option) {
        this.options.clear()
        this.options.addAll(options)
    }

    fun onPositive(listener: (index: Int, option: Option) -> Unit) {
        this.optionsListener = listener
    }

    fun show(ctx: Context, func: OptionsSheet.() -> Unit): OptionsSheet {
        this.func()
        // Only the titles are shown, and each option's icon and displayMode are ignored. The
        // library, by contrast, draws each icon in the chosen layout.
        val titles = options.map { it.titleText }.toTypedArray<CharSequence>()
        val builder = AlertDialog.Builder(ctx)
            .setItems(titles) { dialog, which ->
                dialog.dismiss()
                optionsListener?.invoke(which, options[which])
            }
        titleText?.let { builder.setTitle(it) }
        negativeText?.let { text -> builder.setNegativeButton(text) { _, _ -> negativeListener?.invoke() } }
        builder.show()
        return this
    }
}
