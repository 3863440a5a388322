/*
 * Binds the security interfaces to their Android implementations for the whole app.
 */
package tech.dorbevex.retailer.di

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import tech.dorbevex.retailer.core.security.AndroidDeviceSecurityCapability
import tech.dorbevex.retailer.core.security.DeviceSecurityCapability
import tech.dorbevex.retailer.core.security.EncryptedQuickUnlockStorage
import tech.dorbevex.retailer.core.security.QuickUnlockStorage
import tech.dorbevex.retailer.core.security.SecureSessionStore
import tech.dorbevex.retailer.core.security.TokenStorage

@Module
@InstallIn(SingletonComponent::class)
abstract class SecurityBindingsModule {
    /**
     * Anything injecting TokenStorage, including AuthTokenInterceptor and the OkHttp client's
     * token renewal, receives SecureSessionStore.
     */
    @Binds
    abstract fun bindTokenStorage(impl: SecureSessionStore): TokenStorage

    @Binds
    abstract fun bindQuickUnlockStorage(impl: EncryptedQuickUnlockStorage): QuickUnlockStorage

    @Binds
    abstract fun bindDeviceSecurityCapability(impl: AndroidDeviceSecurityCapability): DeviceSecurityCapability
}
