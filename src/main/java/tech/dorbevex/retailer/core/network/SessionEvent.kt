/*
 * Session events raised by network code; only expiry is defined.
 */
package tech.dorbevex.retailer.core.network

sealed interface SessionEvent {
    data object SessionExpired : SessionEvent
}
