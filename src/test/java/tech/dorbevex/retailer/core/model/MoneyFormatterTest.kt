/*
 * MoneyFormatter: rupee text up to 7 whole digits and 2 decimals parses to paise, anything else is
 * refused; paise format as ₹ with ".00" dropped and single paise padded.
 */
package tech.dorbevex.retailer.core.model

import org.junit.Assert.assertEquals
import org.junit.Test

class MoneyFormatterTest {
    @Test
    fun parsesAndFormatsRupees() {
        val accepted = listOf("0", "200", " 200.5 ", "200.05", "9999999.99")
        assertEquals(listOf(0L, 20_000L, 20_050L, 20_005L, 999_999_999L), accepted.map(MoneyFormatter::parseRupeesToPaise))
        val refused = listOf("", "12345678", "200.", ".50", "200.555", "-5", "1,000", "₹200", "2e3")
        assertEquals(refused.map { null }, refused.map(MoneyFormatter::parseRupeesToPaise))

        val paise = listOf(12_000L, 12_005L, 12_050L, 50L, 0L, -2_500L)
        assertEquals(listOf("₹120", "₹120.05", "₹120.50", "₹0.50", "₹0", "-₹25"), paise.map(MoneyFormatter::formatRupees))
    }
}
