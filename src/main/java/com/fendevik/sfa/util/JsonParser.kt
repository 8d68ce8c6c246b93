package com.fendevik.sfa.util

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Posts form-encoded params to the web service and returns its JSON reply, or null when no
 * usable reply came.
 */
class JsonParser {

    fun makeHttpRequest(url: String, method: String, params: Map<String, String?>): JSONObject? {
        return try {
            val body = params.entries.joinToString("&") {
                URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value ?: "", "UTF-8")
            }
            val connection = URL(withServer(url)).openConnection() as HttpURLConnection
            connection.requestMethod = method
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(body.toByteArray()) }
            JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    companion object {
        /**
         * The JVM system property sfa.server (for example http://127.0.0.1:8080), when set,
         * replaces the scheme and host of an http(s) URL and keeps its path.
         */
        fun withServer(url: String): String {
            val server = System.getProperty("sfa.server") ?: return url
            return url.replaceFirst(Regex("^https?://[^/]*"), server)
        }
    }
}
