/*
 * Runs a wallet top-up screen that pays through Cashfree, keeping all screen data in one immutable
 * snapshot exposed as a StateFlow. On creation it loads the dashboard and starts collecting
 * payment outcomes from the SDK bridge. startTopup creates or reuses a top-up on the server and,
 * when the top-up is ACTIVE with a session id, asks the bridge to launch checkout. SDK outcomes,
 * dashboard refreshes and direct calls all lead to verifyTopup, which stores the server's state
 * and, once it is CREDITED, silently refreshes the balance. Every server call runs in
 * viewModelScope and changes state through update.
 */
package tech.dorbevex.retailer.ui.wallet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tech.dorbevex.retailer.core.model.MoneyFormatter
import tech.dorbevex.retailer.core.network.ApiResult
import tech.dorbevex.retailer.core.ui.components.formatTimeStamp
import tech.dorbevex.retailer.data.repository.RetailerRepository
import tech.dorbevex.retailer.data.repository.WalletRepository

@HiltViewModel
class CashfreeViewModel @Inject constructor(
  private val retailerRepository: RetailerRepository,
  private val walletRepository: WalletRepository,
  private val sdkBridge: CashfreeSdkBridge
) : ViewModel() {

  /**
   * Every change goes through update, which retries its lambda against the latest value, so
   * coroutines that finish close together do not lose each other's fields.
   */
  private val _uiState = MutableStateFlow(CashfreeUiState())
  val uiState: StateFlow<CashfreeUiState> = _uiState.asStateFlow()

  /**
   * Both calls only launch coroutines, so the dashboard load and outcome collection start at once
   * without blocking construction.
   */
  init {
    loadStatus()
    observeSdkOutcomes()
  }

  // Reacts to payment outcomes reported by the SDK bridge: success-like outcomes trigger verification,
  // cancel/fail outcomes update the banner and then verify, launch errors only show the message.
  private fun observeSdkOutcomes() {
    viewModelScope.launch {
      sdkBridge.outcomes.collect { outcome ->
        when (outcome) {
          is CashfreeSdkOutcome.VerifyRequested -> verifyTopup(outcome.orderId)
          is CashfreeSdkOutcome.FailedOrCancelled -> {
            // The banner is set first so the SDK message shows while verification runs; a
            // successful verify then replaces it with the server's status text.
            _uiState.update { it.copy(statusBanner = outcome.message) }
            verifyTopup(outcome.orderId)
          }

          is CashfreeSdkOutcome.LaunchError -> {
            _uiState.update { it.copy(errorMessage = outcome.message) }
          }
        }
      }
    }
  }

  /**
   * Repeated calls with the same trimmed label and shortfall change nothing. The amount is
   * prefilled only when the field is blank, the suggestion is positive and no top-up is active, so
   * typed input is never overwritten; e.g. 15050 paise gives "150.50" and 20000 gives "200".
   */
  fun initializePrefill(suggestedPaise: Long, shortfallPaise: Long, returnLabel: String) {
    val normalizedLabel = returnLabel.trim()
    _uiState.update { current ->
      if (current.prefillInitialized &&
        current.returnServiceLabel == normalizedLabel &&
        current.prefillShortfallPaise == shortfallPaise
      ) {
        current
      } else {
        val nextInput = if (current.amountInput.isBlank() && suggestedPaise > 0L && current.activeTopup == null) {
          formatPaiseAsEditableRupees(suggestedPaise)
        } else {
          current.amountInput
        }
        // A negative shortfall is stored as 0.
        current.copy(
          amountInput = nextInput,
          prefillInitialized = true,
          prefillShortfallPaise = shortfallPaise.coerceAtLeast(0L),
          returnServiceLabel = normalizedLabel
        )
      }
    }
  }

  fun loadStatus() {
    refreshStatus(silent = false)
  }

  /**
   * A silent refresh keeps the current error and marks the state as refreshing, so the screen keeps
   * its data. A non-silent one shows the initial loader only when nothing is known yet, meaning no
   * active top-up and a zero balance.
   */
  fun refreshStatus(silent: Boolean = false) {
    viewModelScope.launch {
      _uiState.update {
        it.copy(
          isLoading = !silent && it.activeTopup == null && it.walletBalance == 0L,
          isRefreshing = silent || it.activeTopup != null || it.walletBalance > 0L,
          isOffline = false,
          errorMessage = if (silent) it.errorMessage else null
        )
      }

      when (val result = retailerRepository.getDashboard()) {
        is ApiResult.Success -> {
          // Captured before the update so the checks below compare against the state before this
          // refresh.
          val previousActiveTopup = _uiState.value.activeTopup
          _uiState.update { current ->
            val entrySnapshot = current.initialBalanceAtEntry ?: result.data.walletBalance
            // A pending top-up counts as completed when the server no longer reports it and the
            // balance has risen; e.g. an ACTIVE top-up that disappears while the balance goes from
            // 50000 to 70000 paise sets the credited banner.
            val completedViaStatus = previousActiveTopup != null &&
              previousActiveTopup.state in setOf("ACTIVE", "UNCONFIRMED", "CREATING") &&
              result.data.cashfree.activeTopup == null &&
              result.data.walletBalance > current.walletBalance

            current.copy(
              isLoading = false,
              isRefreshing = false,
              isOffline = false,
              lastUpdatedLabel = formatTimeStamp(),
              walletBalance = result.data.walletBalance,
              initialBalanceAtEntry = entrySnapshot,
              config = result.data.cashfree,
              activeTopup = result.data.cashfree.activeTopup ?: current.activeTopup,
              walletCredited = current.walletCredited || completedViaStatus,
              statusBanner = if (completedViaStatus) {
                "Wallet credited! Balance updated to ${MoneyFormatter.formatRupees(result.data.walletBalance)}."
              } else {
                current.statusBanner
              }
            )
          }
          // A pending top-up that the server stopped reporting is verified by id to learn its
          // final state.
          if (previousActiveTopup != null &&
            previousActiveTopup.state in setOf("ACTIVE", "UNCONFIRMED", "CREATING") &&
            result.data.cashfree.activeTopup == null
          ) {
            verifyTopup(previousActiveTopup.id)
          }
        }

        is ApiResult.Error -> {
          _uiState.update {
            it.copy(
              isLoading = false,
              isRefreshing = false,
              isOffline = result.isOffline,
              errorMessage = result.message
            )
          }
        }
      }
    }
  }

  internal fun formatPaiseAsEditableRupees(paise: Long): String {
    // Whole rupees are shown without decimals. Otherwise two decimals are formatted with Locale.US
    // so the separator is a dot on every device; e.g. 12345 paise gives "123.45".
    return if (paise % 100L == 0L) {
      "${paise / 100}"
    } else {
      String.format(Locale.US, "%.2f", paise / 100.0)
    }
  }

  fun onAmountInputChanged(value: String) {
    // Typing clears any earlier validation or server error.
    _uiState.update { it.copy(amountInput = value, errorMessage = null) }
  }

  fun startTopup() {
    val current = _uiState.value
    val amountPaise = MoneyFormatter.parseRupeesToPaise(current.amountInput)
    // Both limits are inclusive. Unparseable input is rejected before any network call.
    if (amountPaise == null || amountPaise < current.config.minAmount || amountPaise > current.config.maxAmount) {
      _uiState.update {
        it.copy(
          errorMessage = "Enter a valid amount between ${MoneyFormatter.formatRupees(current.config.minAmount)} and ${MoneyFormatter.formatRupees(current.config.maxAmount)}."
        )
      }
      return
    }

    viewModelScope.launch {
      // The old banner is cleared so it does not describe the previous attempt.
      _uiState.update { it.copy(isSubmitting = true, isOffline = false, errorMessage = null, statusBanner = null) }
      when (val result = walletRepository.createOrReuseCashfreeTopup(amountPaise)) {

        is ApiResult.Success -> {
          _uiState.update { it.copy(isSubmitting = false, activeTopup = result.data) }
          val sessionId = result.data.paymentSessionId
          // Only an ACTIVE top-up with a non-blank session launches checkout. Other states are
          // just stored in activeTopup for display.
          when (result.data.state) {
            "ACTIVE" -> {
              if (!sessionId.isNullOrBlank()) {
                sdkBridge.requestLaunch(
                  CashfreeLaunchRequest(orderId = result.data.id, paymentSessionId = sessionId, environment = result.data.mode)
                )
              }
            }
          }
        }

        is ApiResult.Error -> {
          _uiState.update {
            it.copy(isSubmitting = false, isOffline = result.isOffline, errorMessage = result.message)
          }
          // A 409 reloads the dashboard so the top-up the server already holds shows up in the
          // state; the reload is silent so the refusal's message stays on screen.
          if (result.httpCode == 409) {
            refreshStatus(silent = true)
          }
        }
      }
    }
  }

  fun verifyTopup(topupId: String? = null) {
    // Falls back to the stored top-up's id and does nothing when neither is available.
    val targetTopupId = topupId ?: _uiState.value.activeTopup?.id ?: return
    viewModelScope.launch {
      _uiState.update { it.copy(isSubmitting = true, isOffline = false, errorMessage = null) }
      when (val result = walletRepository.verifyCashfreeTopup(targetTopupId)) {
        is ApiResult.Success -> {
          val statusBanner = when (result.data.state) {
            "CREDITED" -> "Wallet credited successfully for ${MoneyFormatter.formatRupees(result.data.amount)}."
            "UNCONFIRMED" -> "Payment confirmation is still pending at Cashfree."
            "ADMIN_RELEASED" -> "Released by admin; if your payment succeeded it will be credited automatically."
            else -> "Current status: ${result.data.state}"
          }
          _uiState.update {
            it.copy(
              isSubmitting = false,
              lastUpdatedLabel = formatTimeStamp(),
              activeTopup = result.data,
              walletCredited = it.walletCredited || result.data.state == "CREDITED",
              statusBanner = statusBanner
            )
          }
          // After a credit, a silent refresh fetches the new wallet balance without showing the
          // loader or clearing errors.
          if (result.data.state == "CREDITED") {
            refreshStatus(silent = true)
          }
        }

        is ApiResult.Error -> {
          _uiState.update {
            it.copy(isSubmitting = false, isOffline = result.isOffline, errorMessage = result.message)
          }
        }
      }
    }
  }

  fun cancelTopup() {
    // Needs a stored top-up; otherwise nothing is sent.
    val topupId = _uiState.value.activeTopup?.id ?: return
    viewModelScope.launch {
      _uiState.update { it.copy(isSubmitting = true, isOffline = false, errorMessage = null) }
      when (val result = walletRepository.cancelCashfreeTopup(topupId)) {
        is ApiResult.Success -> {
          _uiState.update {
            it.copy(
              isSubmitting = false,
              activeTopup = result.data,
              statusBanner = "Top-up request updated: ${result.data.state}"
            )
          }
        }

        is ApiResult.Error -> {
          _uiState.update {
            it.copy(isSubmitting = false, isOffline = result.isOffline, errorMessage = result.message)
          }
        }
      }
    }
  }

  /**
   * Relaunches checkout for a stored ACTIVE top-up that has a session id, for example after the
   * user comes back to the screen. In any other case it does nothing.
   */
  fun resumeCheckoutIfActive() {
    val topup = _uiState.value.activeTopup ?: return
    val paymentSessionId = topup.paymentSessionId ?: return
    if (topup.state == "ACTIVE") {
      sdkBridge.requestLaunch(
        CashfreeLaunchRequest(orderId = topup.id, paymentSessionId = paymentSessionId, environment = topup.mode)
      )
    }
  }
}
