// Stand-in for maxkeppeler sheets' Option (com.maxkeppeler.sheets.options): one choice of an options sheet,
// an icon and a title.
package com.maxkeppeler.sheets.options

class Option(val drawableRes: Int, val titleText: String)
