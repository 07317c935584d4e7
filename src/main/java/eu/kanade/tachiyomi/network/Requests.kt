/*
 * GET builds a plain request, and awaitSuccess turns the OkHttp callback into a suspending call.
 */
package eu.kanade.tachiyomi.network

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

fun GET(url: String): Request = Request.Builder().url(url).build()

/**
 * Suspends until the answer comes; fails on a network error or a non-2xx answer.
 */
suspend fun Call.awaitSuccess(): Response = suspendCancellableCoroutine { continuation ->
    enqueue(
        object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // On success the response is handed over still open, so the caller must close its
                // body.
                if (response.isSuccessful) {
                    continuation.resume(response)
                } else {
                    // The body of a failed response is closed here because no caller receives it.
                    // For example, a 404 fails with "HTTP error 404".
                    response.close()
                    continuation.resumeWithException(IOException("HTTP error ${response.code}"))
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                continuation.resumeWithException(e)
            }
        },
    )
    // Cancelling the coroutine also cancels the OkHttp call.
    continuation.invokeOnCancellation { cancel() }
}
