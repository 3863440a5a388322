/*
 * Adds the stored access token to every request as a Bearer Authorization header; requests go out
 * unchanged while no token is stored.
 */
package tech.dorbevex.retailer.core.network

import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response
import tech.dorbevex.retailer.core.security.TokenStorage

class AuthTokenInterceptor @Inject constructor(
    private val tokenStorage: TokenStorage,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = tokenStorage.getAccessToken()
        if (token.isNullOrBlank()) return chain.proceed(chain.request())
        return chain.proceed(
            chain.request().newBuilder().header("Authorization", "Bearer $token").build(),
        )
    }
}
