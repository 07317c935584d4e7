// Stand-in for the verification server (not the real one). See README.
// Answers the routes that VerificationUtil posts to with {code, message, data}: code 1 is success,
// 10165 an account that exists, any other code a refusal with its message; "data" is Base64 JSON.
// Application info ("info") and the latest version ("version") come from the JSON file given at
// start, read at each call; accounts, share codes and invites live in memory.
package verificationserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class VerificationServer(private val appInfoFile: File, port: Int = 0) {
    private val users = mutableMapOf<String, User>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val port: Int
        get() = server.address.port

    @Serializable
    private data class User(val username: String, val shareCode: String, var inviteCount: Int = 0, var activated: Boolean = false)

    private class Answer(val code: Int, val message: String, val data: JsonElement = JsonObject(emptyMap()))

    init {
        server.createContext("/") { exchange ->
            val params = exchange.requestBody.readBytes().decodeToString().split('&').filter { it.isNotEmpty() }
                .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val answer = synchronized(users) { answer(exchange.requestURI.path.removePrefix("/"), params) }
            val body = buildJsonObject {
                put("code", answer.code)
                put("message", answer.message)
                put("data", Base64.getEncoder().encodeToString(answer.data.toString().toByteArray()))
            }.toString().toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(route: String, params: Map<String, String>): Answer {
        val username = params["username"].orEmpty()
        val user = users[username]
        val shareCode = params["shareCode"].orEmpty()
        val owner = users.values.find { it.shareCode == shareCode }
        return when (route) {
            "app/info", "app/version" -> {
                // Read at each call, so that a changed file is answered at once.
                val appInfo = Json.parseToJsonElement(appInfoFile.readText()).jsonObject
                Answer(1, "ok", appInfo.getValue(route.removePrefix("app/")))
            }
            "user/register" -> when {
                username.isBlank() -> Answer(10100, "用户名不能为空")
                user != null -> Answer(10165, "用户已存在")
                else -> Answer(1, "ok").also { users[username] = User(username, UUID.randomUUID().toString().take(8).uppercase()) }
            }
            "user/info" -> user?.let { Answer(1, "ok", Json.encodeToJsonElement(it)) } ?: Answer(10166, "用户不存在")
            "share/activate" -> when {
                user == null -> Answer(10166, "用户不存在")
                shareCode.isBlank() -> Answer(10201, "分享码不能为空")
                owner == null -> Answer(10202, "分享码不存在")
                owner === user -> Answer(10203, "不能激活自己的分享码")
                user.activated -> Answer(10204, "已经激活过分享码")
                else -> Answer(1, "激活成功").also {
                    user.activated = true
                    owner.inviteCount++
                }
            }
            else -> Answer(10404, "未知接口: $route")
        }
    }
}

/** Runs the server: an app-info file and a port (8080 when none is given). */
fun main(args: Array<String>) {
    val server = VerificationServer(File(args[0]), args.getOrNull(1)?.toInt() ?: 8080)
    println("verification server stand-in on http://127.0.0.1:${server.port}/")
}
