/*
 * Application class that Hilt uses to generate the app-wide dependency container.
 */
package tech.dorbevex.retailer

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class DorbeVexApp : Application()
