// Stand-in for the app's server, which can't be had here. A small working replacement on OkHttp's
// MockWebServer, on 127.0.0.1 inside the test JVM: it keeps its state in memory, seeded from
// seed.json beside this file, answers the endpoints the app calls from that state and relays
// socket events between connected users.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class Backend(seed: File = File("stubs/backend/seed.json")) : Dispatcher() {
    private val data = JsonParser.parseString(seed.readText()).asJsonObject
    /** Users by id, astrologers' listings by userId, and the academy videos. */
    val users = data.getAsJsonArray("users").associateTo(LinkedHashMap()) { it.obj["id"].asString to it.obj }
    val astrologers = data.getAsJsonArray("astrologers").associateTo(LinkedHashMap()) { it.obj["userId"].asString to it.obj }
    val videos = data.getAsJsonArray("videos").map { it.obj }.toMutableList()
    val withdrawals = data.getAsJsonArray("withdrawals").map { it.obj }.toMutableList()
    /** Finished consultations; seeded ones start at a minute of today or some days ago. */
    val sessions = data.getAsJsonArray("sessions").map { it.obj }.onEach { s ->
        val startOfDay = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()
        val start = s.remove("todayAtMinute")?.let { startOfDay + it.asLong * 60_000 }
            ?: (System.currentTimeMillis() - s.remove("daysAgo").asLong * 86_400_000)
        s.addProperty("startTime", start)
        s.addProperty("endTime", start + s["duration"].asLong * 1000)
        s.addProperty("isEarned", true)
    }.toMutableList()
    val transactions = data.getAsJsonArray("transactions").map { it.obj }.toMutableList()
    /** Chats and calls by session id: userId, astrologerId, type, startTime, messages, and result once ended. */
    val consultations = data.getAsJsonArray("consultations").associateTo(ConcurrentHashMap()) { c ->
        c.obj.addProperty("startTime", System.currentTimeMillis() - c.obj.remove("startMinutesAgo").asLong * 60_000)
        c.obj["sessionId"].asString to c.obj
    }
    val reviews = java.util.concurrent.CopyOnWriteArrayList<JsonObject>()
    /** Astrologer applications waiting for the admin, and the refused ones. */
    val pending = data.getAsJsonArray("pendingAstrologers").map { it.obj }.toMutableList()
    val rejected = mutableListOf<JsonObject>()
    /** Uploaded files by URL path, with the user's picture URL set for purpose "profile". */
    val uploads = ConcurrentHashMap<String, ByteArray>()
    /** Open sockets by user id. */
    val sockets = ConcurrentHashMap<String, WebSocket>()
    /** Paths answered with this status instead of their usual answer. */
    val failing = ConcurrentHashMap<String, Int>()

    private val server = MockWebServer()
    val requestCount get() = server.requestCount

    /** Starts on 127.0.0.1 and returns the base URL. */
    fun start(): String {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return "http://127.0.0.1:${server.port}/"
    }

    fun stop() {
        sockets.values.forEach { it.close(1001, null) }
        server.shutdown()
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath
        failing[path]?.let { return error(it, "Server unavailable") }
        val raw = request.body.readByteArray()
        val text = String(raw)
        val body = if (text.startsWith("{")) JsonParser.parseString(text).asJsonObject else JsonObject()
        val isForm = request.getHeader("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true
        val form = text.split('&').filter { isForm && '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            java.net.URLDecoder.decode(k, "UTF-8") to java.net.URLDecoder.decode(v, "UTF-8")
        }
        synchronized(this) {
            return route(request.method!!, path, url.queryParameter("userId"), body, form, raw)
        }
    }

    private fun route(method: String, path: String, userId: String?, body: JsonObject, form: Map<String, String>, raw: ByteArray): MockResponse {
        val seg = path.trim('/').split('/')
        return when {
            path == "/socket" && userId != null -> socket(userId)
            method == "GET" && uploads.containsKey(path) -> MockResponse().setHeader("Content-Type", "image/jpeg").setBody(okio.Buffer().write(uploads.getValue(path)))
            method == "GET" && path.startsWith("/api/user/profile/") ->
                users[seg.last()]?.let { ok(it) } ?: error(404, "No such user")
            method == "GET" && path == "/api/academy/videos" -> ok(JsonArray().apply { videos.forEach(::add) })
            method == "POST" && path == "/api/auth/login" -> login(body)
            method == "GET" && path == "/api/astrologers" -> ok(JsonArray().apply { astrologers.values.forEach(::add) })
            method == "POST" && path == "/api/user/update-profile" -> users[body.str("id")]?.let { user ->
                body.str("name")?.takeIf { it.isNotBlank() }?.let { user.addProperty("name", it); ok(user) } ?: error(400, "Name required")
            } ?: error(404, "No such user")
            method == "POST" && path == "/api/referral/apply" -> applyReferral(body.str("userId"), body.str("code"))
            method == "POST" && path == "/api/astrologer/service-toggle" -> astrologers[form["astrologerId"]]?.let { a ->
                val key = when (form["serviceType"]) { "chat" -> "isChatOnline"; "audio" -> "isAudioOnline"; "video" -> "isVideoOnline"; else -> null }
                    ?: return error(400, "Unknown service")
                a.addProperty(key, form["status"] == "true")
                ok(a)
            } ?: error(404, "No such astrologer")
            method == "GET" && path.startsWith("/api/astrologer/dashboard/") -> astrologers[seg.last()]?.let { a ->
                ok(JsonObject().apply {
                    addProperty("walletBalance", users.getValue(seg.last())["walletBalance"].asDouble)
                    listOf("isChatOnline", "isAudioOnline", "isVideoOnline").forEach { addProperty(it, a[it]?.asBoolean ?: false) }
                    add("withdrawals", JsonArray().apply { withdrawals.filter { it.str("astrologerId") == seg.last() }.forEach(::add) })
                })
            } ?: error(404, "No such astrologer")
            method == "GET" && path.startsWith("/api/astrologer/sessions/") ->
                ok(JsonArray().apply { sessions.filter { it.str("astrologerId") == seg.last() }.forEach(::add) })
            method == "POST" && path == "/api/upload" -> upload(raw)
            method == "POST" && path == "/api/wallet/add-money" -> addMoney(body)
            method == "POST" && path == "/api/consultation/start" -> startConsultation(body)
            method == "POST" && path == "/api/consultation/end" -> consultations[body.str("sessionId")]?.let(::endConsultation) ?: error(404, "No such session")
            method == "POST" && path == "/api/kp-chart" -> ok(KpChart.compute(body))
            method == "GET" && path == "/api/admin/pending-astrologers" -> ok(JsonArray().apply { pending.forEach(::add) })
            method == "POST" && path == "/api/admin/approve-astrologer" -> decide(body.str("userId"), body.str("status"))
            method == "POST" && path == "/api/reviews" -> if (consultations.containsKey(body.str("sessionId"))) {
                reviews.add(body); ok(JsonObject().apply { addProperty("ok", true) })
            } else error(404, "No such session")
            method == "GET" && path.startsWith("/api/chat/messages/") -> consultations[seg.last()]?.let { ok(it["messages"]) } ?: error(404, "No such session")
            method == "GET" && path.startsWith("/api/wallet/transactions/") ->
                ok(JsonArray().apply { transactions.filter { it.str("userId") == seg.last() }.reversed().forEach(::add) })
            else -> error(404, "No route for $method $path")
        }
    }

    /** Sign-in by phone: a known phone gets its user, a new one a new user of role "user". */
    private fun login(body: JsonObject): MockResponse {
        val phone = body.str("phone")?.filter(Char::isDigit).orEmpty()
        if (phone.length != 10) return error(400, "Enter a 10-digit phone number")
        val user = users.values.firstOrNull { it.str("phone") == phone } ?: JsonObject().apply {
            val id = "u${users.size + 1}"
            addProperty("id", id); addProperty("name", body.str("name") ?: "User"); addProperty("phone", phone)
            addProperty("role", "user"); addProperty("walletBalance", 0.0); addProperty("superWalletBalance", 0.0)
            addProperty("referralCode", "REF$phone"); addProperty("isNewUser", true)
            users[id] = this
        }
        return ok(user)
    }

    /** A new user may apply another user's code once; both get REFERRAL_BONUS in their wallet. */
    private fun applyReferral(userId: String?, code: String?): MockResponse {
        val user = users[userId] ?: return error(404, "No such user")
        val owner = users.values.firstOrNull { it.str("referralCode").equals(code, ignoreCase = true) }
        return when {
            owner == null -> error(400, "Invalid Code")
            owner === user -> error(400, "You cannot use your own code")
            user["isNewUser"]?.asBoolean != true -> error(400, "Referral already used")
            else -> {
                listOf(user, owner).forEach { credit(it, REFERRAL_BONUS) }
                user.addProperty("isNewUser", false)
                ok(JsonObject().apply { addProperty("ok", true); addProperty("message", "Referral applied! ₹${REFERRAL_BONUS.toInt()} added") })
            }
        }
    }

    /** A multipart upload with parts userId, purpose and file; the file is kept and served under its URL. */
    private fun upload(raw: ByteArray): MockResponse {
        val text = String(raw, Charsets.ISO_8859_1)
        val boundary = text.substringBefore("\r\n")
        val parts = text.split(boundary).mapNotNull { part ->
            val name = Regex("name=\"([^\"]+)\"").find(part)?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        }.toMap()
        val user = users[parts["userId"]] ?: return error(404, "No such user")
        val file = parts["file"]?.toByteArray(Charsets.ISO_8859_1)?.takeIf { it.isNotEmpty() } ?: return error(400, "Empty file")
        val path = "/files/${uploads.size + 1}-${parts["purpose"]}"
        uploads[path] = file
        val url = "http://127.0.0.1:${server.port}$path"
        if (parts["purpose"] == "profile") user.addProperty("image", url)
        return ok(JsonObject().apply { addProperty("ok", true); addProperty("url", url) })
    }

    /** A paid recharge: the amount plus the coupon bonus (WELCOME50: half, new users only). */
    private fun addMoney(body: JsonObject): MockResponse {
        val user = users[body.str("userId")] ?: return error(404, "No such user")
        val amount = body["amount"]?.asInt ?: 0
        if (amount <= 0 || body.str("paymentId").isNullOrEmpty()) return error(400, "No payment")
        val bonus = when (body.str("coupon")) {
            null -> 0.0
            "WELCOME50" -> if (user["isNewUser"]?.asBoolean == true) amount * 0.5 else return error(400, "Coupon not valid")
            else -> return error(400, "Invalid coupon")
        }
        credit(user, amount + bonus)
        if (bonus > 0) user.addProperty("isNewUser", false)
        val entry = JsonObject().apply {
            addProperty("userId", user.str("id")); addProperty("amount", amount + bonus); addProperty("status", "success")
            addProperty("description", "Recharge ₹$amount" + if (bonus > 0) " + ₹${bonus.toInt()} bonus" else "")
            addProperty("date", java.time.LocalDate.now().toString())
        }
        transactions.add(entry)
        return ok(entry)
    }

    /** Opens a session and sends the astrologer a "chat_request" or "call_request" over the socket. */
    private fun startConsultation(body: JsonObject): MockResponse {
        val user = users[body.str("userId")] ?: return error(404, "No such user")
        val astrologer = astrologers[body.str("astrologerId")] ?: return error(404, "No such astrologer")
        val type = body.str("type") ?: "chat"
        val id = "s${consultations.size + sessions.size + 1}-${System.nanoTime() % 100000}"
        val session = JsonObject().apply {
            addProperty("sessionId", id); addProperty("userId", user.str("id")); addProperty("astrologerId", astrologer.str("userId"))
            addProperty("type", type); addProperty("startTime", System.currentTimeMillis()); add("messages", JsonArray())
        }
        consultations[id] = session
        val request = JsonObject().apply {
            addProperty("sessionId", id); addProperty("from", user.str("id")); addProperty("name", user.str("name")); addProperty("type", type)
            (body["birthData"] ?: user["birthData"])?.let { add("birthData", it) }
        }
        emit(astrologer.str("userId")!!, if (type == "chat") "chat_request" else "call_request", request)
        return ok(JsonObject().apply { addProperty("sessionId", id) })
    }

    /**
     * Charges the user for the whole duration at the astrologer's price per minute, credits the
     * astrologer, records the session and tells both sides; ending again answers the same result.
     */
    private fun endConsultation(c: JsonObject): MockResponse {
        c.getAsJsonObject("result")?.let { return ok(it) }
        val now = System.currentTimeMillis()
        val duration = ((now - c["startTime"].asLong) / 1000).toInt()
        val user = users.getValue(c.str("userId")!!)
        val astrologerId = c.str("astrologerId")!!
        val amount = Math.round(duration / 60.0 * astrologers.getValue(astrologerId)["price"].asDouble * 100) / 100.0
        credit(user, -amount)
        credit(users.getValue(astrologerId), amount)
        sessions.add(JsonObject().apply {
            addProperty("astrologerId", astrologerId); addProperty("id", c.str("sessionId")); addProperty("partnerName", user.str("name"))
            addProperty("type", c.str("type")); addProperty("startTime", c["startTime"].asLong); addProperty("endTime", now)
            addProperty("duration", duration); addProperty("amount", amount); addProperty("isEarned", true)
        })
        val result = JsonObject().apply { addProperty("sessionId", c.str("sessionId")); addProperty("duration", duration); addProperty("amount", amount) }
        c.add("result", result)
        val event = if (c.str("type") == "chat") "chat_ended" else "call_ended"
        listOf(c.str("userId")!!, astrologerId).forEach { emit(it, event, result.deepCopy()) }
        return ok(result)
    }

    /** "approved" makes the applicant an astrologer, listed offline; "rejected" records the refusal. */
    private fun decide(userId: String?, status: String?): MockResponse {
        val application = pending.firstOrNull { it.str("userId") == userId } ?: return error(404, "No such application")
        when (status) {
            "approved" -> {
                users.getValue(userId!!).addProperty("role", "astrologer")
                astrologers[userId] = application.deepCopy().apply { addProperty("price", 10.0) }
            }
            "rejected" -> rejected.add(application)
            else -> return error(400, "Unknown status")
        }
        pending.remove(application)
        return ok(JsonObject().apply { addProperty("ok", true) })
    }

    fun credit(user: JsonObject, amount: Double) =
        user.addProperty("walletBalance", user["walletBalance"].asDouble + amount)

    private fun socket(userId: String) = MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            sockets[userId] = webSocket
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val frame = JsonParser.parseString(text).asJsonObject
            val data = frame.getAsJsonObject("data") ?: JsonObject()
            synchronized(this@Backend) { onEvent(userId, frame["event"].asString, data) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            sockets.remove(userId, webSocket)
            webSocket.close(1000, null)
        }
    })

    /** A socket event: relayed as it came, with "from" added, to the user named in "to"; chat messages are kept, own ones deleted. */
    private fun onEvent(from: String, event: String, data: JsonObject) {
        val to = data["to"]?.asString ?: return
        data.addProperty("from", from)
        val messages = consultations[data.str("sessionId")]?.getAsJsonArray("messages")
        if (event == "chat_message") messages?.add(data)
        if (event == "delete_message") messages?.removeAll { it.obj.str("id") == data.str("id") && it.obj.str("from") == from }
        emit(to, event, data)
    }

    /** Sends an event to a connected user; false when that user has no socket open. */
    fun emit(userId: String, event: String, data: JsonObject): Boolean {
        val frame = JsonObject().apply { addProperty("event", event); add("data", data) }
        return sockets[userId]?.send(frame.toString()) ?: false
    }

    private fun ok(json: JsonElement) = MockResponse().setHeader("Content-Type", "application/json").setBody(json.toString())

    private fun error(code: Int, message: String) = ok(JsonObject().apply {
        addProperty("ok", false); addProperty("message", message)
    }).setResponseCode(code)

    private val JsonElement.obj: JsonObject get() = asJsonObject

    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

    companion object {
        const val REFERRAL_BONUS = 50.0
    }
}
