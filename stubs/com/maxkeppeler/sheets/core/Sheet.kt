// Stand-in for maxkeppeler sheets' Sheet (com.maxkeppeler.sheets.core), the base of all sheets: here a
// sheet is shown as a plain android.app.AlertDialog with its title and optional negative/positive buttons.
package com.maxkeppeler.sheets.core

abstract class Sheet {

    protected var titleText: String? = null
    /**
     * Style, corner family and corner radius are stored but never read by the sheets shown here,
     * whereas the library applies them to the sheet.
     */
    protected var sheetStyle: SheetStyle = SheetStyle.BOTTOM_SHEET
    protected var cornerFamily: Int? = null
    protected var cornerRadius: Float? = null
    protected var negativeText: String? = null
    protected var negativeListener: (() -> Unit)? = null
    protected var positiveText: String? = null
    protected var positiveListener: (() -> Unit)? = null

    fun title(title: String) {
        this.titleText = title
    }

    fun style(style: SheetStyle) {
        this.sheetStyle = style
    }

    fun cornerFamily(cornerFamily: Int) {
        this.cornerFamily = cornerFamily
    }

    fun cornerRadius(cornerRadius: Float) {
        this.cornerRadius = cornerRadius
    }

    fun onNegative(negativeText: String, negativeListener: (() -> Unit)? = null) {
        this.negativeText = negativeText
        this.negativeListener = negativeListener
    }

    fun onPositive(positiveText: String, positiveListener: (() -> Unit)? = null) {
        this.positiveText = positiveText
        this.positiveListener = positiveListener
    }
}
