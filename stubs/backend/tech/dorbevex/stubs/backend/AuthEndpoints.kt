/*
 * Stand-in for the app's backend, test class path only: sign-in and account endpoints. Password
 * login with a lock after repeated failures, login status, WhatsApp/email login OTP, token renewal
 * with rotation, logout, password change (every session is signed out and the caller gets fresh
 * tokens), and the profile mobile/email OTPs that mark a contact verified. Codes are 6 random
 * digits, printed on the console and readable through BackendState.lastOtp.
 */
package tech.dorbevex.stubs.backend

import java.time.Duration
import tech.dorbevex.retailer.core.model.AuthTokenResponseDto
import tech.dorbevex.retailer.core.model.ChangePasswordRequest
import tech.dorbevex.retailer.core.model.LoginStatusDto
import tech.dorbevex.retailer.core.model.LoginStatusRequest
import tech.dorbevex.retailer.core.model.LogoutRequest
import tech.dorbevex.retailer.core.model.MobileLoginRequest
import tech.dorbevex.retailer.core.model.OtpOptionsDto
import tech.dorbevex.retailer.core.model.OtpSendRequest
import tech.dorbevex.retailer.core.model.OtpSendResponseDto
import tech.dorbevex.retailer.core.model.OtpVerifyLoginRequest
import tech.dorbevex.retailer.core.model.ProfileEmailSendRequest
import tech.dorbevex.retailer.core.model.ProfileEmailVerifyRequest
import tech.dorbevex.retailer.core.model.ProfileMobileSendRequest
import tech.dorbevex.retailer.core.model.ProfileMobileVerifyRequest
import tech.dorbevex.retailer.core.model.ProfileOtpSendResponseDto
import tech.dorbevex.retailer.core.model.ProfileOtpVerifyResponseDto
import tech.dorbevex.retailer.core.model.RefreshRequest
import tech.dorbevex.stubs.backend.BackendState.Companion.mask

internal const val MAX_LOGIN_FAILURES = 5
private const val LOCK_BASE_SECONDS = 60
private const val OTP_MINUTES = 5
private const val OTP_MAX_ATTEMPTS = 5
private const val OTP_RESEND_SECONDS = 30
internal val MOBILE = Regex("^[6-9]\\d{9}$")
private val EMAIL = Regex("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

/** Six digits, optionally after a word and a dash as in "VERIFY-123456". */
private val OTP_CODE = Regex("^(?:[A-Z]+-)?(\\d{6})$")

/** 60 s for the first lock, doubling for each lock after it, at most an hour. */
private fun lockSeconds(previousLocks: Int) = (LOCK_BASE_SECONDS shl previousLocks.coerceAtMost(6)).coerceAtMost(3600)

private fun BackendState.guardFor(identifier: String): LoginGuard =
    loginGuards.getOrPut(if (account.matches(identifier)) "account:${account.id}" else identifier.lowercase()) { LoginGuard() }

internal fun BackendState.authenticate(bearer: String?): Session {
    val now = now()
    return sessions.firstOrNull { bearer != null && it.accessToken == bearer && now.isBefore(it.accessExpiresAt) }
        ?: fail(401, "Session expired. Sign in again.", "UNAUTHORIZED")
}

private fun BackendState.issueTokens(session: Session): AuthTokenResponseDto {
    val now = now()
    session.accessToken = "at_${token()}"
    session.accessExpiresAt = now.plusSeconds(accessTtlSeconds)
    session.refreshToken = "rt_${token()}"
    session.refreshExpiresAt = now.plusSeconds(refreshTtlSeconds)
    return AuthTokenResponseDto("Bearer", session.accessToken, session.refreshToken, accessTtlSeconds, refreshTtlSeconds, user())
}

private fun BackendState.openSession(deviceId: String): AuthTokenResponseDto {
    if (deviceId.isBlank()) fail(400, "Missing device id.")
    return issueTokens(Session(deviceId).also { sessions += it })
}

internal fun BackendState.login(req: MobileLoginRequest): AuthTokenResponseDto {
    val identifier = req.identifier.trim()
    if (identifier.isEmpty() || req.password.isEmpty()) fail(400, "Enter your user ID and password.")
    val guard = guardFor(identifier)
    guard.lockRemaining(now())?.let { fail(429, "Too many failed attempts. Try again in $it seconds.", "LOCKED", it, true) }
    if (!account.matches(identifier) || req.password != account.password) {
        guard.failures++
        if (guard.failures >= MAX_LOGIN_FAILURES) {
            val wait = lockSeconds(guard.locks++)
            guard.lockedUntil = now().plusSeconds(wait.toLong())
            fail(429, "Too many failed attempts. Sign-in is locked for $wait seconds.", "LOCKED", wait, true)
        }
        val left = MAX_LOGIN_FAILURES - guard.failures
        fail(401, "Invalid user ID or password. $left attempt(s) left before a temporary lock.", "INVALID_CREDENTIALS")
    }
    guard.failures = 0
    guard.locks = 0
    return openSession(req.deviceId)
}

internal fun BackendState.loginStatus(req: LoginStatusRequest): LoginStatusDto {
    val guard = guardFor(req.identifier.trim())
    val remaining = guard.lockRemaining(now())
    return LoginStatusDto(
        locked = remaining != null,
        retryAfterSeconds = remaining ?: 0,
        lockedUntil = guard.lockedUntil?.let(BackendState::stamp),
        failedAttempts = guard.failures,
        nextWaitSeconds = lockSeconds(guard.locks),
    )
}

internal fun BackendState.refresh(req: RefreshRequest): AuthTokenResponseDto {
    val session = sessions.firstOrNull { it.refreshToken == req.refreshToken }
    if (session == null || !now().isBefore(session.refreshExpiresAt) || session.deviceId != req.deviceId) {
        session?.let(sessions::remove)
        fail(401, "Session expired. Sign in again.", "UNAUTHORIZED")
    }
    return issueTokens(session)
}

/** Ends the session named by the refresh token or by the access token it was sent with. */
internal fun BackendState.logout(req: LogoutRequest, bearer: String?) {
    sessions.removeAll { (req.refreshToken != null && it.refreshToken == req.refreshToken) || (bearer != null && it.accessToken == bearer) }
}

internal fun BackendState.changePassword(req: ChangePasswordRequest): AuthTokenResponseDto {
    if (req.currentPassword != account.password) fail(400, "Current password is incorrect.", "INVALID_CREDENTIALS")
    if (req.newPassword.length < 8) fail(400, "New password must be at least 8 characters.")
    if (req.newPassword != req.confirmPassword) fail(400, "New password and confirmation do not match.")
    if (req.newPassword == req.currentPassword) fail(400, "New password must differ from the current password.")
    account.password = req.newPassword
    account.mustChangePassword = false
    sessions.clear()
    return openSession(req.deviceId)
}

internal fun BackendState.otpOptions() = OtpOptionsDto(whatsapp = seed.otp.whatsapp, email = seed.otp.email)

/** Sends a new code for [purpose] and [subject], at most once per resend interval. */
private fun BackendState.issueOtp(purpose: String, subject: String, target: String, context: String?): OtpChallenge {
    val now = now()
    val throttleKey = "$purpose|$subject"
    lastSent[throttleKey]?.let { sent ->
        val wait = OTP_RESEND_SECONDS - Duration.between(sent, now).seconds
        if (wait > 0) fail(429, "Wait $wait seconds before requesting another OTP.", "OTP_RATE_LIMITED", wait.toInt())
    }
    lastSent[throttleKey] = now
    challenges.values.removeAll { it.purpose == purpose && it.subject == subject }
    val challenge = OtpChallenge("otp_${token()}", purpose, subject, target, context, newOtpCode(target), now.plusSeconds(OTP_MINUTES * 60L))
    challenges[challenge.id] = challenge
    return challenge
}

/** Checks a code against its challenge; [subject] and [context] must match when given. */
private fun BackendState.checkOtp(challengeId: String, purpose: String, subject: String?, context: String?, code: String): OtpChallenge {
    val challenge = challenges[challengeId.trim()]
    if (challenge == null || challenge.used || !now().isBefore(challenge.expiresAt)) {
        fail(400, "OTP expired or not found. Request a new OTP.", "OTP_EXPIRED")
    }
    if (challenge.purpose != purpose || (subject != null && subject != challenge.subject) ||
        (context != null && challenge.context != null && context != challenge.context)
    ) {
        fail(400, "This OTP was not sent for this request. Request a new OTP.", "OTP_MISMATCH")
    }
    if (challenge.attempts >= OTP_MAX_ATTEMPTS) fail(429, "Too many incorrect attempts. Request a new OTP.", "OTP_LOCKED")
    val digits = OTP_CODE.matchEntire(code.trim().uppercase())?.groupValues?.get(1)
    if (digits != challenge.code) {
        challenge.attempts++
        fail(400, "Incorrect OTP. ${OTP_MAX_ATTEMPTS - challenge.attempts} attempt(s) left.", "OTP_INVALID")
    }
    challenge.used = true
    return challenge
}

internal fun BackendState.sendLoginOtp(req: OtpSendRequest): OtpSendResponseDto {
    if (!req.purpose.equals("LOGIN", ignoreCase = true)) fail(400, "Unsupported OTP purpose.")
    val channel = req.channel.uppercase()
    val enabled = when (channel) {
        "WHATSAPP" -> seed.otp.whatsapp
        "EMAIL" -> seed.otp.email
        else -> false
    }
    if (!enabled) fail(400, "OTP by $channel is not available.", "OTP_CHANNEL_DISABLED")
    val mobile = req.mobile.trim()
    if (!MOBILE.matches(mobile)) fail(400, "Enter a valid 10-digit mobile number.")
    if (!req.consent) fail(400, "Consent is required to receive the OTP.")
    if (req.context.isBlank()) fail(400, "Missing device context.")
    if (mobile != account.mobile) fail(404, "No retailer account uses this mobile number.", "NOT_FOUND")
    val target = if (channel == "EMAIL") account.email else mobile
    val challenge = issueOtp("LOGIN", mobile, target, req.context)
    val label = if (channel == "EMAIL") "Email ${target.take(2)}••••@${target.substringAfter('@')}" else "WhatsApp ${mask(mobile)}"
    return OtpSendResponseDto(challenge.id, "LOGIN", label, OTP_MINUTES, OTP_RESEND_SECONDS, "OTP sent to $label.")
}

internal fun BackendState.verifyLoginOtp(req: OtpVerifyLoginRequest): AuthTokenResponseDto {
    checkOtp(req.challengeId, "LOGIN", req.mobile.trim(), req.context, req.code)
    if (account.mobile != req.mobile.trim()) fail(404, "No retailer account uses this mobile number.", "NOT_FOUND")
    loginGuards.remove("account:${account.id}")
    return openSession(req.deviceId)
}

internal fun BackendState.sendProfileMobileOtp(req: ProfileMobileSendRequest): ProfileOtpSendResponseDto {
    val mobile = req.mobile?.trim() ?: account.mobile
    if (!MOBILE.matches(mobile)) fail(400, "Enter a valid 10-digit Indian mobile number.")
    if (!req.consent) fail(400, "Confirm consent to receive WhatsApp OTP.")
    if (mobile == account.mobile && account.mobileVerified) {
        return ProfileOtpSendResponseDto(
            alreadyVerified = true, emailVerified = account.emailVerified, mobileVerified = true, mobile = mobile,
            state = "VERIFIED", message = "Mobile number is already verified.", user = user(),
        )
    }
    val challenge = issueOtp("PROFILE_MOBILE", mobile, mobile, req.context)
    return ProfileOtpSendResponseDto(
        emailVerified = account.emailVerified, mobileVerified = account.mobileVerified, challengeId = challenge.id,
        mobile = mobile, state = "SENT", expiresMinutes = OTP_MINUTES, retryAfterSeconds = OTP_RESEND_SECONDS,
        message = "OTP sent on WhatsApp to ${mask(mobile)}.", user = user(),
    )
}

internal fun BackendState.verifyProfileMobileOtp(req: ProfileMobileVerifyRequest): ProfileOtpVerifyResponseDto {
    val challenge = checkOtp(req.challengeId, "PROFILE_MOBILE", req.mobile?.trim(), req.context, req.code)
    account.mobile = challenge.subject
    account.mobileVerified = true
    return ProfileOtpVerifyResponseDto(true, account.emailVerified, true, "Mobile number verified.", user())
}

internal fun BackendState.sendProfileEmailOtp(req: ProfileEmailSendRequest): ProfileOtpSendResponseDto {
    val email = req.email?.trim()?.lowercase() ?: account.email.lowercase()
    if (!EMAIL.matches(email)) fail(400, "Enter a valid email address.")
    if (email.equals(account.email, ignoreCase = true) && account.emailVerified) {
        return ProfileOtpSendResponseDto(
            alreadyVerified = true, emailVerified = true, mobileVerified = account.mobileVerified, email = email,
            state = "VERIFIED", message = "Email address is already verified.", user = user(),
        )
    }
    val challenge = issueOtp("PROFILE_EMAIL", email, email, null)
    return ProfileOtpSendResponseDto(
        emailVerified = account.emailVerified, mobileVerified = account.mobileVerified, challengeId = challenge.id,
        email = email, state = "SENT", expiresMinutes = OTP_MINUTES, retryAfterSeconds = OTP_RESEND_SECONDS,
        message = "OTP sent to $email.", user = user(),
    )
}

internal fun BackendState.verifyProfileEmailOtp(req: ProfileEmailVerifyRequest): ProfileOtpVerifyResponseDto {
    val challenge = checkOtp(req.challengeId, "PROFILE_EMAIL", req.email?.trim()?.lowercase(), null, req.code)
    account.email = challenge.subject
    account.emailVerified = true
    return ProfileOtpVerifyResponseDto(true, true, account.mobileVerified, "Email address verified.", user())
}
