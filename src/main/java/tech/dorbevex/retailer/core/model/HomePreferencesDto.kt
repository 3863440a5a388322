package tech.dorbevex.retailer.core.model

import kotlinx.serialization.Serializable

/**
 * Home-screen preferences. [version] defaults to 1; [services] and [cards] are ordered
 * lists of ids and default to empty.
 */
@Serializable
data class HomePreferencesDto(
    val version: Int = 1,
    val services: List<String> = emptyList(),
    val cards: List<String> = emptyList(),
)
