/*
 * Stand-in for the app's backend, test class path only: the wallet and service endpoints.
 * Dashboard, cursor-paged ledger and orders (newest first), order detail, Cashfree top-ups (the
 * stub never sees a payment: only a top-up id that test code put in paidGatewayOrders is credited
 * on verify or cancel), recharge quotes and orders, VLE preview, registration and status, and
 * coupon orders for an approved VLE. Every order debits the wallet with a ledger entry; an
 * idempotency key already used gives back the stored order marked reusedExisting, with no second
 * debit.
 */
package tech.dorbevex.stubs.backend

import tech.dorbevex.retailer.core.model.AccountVleDto
import tech.dorbevex.retailer.core.model.CashfreeCreateRequest
import tech.dorbevex.retailer.core.model.CashfreeDashboardDto
import tech.dorbevex.retailer.core.model.CashfreeIdRequest
import tech.dorbevex.retailer.core.model.CashfreeTopupDto
import tech.dorbevex.retailer.core.model.CouponSubmitRequest
import tech.dorbevex.retailer.core.model.CustomerConfigDto
import tech.dorbevex.retailer.core.model.HomePreferencesDto
import tech.dorbevex.retailer.core.model.LedgerPageDto
import tech.dorbevex.retailer.core.model.MobileDashboardDto
import tech.dorbevex.retailer.core.model.OrderEnvelopeDto
import tech.dorbevex.retailer.core.model.OrderItemDto
import tech.dorbevex.retailer.core.model.OrderKind
import tech.dorbevex.retailer.core.model.OrderRechargeMetaDto
import tech.dorbevex.retailer.core.model.OrderStatus
import tech.dorbevex.retailer.core.model.OrdersPageDto
import tech.dorbevex.retailer.core.model.RechargeConfigDto
import tech.dorbevex.retailer.core.model.RechargeQuoteDto
import tech.dorbevex.retailer.core.model.RechargeQuoteRequest
import tech.dorbevex.retailer.core.model.RechargeQuoteResponseDto
import tech.dorbevex.retailer.core.model.RechargeSubmitRequest
import tech.dorbevex.retailer.core.model.VleExistingMatchDto
import tech.dorbevex.retailer.core.model.VlePreviewRequest
import tech.dorbevex.retailer.core.model.VlePreviewResponseDto
import tech.dorbevex.retailer.core.model.VleStatusRequest
import tech.dorbevex.retailer.core.model.VleStatusResponseDto
import tech.dorbevex.retailer.core.model.VleSubmitRequest
import tech.dorbevex.stubs.backend.BackendState.Companion.APPROVED
import tech.dorbevex.stubs.backend.BackendState.Companion.REJECTED
import tech.dorbevex.stubs.backend.BackendState.Companion.mask
import tech.dorbevex.stubs.backend.BackendState.Companion.rupees
import tech.dorbevex.stubs.backend.BackendState.Companion.stamp

private const val QUOTE_MINUTES = 10L
private const val TOPUP_MINUTES = 30L
private const val RECENT_ORDERS = 5

internal fun BackendState.dashboard() = MobileDashboardDto(
    user = user(),
    walletBalance = account.walletBalance,
    config = CustomerConfigDto(
        brand = seed.brand,
        rates = seed.rates,
        commissionToken = commissionToken(),
        states = seed.states,
        supportWhatsapp = seed.supportWhatsapp,
        servicesAvailable = seed.servicesAvailable,
    ),
    accountVle = accountVle(),
    recharge = RechargeConfigDto(
        enabled = seed.recharge.enabled,
        configured = seed.recharge.operators.isNotEmpty(),
        minAmount = seed.recharge.minAmount,
        maxAmount = seed.recharge.maxAmount,
        operators = seed.recharge.operators,
    ),
    cashfree = CashfreeDashboardDto(
        enabled = seed.cashfree.enabled,
        configured = seed.cashfree.enabled,
        mode = seed.cashfree.mode,
        minAmount = seed.cashfree.minAmount,
        maxAmount = seed.cashfree.maxAmount,
        activeTopup = topups.lastOrNull { it.state == "ACTIVE" }?.let { dto(it) },
    ),
    homePreferences = HomePreferencesDto(),
    recentOrders = orders.asReversed().take(RECENT_ORDERS).map { it.item },
)

private fun BackendState.accountVle(): AccountVleDto {
    val own = ownVle()
    return AccountVleDto(
        hasVle = own != null,
        canCreate = own == null && seed.servicesAvailable && seed.rates.vle != null,
        multiple = vles.count { !it.approval.equals(REJECTED, ignoreCase = true) } > 1,
        ownVle = own?.dto(),
        ids = vles.map { it.dto() },
        blockingOrder = own?.let { orderById(it.orderId)?.item }?.takeIf { it.status == "PENDING" },
    )
}

/** One page, newest first, of the items older than the cursor (the last seq handed out). */
private fun <T> page(newestFirst: List<T>, limit: String?, cursor: String?, seqOf: (T) -> Long): Triple<List<T>, Int, String?> {
    val size = (limit?.toIntOrNull() ?: 20).coerceIn(1, 100)
    val before = cursor?.takeIf { it.isNotBlank() }?.let { it.toLongOrNull() ?: fail(400, "Invalid cursor.") }
    val rest = newestFirst.filter { before == null || seqOf(it) < before }
    val items = rest.take(size)
    return Triple(items, size, if (rest.size > size) seqOf(items.last()).toString() else null)
}

internal fun BackendState.ledgerPage(limit: String?, cursor: String?): LedgerPageDto {
    val (items, size, next) = page(ledger.asReversed(), limit, cursor) { it.seq }
    return LedgerPageDto(account.walletBalance, items.map { it.entry }, size, next != null, next)
}

internal fun BackendState.ordersPage(query: Map<String, String>): OrdersPageDto {
    val kind = query["kind"]?.takeUnless { it.isBlank() || it.equals("all", ignoreCase = true) }
        ?.let { OrderKind.fromApi(it) ?: fail(400, "Unknown order kind '$it'.") }
    val status = query["status"]?.takeUnless { it.isBlank() || it.equals("all", ignoreCase = true) }
        ?.let { raw -> OrderStatus.fromApi(raw).takeIf { it != OrderStatus.UNKNOWN } ?: fail(400, "Unknown order status '$raw'.") }
    val matching = orders.asReversed().filter {
        (kind == null || it.item.kind == kind.apiValue) && (status == null || it.item.status == status.name)
    }
    val (items, size, next) = page(matching, query["limit"], query["cursor"]) { it.seq }
    return OrdersPageDto(items.map { it.item }, size, next != null, next)
}

internal fun BackendState.orderDetail(id: String?): OrderEnvelopeDto {
    if (id.isNullOrBlank()) fail(400, "Missing order id.")
    return OrderEnvelopeDto(orderById(id.trim())?.item ?: fail(404, "Order not found.", "NOT_FOUND"))
}

/** The stored order for a key already used, marked as reused; null for a new key. */
private fun BackendState.replay(key: String, kind: OrderKind): OrderEnvelopeDto? {
    if (key.isBlank()) fail(400, "Missing idempotency key.")
    val prior = orders.firstOrNull { it.idempotencyKey == key } ?: return null
    if (prior.item.kind != kind.apiValue) fail(409, "This idempotency key was used for another request.", "IDEMPOTENCY_CONFLICT")
    return OrderEnvelopeDto(prior.item.copy(reusedExisting = true))
}

private fun BackendState.requireService(rate: Long?): Long {
    if (!seed.servicesAvailable || rate == null) fail(503, "This service is temporarily unavailable.", "SERVICE_UNAVAILABLE")
    return rate
}

// Cashfree top-ups

private fun BackendState.dto(t: Topup) = CashfreeTopupDto(
    id = t.id,
    idempotencyKey = t.idempotencyKey,
    amount = t.amount,
    state = t.state,
    created = stamp(t.created),
    checked = t.checked?.let(::stamp),
    expiresAt = stamp(t.expiresAt),
    mode = seed.cashfree.mode,
    paymentSessionId = t.paymentSessionId,
)

private fun BackendState.topup(id: String): Topup =
    topups.firstOrNull { it.id == id.trim() } ?: fail(404, "Top-up not found.", "NOT_FOUND")

/** A top-up the gateway was paid for is credited once, whatever became of it meanwhile. */
private fun BackendState.creditIfPaid(t: Topup): Boolean {
    if (t.state == "CREDITED" || t.id !in paidGatewayOrders) return false
    post(t.amount, "GATEWAY_CREDIT", "Wallet top-up via Cashfree", null, t.id)
    t.state = "CREDITED"
    return true
}

internal fun BackendState.createTopup(req: CashfreeCreateRequest): CashfreeTopupDto {
    val cf = seed.cashfree
    if (!cf.enabled) fail(503, "Online top-up is temporarily unavailable.", "SERVICE_UNAVAILABLE")
    if (req.idempotencyKey.isBlank()) fail(400, "Missing idempotency key.")
    topups.firstOrNull { it.idempotencyKey == req.idempotencyKey }?.let { prior ->
        if (prior.amount != req.amount) fail(409, "This idempotency key was used for another amount.", "IDEMPOTENCY_CONFLICT")
        return dto(prior)
    }
    if (req.amount !in cf.minAmount..cf.maxAmount) {
        fail(400, "Enter a valid amount between ${rupees(cf.minAmount)} and ${rupees(cf.maxAmount)}.")
    }
    topups.firstOrNull { it.state == "ACTIVE" }?.let {
        fail(409, "A top-up of ${rupees(it.amount)} is already in progress. Complete or cancel it first.", "TOPUP_ACTIVE")
    }
    val now = now()
    val topup = Topup("CF%06d".format(nextSeq()), req.idempotencyKey, req.amount, "session_${token()}", now, now.plusSeconds(TOPUP_MINUTES * 60))
    topups += topup
    return dto(topup)
}

/** Stays ACTIVE until the gateway has been paid (paidGatewayOrders), then credits the wallet. */
internal fun BackendState.verifyTopup(req: CashfreeIdRequest): CashfreeTopupDto {
    val t = topup(req.id)
    t.checked = now()
    creditIfPaid(t)
    return dto(t)
}

internal fun BackendState.cancelTopup(req: CashfreeIdRequest): CashfreeTopupDto {
    val t = topup(req.id)
    t.checked = now()
    if (!creditIfPaid(t)) {
        if (t.state != "ACTIVE") fail(409, "This top-up is already ${t.state}.", "TOPUP_CLOSED")
        t.state = "CANCELLED"
    }
    return dto(t)
}

// Recharge

internal fun BackendState.quoteRecharge(req: RechargeQuoteRequest): RechargeQuoteResponseDto {
    val config = seed.recharge
    if (!config.enabled) fail(503, "Recharge is temporarily unavailable.", "SERVICE_UNAVAILABLE")
    val operator = config.operators.firstOrNull { it.code.equals(req.operator.trim(), ignoreCase = true) }
        ?: fail(400, "Unknown operator.")
    if (!operator.enabled) fail(409, "${operator.name} is temporarily unavailable.", "OPERATOR_DISABLED")
    val number = req.number.trim()
    if (operator.category.equals("DTH", ignoreCase = true)) {
        if (!Regex("^\\d{5,20}$").matches(number)) fail(400, "Enter a valid 5 to 20 digit DTH Subscriber ID.")
    } else if (!MOBILE.matches(number)) {
        fail(400, "Enter a valid 10-digit Indian mobile number.")
    }
    if (req.amount !in config.minAmount..config.maxAmount) {
        fail(400, "Amount must be between ${rupees(config.minAmount)} and ${rupees(config.maxAmount)}.")
    }
    val fee = operator.fee ?: 0
    val discount = req.amount * (operator.discountBps ?: 0) / 10_000
    val quote = RechargeQuoteDto(
        operator.code, operator.name, operator.category, number, req.amount, fee, discount,
        total = req.amount + fee - discount,
        quoteToken = "q_${token()}",
    )
    quotes[quote.quoteToken] = StoredQuote(quote, now().plusSeconds(QUOTE_MINUTES * 60))
    return RechargeQuoteResponseDto(quote)
}

internal fun BackendState.submitRecharge(req: RechargeSubmitRequest): OrderEnvelopeDto {
    replay(req.idempotencyKey, OrderKind.RECHARGE)?.let { return it }
    if (!req.consent) fail(400, "Confirm the recharge to proceed.")
    val stored = quotes[req.quoteToken]
    if (stored == null || !now().isBefore(stored.expiresAt)) {
        fail(409, "This quote has expired. Review the recharge again.", "QUOTE_EXPIRED")
    }
    val q = stored.quote
    if (!q.operator.equals(req.operator.trim(), ignoreCase = true) || q.number != req.number.trim() || q.amount != req.amount) {
        fail(409, "The quote does not match this recharge. Review it again.", "QUOTE_MISMATCH")
    }
    if (seed.recharge.operators.none { it.code == q.operator && it.enabled }) {
        fail(409, "${q.operatorName} is temporarily unavailable.", "OPERATOR_DISABLED")
    }
    requireBalance(q.total)
    quotes.remove(req.quoteToken)
    val operatorRef = "OPR${token().take(10).uppercase()}"
    val order = newOrder(OrderKind.RECHARGE, req.idempotencyKey) { id, ref, at ->
        OrderItemDto(
            id, ref, OrderKind.RECHARGE.apiValue, "SUCCESS",
            unitPrice = q.amount,
            total = q.total,
            paymentState = "DEBITED",
            recharge = OrderRechargeMetaDto(q.category, q.operator, q.operatorName, mask(q.number), q.amount, q.fee, q.discount, q.total),
            receiptReference = operatorRef,
            message = "${q.operatorName} recharge of ${rupees(q.amount)} for ${mask(q.number)} successful.",
            created = at,
            updated = at,
        )
    }
    post(-q.total, "RECHARGE_DEBIT", "${q.operatorName} recharge ${mask(q.number)}", order, operatorRef)
    return OrderEnvelopeDto(order)
}

// VLE registration

private fun normalizeMobile(raw: String): String =
    raw.filter(Char::isDigit).let { if (it.length == 12 && it.startsWith("91")) it.drop(2) else it }

internal fun BackendState.previewVle(req: VlePreviewRequest): VlePreviewResponseDto {
    val mobile = normalizeMobile(req.mobile ?: account.mobile)
    if (!MOBILE.matches(mobile)) fail(400, "Enter a valid 10-digit Indian mobile number.")
    val clash = vles.lastOrNull { it.mobile == mobile && !it.approval.equals(REJECTED, ignoreCase = true) } ?: ownVle()
    val existing = clash?.let {
        VleExistingMatchDto(
            order = orderById(it.orderId)?.item,
            message = "VLE ID ${it.id} is already registered on this account (${it.approval.uppercase()}).",
        )
    }
    val mobileVerified = account.mobileVerified && mobile == account.mobile
    val verificationRequired = !mobileVerified || !account.emailVerified
    return VlePreviewResponseDto(
        normalizedMobile = mobile,
        requestedVleId = "SB$mobile",
        canSubmit = !verificationRequired && existing == null && seed.servicesAvailable && seed.rates.vle != null,
        verificationRequired = verificationRequired,
        mobileVerified = mobileVerified,
        emailVerified = account.emailVerified,
        existing = existing,
    )
}

internal fun BackendState.submitVle(req: VleSubmitRequest): OrderEnvelopeDto {
    replay(req.idempotencyKey, OrderKind.VLE)?.let { return it }
    val fee = requireService(seed.rates.vle)
    if (!req.consent) fail(400, "Accept the declaration to proceed.")
    if (req.quotedUnitPrice != fee) fail(409, "The VLE fee is now ${rupees(fee)}. Review and confirm again.", "PRICE_CHANGED")
    val preview = previewVle(VlePreviewRequest(req.vle_mob))
    if (preview.verificationRequired) fail(409, "Verified mobile and email are required.", "VERIFICATION_REQUIRED")
    if (!preview.canSubmit) fail(409, preview.existing?.message ?: "A VLE cannot be registered now.", "VLE_EXISTS")
    if (!req.vle_email.trim().equals(account.email, ignoreCase = true)) fail(400, "Use the verified email address of this account.")
    val problem = when {
        req.vle_name.isBlank() || req.vle_name.length > 150 -> "Enter applicant full name."
        req.vle_shop.isBlank() || req.vle_shop.length > 150 -> "Enter shop or center name."
        req.vle_loc.isBlank() || req.vle_loc.length > 300 -> "Enter city or location."
        seed.states.isNotEmpty() && seed.states.none { it.firstOrNull() == req.vle_state } -> "Select applicant state."
        !Regex("^[1-9]\\d{5}$").matches(req.vle_pin) -> "Enter a valid 6-digit PIN code."
        !Regex("^[2-9]\\d{11}$").matches(req.vle_uid) -> "Enter a valid 12-digit Aadhaar number."
        !Regex("^[A-Z]{5}\\d{4}[A-Z]$").matches(req.vle_pan) -> "Enter a valid 10-character PAN number."
        else -> null
    }
    problem?.let { fail(400, it) }
    requireBalance(fee)
    val vleId = preview.requestedVleId
    val order = newOrder(OrderKind.VLE, req.idempotencyKey) { id, ref, at ->
        OrderItemDto(
            id, ref, OrderKind.VLE.apiValue, "PENDING",
            approval = "PENDING",
            requestedVleId = vleId,
            unitPrice = fee,
            total = fee,
            paymentState = "DEBITED",
            message = "VLE registration $vleId submitted; awaiting approval.",
            created = at,
            updated = at,
        )
    }
    vles += VleRecord(vleId, order.id, preview.normalizedMobile, req.vle_name.trim(), req.vle_shop.trim(), req.vle_state, req.vle_pan, now())
    post(-fee, "VLE_DEBIT", "VLE registration $vleId", order, vleId)
    return OrderEnvelopeDto(order)
}

internal fun BackendState.vleStatus(req: VleStatusRequest): VleStatusResponseDto {
    val vle = vles.lastOrNull { it.id == req.vleId.trim() } ?: fail(404, "VLE ID not found on this account.", "NOT_FOUND")
    vle.checked = now()
    val approval = vle.approval.uppercase()
    return when (approval) {
        APPROVED -> VleStatusResponseDto("ACTIVE", approval, "VLE ID ${vle.id} is approved and active.")
        REJECTED -> VleStatusResponseDto("REJECTED", approval, "VLE ID ${vle.id} was rejected; the fee was refunded to your wallet.")
        else -> VleStatusResponseDto("PENDING_APPROVAL", approval, "VLE ID ${vle.id} is awaiting approval.")
    }
}

// Coupons

internal fun BackendState.submitCoupon(req: CouponSubmitRequest): OrderEnvelopeDto {
    replay(req.idempotencyKey, OrderKind.COUPON)?.let { return it }
    val rate = requireService(seed.rates.coupon)
    if (!req.consent) fail(400, "Accept the declaration to proceed.")
    if (req.quantity !in 1..1000) fail(400, "Enter a valid coupon quantity between 1 and 1000.")
    if (req.quotedUnitPrice != rate || req.commissionToken != commissionToken()) {
        fail(409, "Coupon pricing has changed. Refresh and confirm again.", "PRICE_CHANGED")
    }
    val vle = ownVle()?.takeIf { it.approval.equals(APPROVED, ignoreCase = true) }
    if (vle == null || (req.vleId != null && req.vleId != vle.id)) {
        fail(403, "Coupons need an approved VLE ID linked to your account.", "VLE_NOT_APPROVED")
    }
    val total = rate * req.quantity
    requireBalance(total)
    val order = newOrder(OrderKind.COUPON, req.idempotencyKey) { id, ref, at ->
        OrderItemDto(
            id, ref, OrderKind.COUPON.apiValue, "SUCCESS",
            approval = APPROVED,
            vleId = vle.id,
            quantity = req.quantity,
            unitPrice = rate,
            total = total,
            paymentState = "DEBITED",
            message = "${req.quantity} PAN coupon(s) credited to VLE ${vle.id}.",
            created = at,
            updated = at,
        )
    }
    post(-total, "COUPON_DEBIT", "${req.quantity} PAN coupon(s) for ${vle.id}", order, vle.id)
    return OrderEnvelopeDto(order)
}
