/*
 * An exception that carries a server message and records no stack trace.
 */
package eu.kanade.tachiyomi.util

open class ShuanqException(message: String) : Exception(message) {
    override fun fillInStackTrace(): Throwable {
        return this
    }
}
