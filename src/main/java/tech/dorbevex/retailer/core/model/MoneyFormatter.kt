/*
 * Converts between Long paise amounts and ₹ strings, formatting for display and parsing rupee text
 * back into whole paise.
 */
package tech.dorbevex.retailer.core.model

object MoneyFormatter {
    fun formatRupees(paise: Long): String {
        val negative = paise < 0
        val abs = kotlin.math.abs(paise)
        val rupees = abs / 100
        val rem = abs % 100
        // 12005 gives ₹120.05 and 12000 gives ₹120, so zero paise are dropped and padding keeps 5
        // paise from showing as .5.
        val formatted = if (rem == 0L) "₹$rupees" else "₹$rupees.${rem.toString().padStart(2, '0')}"
        return if (negative) "-$formatted" else formatted
    }

    /**
     * Accepts "200", "200.5", "200.50" and returns paise. Null if invalid.
     */
    fun parseRupeesToPaise(input: String): Long? {
        val trimmed = input.trim()
        val regex = Regex("""^(\d{1,7})(?:\.(\d{1,2}))?$""")
        val m = regex.matchEntire(trimmed) ?: return null
        val whole = m.groupValues[1].toLongOrNull() ?: return null
        val fracStr = m.groupValues[2]
        val frac = when {
            fracStr.isEmpty() -> 0L
            // A single digit means tenths, so "200.5" gives 20000 + 50 = 20050 paise.
            fracStr.length == 1 -> fracStr.toLong() * 10
            else -> fracStr.padEnd(2, '0').toLong()
        }
        return whole * 100 + frac
    }
}
