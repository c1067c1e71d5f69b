// Stand-in for maxkeppeler sheets' SheetStyle (com.maxkeppeler.sheets.core): a sheet shown as a bottom
// sheet or as a dialog (the stand-in sheets always show as a plain dialog).
package com.maxkeppeler.sheets.core;

public enum SheetStyle {
    BOTTOM_SHEET,
    DIALOG
}
