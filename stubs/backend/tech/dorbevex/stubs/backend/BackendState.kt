/*
 * Stand-in for the app's backend, test class path only: the data it starts from (seed.json) and
 * the state it keeps, i.e. one retailer account with its wallet, ledger, orders, VLE records,
 * Cashfree top-ups, sessions and OTP challenges. The endpoints (AuthEndpoints.kt,
 * ServiceEndpoints.kt) change it while holding the state's lock. Test code reads it and plays the
 * parts no endpoint plays: an admin approving or rejecting a VLE (VleRecord.approval), the payment
 * gateway reporting a payment (paidGatewayOrders), time passing (clockOffset), sessions being
 * revoked (sessions). Changes made while a request may be running belong inside edit { }.
 */
package tech.dorbevex.stubs.backend

import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.Serializable
import tech.dorbevex.retailer.core.model.LedgerEntryDto
import tech.dorbevex.retailer.core.model.MoneyFormatter
import tech.dorbevex.retailer.core.model.OrderItemDto
import tech.dorbevex.retailer.core.model.OrderKind
import tech.dorbevex.retailer.core.model.OtpOptionsDto
import tech.dorbevex.retailer.core.model.RatesDto
import tech.dorbevex.retailer.core.model.RechargeOperatorDto
import tech.dorbevex.retailer.core.model.RechargeQuoteDto
import tech.dorbevex.retailer.core.model.UserDto
import tech.dorbevex.retailer.core.model.VleRecordDto

/** seed.json; amounts are in paise, an operator's discount is in basis points of the amount. */
@Serializable
internal class Seed(
    val account: SeedAccount,
    val brand: String = "Acme Retail",
    val servicesAvailable: Boolean = true,
    val supportWhatsapp: String = "",
    val rates: RatesDto = RatesDto(),
    val states: List<List<String>> = emptyList(),
    val otp: OtpOptionsDto = OtpOptionsDto(whatsapp = true),
    val recharge: SeedRecharge,
    val cashfree: SeedCashfree,
)

@Serializable
internal class SeedAccount(
    val id: String,
    val identifier: String,
    val password: String,
    val name: String,
    val mobile: String,
    val email: String,
    val walletBalance: Long,
    val mustChangePassword: Boolean = false,
    val mobileVerified: Boolean = false,
    val emailVerified: Boolean = false,
)

@Serializable
internal class SeedRecharge(
    val enabled: Boolean = true,
    val minAmount: Long = 1_000,
    val maxAmount: Long = 1_000_000,
    val operators: List<RechargeOperatorDto> = emptyList(),
)

@Serializable
internal class SeedCashfree(
    val enabled: Boolean = true,
    val mode: String = "sandbox",
    val minAmount: Long = 100,
    val maxAmount: Long = 1_000_000,
)

class Account internal constructor(seed: SeedAccount) {
    val id = seed.id
    val identifier = seed.identifier
    var password = seed.password
    val name = seed.name
    var mobile = seed.mobile
    var email = seed.email
    var walletBalance = seed.walletBalance
    var mustChangePassword = seed.mustChangePassword
    var mobileVerified = seed.mobileVerified
    var emailVerified = seed.emailVerified

    internal fun matches(login: String) =
        login.equals(identifier, ignoreCase = true) || login == mobile || login.equals(email, ignoreCase = true)
}

/** One signed-in device; refreshing rotates both tokens. */
class Session internal constructor(val deviceId: String) {
    var accessToken = ""
    var accessExpiresAt: Instant = Instant.EPOCH
    var refreshToken = ""
    var refreshExpiresAt: Instant = Instant.EPOCH
}

/** [subject] is what the code proves (the mobile or email); [target] is where it was sent. */
internal class OtpChallenge(
    val id: String,
    val purpose: String,
    val subject: String,
    val target: String,
    val context: String?,
    val code: String,
    val expiresAt: Instant,
) {
    var attempts = 0
    var used = false
}

class StoredOrder internal constructor(val seq: Long, val idempotencyKey: String, var item: OrderItemDto)

class StoredLedgerEntry internal constructor(val seq: Long, val entry: LedgerEntryDto)

/** A registered VLE; its [approval] (PENDING, APPROVED or REJECTED) is the back office's word. */
class VleRecord internal constructor(
    val id: String,
    val orderId: String,
    val mobile: String,
    val name: String,
    val shopName: String,
    val stateCode: String,
    val pan: String,
    val created: Instant,
) {
    @Volatile var approval: String = "PENDING"
    internal var checked: Instant? = null
}

class Topup internal constructor(
    val id: String,
    val idempotencyKey: String,
    val amount: Long,
    val paymentSessionId: String,
    val created: Instant,
    val expiresAt: Instant,
) {
    var state = "ACTIVE"
    internal var checked: Instant? = null
}

internal class LoginGuard {
    var failures = 0
    var locks = 0
    var lockedUntil: Instant? = null

    /** Seconds left on a running lock, or null; an expired lock is lifted here. */
    fun lockRemaining(now: Instant): Int? {
        val until = lockedUntil ?: return null
        if (!now.isBefore(until)) {
            lockedUntil = null
            failures = 0
            return null
        }
        return Duration.between(now, until).toMillis().let { ((it + 999) / 1000).toInt() }
    }
}

internal class StoredQuote(val quote: RechargeQuoteDto, val expiresAt: Instant)

class BackendState internal constructor(
    internal val seed: Seed,
    val accessTtlSeconds: Long,
    val refreshTtlSeconds: Long,
) {
    /** Added to the wall clock for every rule that involves time (tokens, OTPs, locks, quotes). */
    @Volatile var clockOffset: Duration = Duration.ZERO

    val account = Account(seed.account)
    val sessions = mutableListOf<Session>()
    /** Oldest first, like [ledger]. */
    val orders = mutableListOf<StoredOrder>()
    val ledger = mutableListOf<StoredLedgerEntry>()
    val vles = mutableListOf<VleRecord>()
    val topups = mutableListOf<Topup>()

    /** Top-up ids the gateway has been paid for; cashfree/verify and cancel credit them once. */
    val paidGatewayOrders: MutableSet<String> = ConcurrentHashMap.newKeySet()

    internal val challenges = mutableMapOf<String, OtpChallenge>()
    internal val lastSent = mutableMapOf<String, Instant>()
    internal val loginGuards = mutableMapOf<String, LoginGuard>()
    internal val quotes = mutableMapOf<String, StoredQuote>()
    private val lastCodes = ConcurrentHashMap<String, String>()
    private val random = SecureRandom()
    private var seq = 0L

    /** The last OTP sent to a mobile number or email address, as printed on the console. */
    fun lastOtp(target: String): String? = lastCodes[target.trim().lowercase()]

    /** Runs [block] under the lock the endpoints hold. */
    fun <T> edit(block: BackendState.() -> T): T = synchronized(this) { block() }

    fun now(): Instant = Instant.now().plus(clockOffset)

    internal fun nextSeq() = ++seq

    internal fun token(): String = ByteArray(16).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    internal fun newOtpCode(target: String): String {
        val code = "%06d".format(random.nextInt(1_000_000))
        lastCodes[target.trim().lowercase()] = code
        println("[backend] OTP for $target: $code")
        return code
    }

    /** Changes with the rates, so a coupon order priced under old rates is refused. */
    internal fun commissionToken(): String = MessageDigest.getInstance("SHA-256")
        .digest("${seed.rates.vle}|${seed.rates.coupon}".toByteArray())
        .joinToString("") { "%02x".format(it) }.take(20).let { "ct_$it" }

    internal fun user() = UserDto(
        id = account.id,
        email = account.email,
        name = account.name,
        role = "retailer",
        emailVerified = account.emailVerified,
        mobileVerified = account.mobileVerified,
        mobile = account.mobile,
        mustChangePassword = account.mustChangePassword,
    )

    internal fun ownVle(): VleRecord? = vles.lastOrNull { !it.approval.equals(REJECTED, ignoreCase = true) }

    internal fun VleRecord.dto() = VleRecordDto(
        id = id,
        approval = approval.uppercase(),
        canCheckApproval = approval.equals(PENDING, ignoreCase = true),
        created = stamp(created),
        checked = checked?.let(::stamp),
    )

    internal fun orderById(id: String): StoredOrder? = orders.firstOrNull { it.item.id == id }

    /** Creates an order; [build] gets its id, reference and creation time. */
    internal fun newOrder(kind: OrderKind, key: String, build: (String, String, String) -> OrderItemDto): OrderItemDto {
        val n = nextSeq()
        val prefix = when (kind) { OrderKind.RECHARGE -> "RCH"; OrderKind.VLE -> "VLE"; else -> "CPN" }
        val item = build("ord_$n", "$prefix-%06d".format(n), stamp(now()))
        orders += StoredOrder(n, key, item)
        return item
    }

    /** Moves money in (positive) or out (negative) of the wallet and records it in the ledger. */
    internal fun post(amount: Long, kind: String, description: String, order: OrderItemDto?, reference: String?) {
        account.walletBalance += amount
        val n = nextSeq()
        ledger += StoredLedgerEntry(
            n,
            LedgerEntryDto(
                id = "led_$n",
                orderId = order?.id,
                orderReference = order?.orderReference,
                amount = amount,
                kind = kind,
                reference = reference,
                description = description,
                created = stamp(now()),
            ),
        )
    }

    internal fun requireBalance(total: Long) {
        if (account.walletBalance < total) {
            fail(
                402,
                "Insufficient wallet balance: ${rupees(total)} needed, ${rupees(account.walletBalance)} available.",
                "INSUFFICIENT_BALANCE",
            )
        }
    }

    /** Applies what happened outside the endpoints: VLE decisions and top-up expiry. */
    internal fun settle() {
        val now = now()
        topups.filter { it.state == "ACTIVE" && !now.isBefore(it.expiresAt) }.forEach { it.state = "FAILED" }
        for (vle in vles) {
            val stored = orderById(vle.orderId) ?: continue
            val order = stored.item
            val approval = vle.approval.uppercase()
            if (approval == APPROVED && order.status != "SUCCESS") {
                stored.item = order.copy(
                    status = "SUCCESS", approval = APPROVED, vleId = vle.id,
                    message = "VLE ID ${vle.id} approved.", updated = stamp(now),
                )
            } else if (approval == REJECTED && order.status != "FAILED") {
                post(order.total, "REFUND", "Refund: VLE registration ${vle.id} rejected", order, vle.id)
                stored.item = order.copy(
                    status = "FAILED", approval = REJECTED, paymentState = "REFUNDED",
                    message = "VLE registration rejected; ${rupees(order.total)} refunded to the wallet.",
                    updated = stamp(now),
                )
            }
        }
    }

    internal companion object {
        const val PENDING = "PENDING"
        const val APPROVED = "APPROVED"
        const val REJECTED = "REJECTED"

        fun stamp(at: Instant): String = at.truncatedTo(ChronoUnit.SECONDS).toString()
        fun rupees(paise: Long): String = MoneyFormatter.formatRupees(paise)
        fun mask(mobile: String): String = if (mobile.length >= 6) "${mobile.take(2)}••••${mobile.takeLast(4)}" else mobile
    }
}
