/*
 * Application class that Hilt uses to generate the app-wide dependency container.
 */
package tech.dorbevex.retailer

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class DorbeVexApp : Hilt_DorbeVexApp()
