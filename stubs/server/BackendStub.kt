// Stand-in for the MovieFans backend, a server that can't be had here. It serves the categories, logs users in
// (account and password give a token) and keeps each user's likes in memory, all read from backend.json beside
// this file; the likes answer only a known Bearer token. It listens where R.string.base_url points (127.0.0.1).
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class BackendStub(port: Int = 18086, dataFile: String = "stubs/server/backend.json") : AutoCloseable {

    private val data = JSONObject(File(dataFile).readText())
    private val sessions = HashMap<String, JSONObject>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/") { exchange ->
            val (code, body) = try {
                answer(exchange)
            } catch (e: Exception) {
                500 to message(e.toString())
            }
            val bytes = body.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private fun answer(exchange: HttpExchange): Pair<Int, JSONObject> {
        val form = exchange.requestBody.bufferedReader().readText().split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        when (exchange.requestURI.path) {
            "/categories" -> return 200 to JSONObject().put("data", data.getJSONArray("categories"))
            "/login" -> {
                val user = users().firstOrNull { it.getString("account") == form["account"] }
                if (user == null || user.getString("password") != form["password"]) {
                    return 401 to message("Wrong account or password")
                }
                val token = UUID.randomUUID().toString()
                sessions[token] = user
                return 200 to JSONObject().put("token", token)
            }
        }
        val auth = exchange.requestHeaders.getFirst("Authorization").orEmpty()
        val user = sessions[auth.removePrefix("Bearer ")] ?: return 401 to message("Please log in")
        val likes = user.getJSONArray("likes")
        return when (exchange.requestURI.path) {
            "/likes" -> 200 to JSONObject().put("data", likes)
            "/likes/delete" -> {
                val ids = form["ids"].orEmpty().split(",")
                for (i in likes.length() - 1 downTo 0) {
                    if (likes.getJSONObject(i).getInt("id").toString() in ids) likes.remove(i)
                }
                200 to JSONObject().put("data", likes)
            }
            else -> 404 to message("Not found")
        }
    }

    private fun users(): List<JSONObject> {
        val users: JSONArray = data.getJSONArray("users")
        return (0 until users.length()).map { users.getJSONObject(it) }
    }

    private fun message(text: String) = JSONObject().put("message", text)

    override fun close() = server.stop(0)
}
