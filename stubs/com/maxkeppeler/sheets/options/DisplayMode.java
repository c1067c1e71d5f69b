// Stand-in for maxkeppeler sheets' DisplayMode (com.maxkeppeler.sheets.options): how options are laid out.
package com.maxkeppeler.sheets.options;

public enum DisplayMode {
    /**
     * Only LIST exists here; the library also has horizontal and vertical grid modes.
     */
    LIST
}
