/*
 * Sends form POST requests to AdConstants.BASE_URL plus a route and turns the JSON reply into a
 * Result. post fails unless the reply's code is 1. postAndDeserialize chains post with
 * decodeResponseData, which decrypts the data field through ShuanQUtil.dataDecrypt and decodes it,
 * so failures end as a failed Result instead of being thrown.
 */
package eu.kanade.tachiyomi.util

import com.aimakeji.shuanq.library.ShuanQUtil

import eu.kanade.tachiyomi.AdConstants
import eu.kanade.tachiyomi.network.awaitSuccess

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive

import okhttp3.FormBody
import okhttp3.Request

/**
 * Shuanq网络请求工具类
 * 提供统一的网络请求方法
 */
object ShuanqNetworkUtils {
    
    /**
     * 发起POST请求
     * @param route 接口路由
     * @param data 请求数据
     * @return 请求结果
     */
    suspend fun post(
        route: String,
        data: Map<String, Any>
    ): Result<JsonObject> {
        return runCatching {
            val response = client.newCall(
                Request.Builder()
                    .url(AdConstants.BASE_URL + route)
                    .post(
                        FormBody.Builder()
                            .apply {
                                // Each data value is passed to putParam as its toString form, and
                                // then every entry of the helper's params is added to the form.
                                with(ShuanQUtil.getParamsUtil()) {
                                    data.forEach { (key, value) ->
                                        putParam(key, value.toString())
                                    }
                                    params.forEach { (key, value) -> add(key, value) }
                                }
                            }
                            .build()
                    ).build()
            ).awaitSuccess()
            
            val json = serializer.decodeFromString<JsonObject>(response.body.string())
            // If code or message is missing, the !! throws, and runCatching turns that into a
            // failure.
            val code = json["code"]!!.jsonPrimitive.int
            val message = json["message"]!!.jsonPrimitive.content
            
            // This code is checked before the general check so that it gets its own exception type
            // instead of a ShuanqException.
            if (code == 10165) throw UserAlreadyExistsException
            if (code != 1) throw ShuanqException(message)
            
            json
        }
    }
    
    /**
     * 发起POST请求并解析响应数据
     * @param route 接口路由
     * @param data 请求数据
     * @param serializer 响应数据序列化器
     * @return 解析后的响应数据
     */
    suspend fun <T> postAndDeserialize(
        route: String,
        data: Map<String, Any>,
        serializer: KSerializer<T>
    ): Result<T> {
        // A failure from post passes through unchanged, while a decode failure is rethrown by
        // getOrThrow and caught again by mapCatching.
        return post(route, data).mapCatching { response ->
            decodeResponseData(response, serializer).getOrThrow()
        }
    }
    
    /**
     * 解码响应数据
     * @param data 响应数据
     * @param serializer 序列化器
     * @return 解析后的数据
     */
    private fun <T> decodeResponseData(
        data: JsonObject,
        serializer: KSerializer<T>
    ): Result<T> {
        return runCatching {
            val encryptedData = data["data"]!!.jsonPrimitive.content
            val decryptedData = ShuanQUtil.dataDecrypt(encryptedData)
            // The name is written in full because the serializer parameter hides the file-level
            // serializer.
            eu.kanade.tachiyomi.util.serializer.decodeFromString(serializer, decryptedData)
        }
    }
}
