/*
 * Parses a channel argument: a case-insensitive EMAIL gives EMAIL, and anything else, null
 * included, gives MOBILE.
 */
package tech.dorbevex.retailer.ui.otp

enum class ProfileOtpChannel {
    MOBILE,
    EMAIL;

    companion object {
        fun fromArg(raw: String?): ProfileOtpChannel =
            if (raw.equals("EMAIL", ignoreCase = true)) EMAIL else MOBILE
    }
}
