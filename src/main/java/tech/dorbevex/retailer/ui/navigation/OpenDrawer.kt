/*
 * Suspending helper that opens a drawer; call it inside a coroutine.
 */
package tech.dorbevex.retailer.ui.navigation

import androidx.compose.material3.DrawerState

internal suspend fun openDrawer(drawerState: DrawerState) = drawerState.open()
