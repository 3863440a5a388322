/*
 * Test helper: the app's own session and network stack, built as Hilt would build it
 * (NetworkModule's providers, SecureSessionStore over the in-memory AndroidKeyStore stand-in,
 * LockStateManager from the real security classes, the real repositories), pointed at a running
 * stub backend. An extra OkHttp interceptor may be added after the app's own.
 */
package tech.dorbevex.retailer.testing

import android.content.Context
import okhttp3.Interceptor
import org.robolectric.RuntimeEnvironment
import tech.dorbevex.retailer.core.network.ApiResult
import tech.dorbevex.retailer.core.network.AuthTokenInterceptor
import tech.dorbevex.retailer.core.network.SessionEventBus
import tech.dorbevex.retailer.core.security.AndroidDeviceSecurityCapability
import tech.dorbevex.retailer.core.security.EncryptedQuickUnlockStorage
import tech.dorbevex.retailer.core.security.LockStateManager
import tech.dorbevex.retailer.core.security.SecureSessionStore
import tech.dorbevex.retailer.data.repository.AuthRepository
import tech.dorbevex.retailer.data.repository.PanServicesRepository
import tech.dorbevex.retailer.data.repository.RechargeRepository
import tech.dorbevex.retailer.data.repository.RetailerRepository
import tech.dorbevex.retailer.data.repository.WalletRepository
import tech.dorbevex.retailer.di.NetworkModule
import tech.dorbevex.stubs.backend.StubBackend
import tech.dorbevex.stubs.keystore.AndroidKeyStoreProvider

class AppUnderTest(backend: StubBackend, extraInterceptor: Interceptor? = null) {
    val context: Context = RuntimeEnvironment.getApplication()

    init {
        AndroidKeyStoreProvider.register()
        System.setProperty(NetworkModule.BASE_URL_PROPERTY, backend.baseUrl)
    }

    val tokenStorage = SecureSessionStore(context)
    val sessionEvents = SessionEventBus()
    val lockStateManager = LockStateManager(
        tokenStorage,
        EncryptedQuickUnlockStorage(context),
        AndroidDeviceSecurityCapability(context),
    )
    private val json = NetworkModule.provideJson()
    private val client = NetworkModule.provideOkHttpClient(tokenStorage, AuthTokenInterceptor(tokenStorage), sessionEvents, json)
        .let { base -> extraInterceptor?.let { base.newBuilder().addInterceptor(it).build() } ?: base }
    private val api = NetworkModule.provideMobileApi(NetworkModule.provideRetrofit(client, json))

    val auth = AuthRepository(api, tokenStorage, json, lockStateManager)
    val retailer = RetailerRepository(api, json)
    val recharge = RechargeRepository(api, tokenStorage, json)
    val wallet = WalletRepository(api, tokenStorage, json)
    val pan = PanServicesRepository(api, tokenStorage, json)
}

/** The data of a Success, or a test failure naming the error. */
fun <T> ApiResult<T>.data(): T = when (this) {
    is ApiResult.Success -> data
    is ApiResult.Error -> throw AssertionError("Expected success, got $this")
}
