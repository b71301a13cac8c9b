/*
 * Wraps HttpURLConnection so that models pass a path, an optional Authorization value and form,
 * and a parser that turns the reply's JSON into their result type T. Every call starts its own
 * thread; nothing is pooled or cancelled.
 */
package cn.belralia.moviefans.mvp.model

import android.content.Context
import android.os.Handler
import android.os.Looper
import cn.belralia.moviefans.R
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The backend at R.string.base_url. Each request runs off the main thread and answers JSON; the parsed result,
 * or the error's message, is handed back on the main thread.
 */
object Api {

    private val mainHandler = Handler(Looper.getMainLooper())

    fun <T> request(context: Context, path: String, auth: String?, form: Map<String, Any>?,
                    parse: (JSONObject) -> T, onError: (String) -> Unit, onResult: (T) -> Unit) {
        val url = context.getString(R.string.base_url) + path
        Thread {
            val result = try {
                val conn = URL(url).openConnection() as HttpURLConnection
                if (auth != null) conn.setRequestProperty("Authorization", auth)
                if (form != null) {
                    // doOutput turns the request into a POST with a url-encoded body; without a
                    // form it stays a GET.
                    conn.doOutput = true
                    // Only values are encoded and keys go in as they are. Example: account "a b"
                    // becomes account=a+b.
                    val body = form.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value.toString(), "UTF-8") }
                    conn.outputStream.use { it.write(body.toByteArray()) }
                }
                // A status of 400 or more is a failure, but its body is still read as JSON to get
                // the message.
                val ok = conn.responseCode < 400
                val json = JSONObject((if (ok) conn.inputStream else conn.errorStream).bufferedReader().use { it.readText() })
                // Exceptions from the JSON reading or from parse land in the catch, so bad replies
                // reach onError too.
                if (ok) Result.success(parse(json)) else Result.failure(IOException(json.optString("message")))
            } catch (e: Exception) {
                Result.failure(e)
            }
            mainHandler.post { result.fold(onResult) { onError(it.message ?: it.toString()) } }
        }.start()
    }
}
