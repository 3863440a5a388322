/*
 * Test helper: an OkHttp interceptor that lets one request whose path ends with a given suffix
 * reach the server, then drops the answer and fails the call with an IOException, as a connection
 * reset after the server has done the work would.
 */
package tech.dorbevex.retailer.testing

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class LoseResponseOnce : Interceptor {
    @Volatile private var pathSuffix: String? = null

    fun arm(pathSuffix: String) {
        this.pathSuffix = pathSuffix
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val suffix = pathSuffix
        if (suffix != null && chain.request().url.encodedPath.endsWith(suffix)) {
            pathSuffix = null
            response.close()
            throw IOException("Connection reset after the server answered")
        }
        return response
    }
}
