/*
 * Collects the navigation route patterns and the builder functions that fill in their
 * placeholders. Each pattern with a {name} path segment or query argument pairs with a builder
 * that produces the concrete route to navigate to, so the two must change together.
 */
package tech.dorbevex.retailer.ui.navigation

import android.net.Uri
import tech.dorbevex.retailer.core.model.OrderKind

object Routes {
    const val LOGIN = "login"
    const val OTP_LOGIN = "otp_login"
    const val DASHBOARD = "dashboard"
    const val REPORTS = "reports"
    const val VLE = "vle"
    const val COUPONS = "coupons"
    const val PROFILE = "profile"
    const val WALLET_LEDGER = "wallet_ledger"
    const val FORCE_PASSWORD_CHANGE = "force_password_change"
    
    const val CASHFREE_ADD_MONEY = "cashfree_add_money?suggested={suggested}&shortfall={shortfall}&label={label}"

    /**
     * Amounts are in paise and only the label is URL-encoded. For example, (5000, 1200, "Top up")
     * gives suggested=5000&shortfall=1200&label=Top%20up.
     */
    fun cashfreeAddMoney(suggestedAmountPaise: Long = 0, shortfallPaise: Long = 0, label: String = ""): String {
        return "cashfree_add_money?suggested=$suggestedAmountPaise&shortfall=$shortfallPaise&label=${Uri.encode(label)}"
    }
    const val RECHARGE = "recharge/{category}"

    // Main App Routes

    const val SETTINGS = "settings"
    const val SERVICES = "services"

    const val PROFILE_OTP = "profile_otp?channel={channel}&target={target}&edit={edit}"

    fun recharge(category: String): String {
        return "recharge/$category"
    }

    /**
     * Channel and target are URL-encoded, and edit is written as true or false.
     */
    fun profileOtp(channel: String, target: String = "", allowEdit: Boolean = false): String {
        return "profile_otp?channel=${Uri.encode(channel)}&target=${Uri.encode(target)}&edit=$allowEdit"
    }

    const val ORDERS = "orders?kind={kind}"

    /**
     * A null kind becomes the literal ALL; otherwise the kind's apiValue is inserted without
     * encoding.
     */
    fun orders(kind: OrderKind? = null): String {
        return if (kind == null) {
            "orders?kind=ALL"
        } else {
            "orders?kind=${kind.apiValue}"
        }
    }
    
    const val ORDER_DETAIL = "order/{orderId}"
    fun orderDetail(orderId: String): String = "order/$orderId"
}
