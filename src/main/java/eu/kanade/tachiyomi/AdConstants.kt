/*
 * Reads the base URL from the verification.url system property again on each access, so a later
 * change to the property is seen.
 */
package eu.kanade.tachiyomi

object AdConstants {
    /**
     * The verification server's base URL, ending in "/": the system property verification.url,
     * e.g. http://127.0.0.1:8080/ for the stand-in server on this machine.
     */
    val BASE_URL: String
        get() = System.getProperty("verification.url").orEmpty()
}
