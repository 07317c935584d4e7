// Stand-in for the ShuanQ library (not the real one): only the members this app calls. See README.
package com.aimakeji.shuanq.library

import java.util.Base64

object ShuanQUtil {
    /** The form fields of one request. */
    class ParamsUtil {
        val params = linkedMapOf<String, String>()

        fun putParam(key: String, value: String) {
            params[key] = value
        }
    }

    fun getParamsUtil() = ParamsUtil()

    /** Undoes what the stand-in server does to "data": Base64 of UTF-8 JSON. No key is involved. */
    fun dataDecrypt(data: String) = String(Base64.getDecoder().decode(data), Charsets.UTF_8)
}
