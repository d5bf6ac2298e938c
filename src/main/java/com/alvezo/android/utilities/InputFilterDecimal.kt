package com.alvezo.android.utilities

import android.text.InputFilter
import android.text.Spanned

/**
 * Accepts an amount with at most [digitsBeforePoint] integer digits and [digitsAfterPoint]
 * fraction digits; any other edit is refused.
 */
class InputFilterDecimal(digitsBeforePoint: Int, digitsAfterPoint: Int) : InputFilter {
    private val pattern = Regex("\\d{0,$digitsBeforePoint}(\\.\\d{0,$digitsAfterPoint})?")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Checks the whole text as it would read after the edit, e.g. "12.3" plus a typed "4" is
        // tested as "12.34".
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        // null keeps the edit and "" drops it. An empty field and a lone "." both match, so the
        // user can clear the field or start with the fraction.
        return if (pattern.matches(result)) null else ""
    }
}
