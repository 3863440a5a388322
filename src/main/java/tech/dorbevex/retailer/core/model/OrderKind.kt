/*
 * Pairs each order category with a lowercase apiValue string, and fromApi maps raw strings,
 * including aliases such as new_vle, back to a kind.
 */
package tech.dorbevex.retailer.core.model

enum class OrderKind(val apiValue: String) {
    RECHARGE("recharge"),
    VLE("vle"),
    COUPON("coupon"),
    RESET("reset"),
    OFFLINE_PAN("offline_pan"),
    EDITOR("editor");

    companion object {
        /**
         * Case and outer spaces are ignored, and "all", blank, null or unknown input gives null.
         */
        fun fromApi(raw: String?): OrderKind? = when (raw?.trim()?.lowercase()) {
            "recharge" -> RECHARGE
            "vle", "new_vle" -> VLE
            "coupon", "coupons" -> COUPON
            "reset", "pwd_reset" -> RESET
            "offline_pan" -> OFFLINE_PAN
            "editor" -> EDITOR
            "all", "", null -> null
            else -> null
        }
    }
}
