/*
 * Provides the app's JSON codec, the OkHttp client, Retrofit and the MobileApiService. The client
 * adds the access token to every call and, when the server answers 401 to a call that carried one,
 * renews the tokens once through auth/refresh; a refused renewal emits the session-expiry event.
 * The base URL is BuildConfig.API_BASE_URL unless the JVM system property
 * "dorbevex.api.baseUrl" names another (how runs and tests here reach the local backend).
 */
package tech.dorbevex.retailer.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import tech.dorbevex.retailer.BuildConfig
import tech.dorbevex.retailer.core.model.AuthTokenResponseDto
import tech.dorbevex.retailer.core.model.RefreshRequest
import tech.dorbevex.retailer.core.network.AuthTokenInterceptor
import tech.dorbevex.retailer.core.network.MobileApiService
import tech.dorbevex.retailer.core.network.SessionEventBus
import tech.dorbevex.retailer.core.security.TokenStorage

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    const val BASE_URL_PROPERTY = "dorbevex.api.baseUrl"
    private val JSON_MEDIA_TYPE = "application/json".toMediaType()

    fun apiBaseUrl(): String = System.getProperty(BASE_URL_PROPERTY) ?: BuildConfig.API_BASE_URL

    @Provides
    @Singleton
    fun provideJson(): Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    @Provides
    @Singleton
    fun provideOkHttpClient(
        tokenStorage: TokenStorage,
        authInterceptor: AuthTokenInterceptor,
        sessionEventBus: SessionEventBus,
        json: Json,
    ): OkHttpClient {
        val refreshClient = OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()
        val lock = Any()
        return refreshClient.newBuilder()
            .addInterceptor(authInterceptor)
            .authenticator { _, response ->
                // A 401 to a call without a token (login, OTP) belongs to that call, and a second
                // 401 after a renewal means the server refuses the session.
                val sent = response.request.header("Authorization")?.removePrefix("Bearer ")
                    ?: return@authenticator null
                if (response.priorResponse != null) {
                    sessionEventBus.emitExpired()
                    return@authenticator null
                }
                synchronized(lock) {
                    val current = tokenStorage.getAccessToken()
                    val token = if (!current.isNullOrBlank() && current != sent) {
                        current
                    } else {
                        renewTokens(refreshClient, tokenStorage, json)?.accessToken
                    }
                    if (token == null) {
                        sessionEventBus.emitExpired()
                        null
                    } else {
                        response.request.newBuilder().header("Authorization", "Bearer $token").build()
                    }
                }
            }
            .build()
    }

    /** Renews the session with the stored refresh token; null when there is none or it is refused. */
    private fun renewTokens(client: OkHttpClient, tokenStorage: TokenStorage, json: Json): AuthTokenResponseDto? {
        val refreshToken = tokenStorage.getRefreshToken()?.takeIf { it.isNotBlank() } ?: return null
        val body = json.encodeToString(RefreshRequest.serializer(), RefreshRequest(refreshToken, tokenStorage.getDeviceId()))
        val request = Request.Builder()
            .url(apiBaseUrl() + "api/mobile/v1/auth/refresh")
            .post(body.toRequestBody(JSON_MEDIA_TYPE))
            .build()
        val renewed = client.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) return null
            json.decodeFromString(AuthTokenResponseDto.serializer(), resp.body?.string().orEmpty())
        }
        tokenStorage.saveSession(
            accessToken = renewed.accessToken,
            refreshToken = renewed.refreshToken,
            expiresInSeconds = renewed.expiresInSeconds,
            userId = renewed.user.id,
            mustChangePassword = renewed.user.mustChangePassword,
        )
        return renewed
    }

    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient, json: Json): Retrofit = Retrofit.Builder()
        .baseUrl(apiBaseUrl())
        .client(client)
        .addConverterFactory(json.asConverterFactory(JSON_MEDIA_TYPE))
        .build()

    @Provides
    @Singleton
    fun provideMobileApi(retrofit: Retrofit): MobileApiService = retrofit.create(MobileApiService::class.java)
}
