/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 with
 * in-memory state. It answers the routes of the app's Retrofit interfaces (RetrofitAccountApi,
 * RetrofitStepsApi, RetrofitChallengesApi): registers installs and their users, stores uploaded
 * hourly steps, serves the challenges of the seed file standin/challenges.json, joins and leaves
 * users and teams, and computes rankings, achievements and progress from the steps it received.
 * Signed calls are checked like the app's ApiRequestSigner makes them, token calls by their token.
 */
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.TreeMap
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class StandInServer(port: Int = 0, private val apiKey: String = "YOUR_API_KEY") {
    private class HttpError(val status: Int, message: String) : Exception(message)
    private class Call(val method: String, val path: String, val query: Map<String, String>, val body: String,
                       val auth: String, val contentType: String?) {
        val segs = path.trim('/').split('/')
        fun at(m: String, vararg p: String) =
            method == m && segs.size == p.size && p.indices.all { p[it] == "*" || p[it] == segs[it] }
    }

    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = http.address.port
    private val dates = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /** Installs by install id (with their token and user id), users by id, user ids by token. */
    val installs = HashMap<String, JsonObject>()
    val users = HashMap<String, JsonObject>()
    private val tokens = HashMap<String, String>()
    /** Uploaded hours of each user: hour start (ms) to steps, calories, distance, duration. */
    val hours = HashMap<String, TreeMap<Long, FloatArray>>()
    /** User ids in each challenge and team (by hash id), check-in times by "user/checkpoint". */
    private val members = HashMap<String, MutableSet<String>>()
    private val checkIns = HashMap<String, String>()
    private val challenges: List<JsonObject> = JsonParser.parseString(
        StandInServer::class.java.getResource("/standin/challenges.json")!!.readText()
    ).asJsonArray.map { it.asJsonObject }

    init {
        http.createContext("/") { exchange -> handle(exchange) }
    }

    fun start() = apply { http.start() }

    fun stop() = http.stop(0)

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val (status, answer) = try {
            val uri = exchange.requestURI
            val query = uri.rawQuery.orEmpty().split('&').filter { it.contains('=') }.associate {
                it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
            route(Call(exchange.requestMethod, uri.rawPath, query, exchange.requestBody.readBytes().decodeToString(),
                exchange.requestHeaders.getFirst("Authorization").orEmpty(), exchange.requestHeaders.getFirst("Content-Type")))
        } catch (e: HttpError) {
            e.status to JsonObject().apply { addProperty("detail", e.message) }
        }
        exchange.responseHeaders.add("Content-Type", "application/json")
        if (answer == null) {
            exchange.sendResponseHeaders(status, -1)
        } else {
            val bytes = answer.toString().toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
        exchange.close()
    }

    private fun route(c: Call): Pair<Int, JsonElement?> {
        val s = c.segs
        val rank = c.query["rank"] ?: "rank"
        return when {
            c.at("POST", "installs") -> 201 to install(signed(c), null)
            c.at("PUT", "installs", "*") -> 200 to install(signed(c), s[1])
            c.at("POST", "tokens", "refresh") -> 200 to refresh(signed(c))
            c.at("GET", "users", "me") -> 200 to users[user(c)]
            c.at("PUT", "users", "me") -> 200 to updateUser(user(c), json(c).asJsonObject)
            c.at("POST", "steps", "hourly") -> 201 to upload(user(c), json(c).asJsonArray)
            c.at("GET", "challenges") -> user(c).let { uid -> 200 to page(challenges.map { render(it, uid, rank) }) }
            c.at("GET", "users", "*", "challenges") -> {
                val uid = user(c).let { if (s[1] == "me") it else s[1] }
                val team = c.query["team"]
                val list = challenges.filter { uid in members(it.str("hash_id")) }
                    .filter { ch -> team == null || units(ch).any { it.first.str("hash_id") == team } }
                200 to page(list.map { render(it, uid, rank) })
            }
            c.at("GET", "challenges", "*") -> 200 to render(challenge(s[1]), user(c), rank)
            c.at("GET", "challenges", "*", "me") -> 200 to render(challenge(s[1]), user(c), rank)
            c.at("GET", "challenges", "*", "ranking") -> { user(c); 200 to page(ranking(challenge(s[1]), rank)) }
            c.at("GET", "challenges", "*", "teams", "*", "ranking") -> {
                user(c)
                200 to page(ranking(challenge(s[1]), rank).filter { it["team"].asJsonObject.str("hash_id") == s[3] })
            }
            c.at("GET", "challenges", "*", "achievements") ->
                { user(c); 200 to page(achievements(challenge(s[1]), null, c.query, day(c.query["date"]))) }
            c.at("GET", "challenges", "*", "teams", "*", "achievements") ->
                { user(c); 200 to page(achievements(challenge(s[1]), s[3], c.query, day(c.query["date"]))) }
            c.at("GET", "challenges", "*", "achievements", "current") ->
                { user(c); 200 to page(achievements(challenge(s[1]), null, c.query, day(null))) }
            c.at("POST", "challenges", "*", "checkin") -> {
                val uid = user(c)
                val ch = challenge(s[1])
                val checkpoint = json(c).asJsonObject.str("checkpoint")
                if (ch.list("checkpoints").none { it.str("hash_id") == checkpoint }) throw HttpError(404, "Not found")
                checkIns["$uid/$checkpoint"] = dates.format(Date())
                204 to null
            }
            c.at("POST", "challenges", "*", "join") -> {
                val uid = user(c)
                val ch = challenge(s[1])
                if (!ch.get("can_join").asBoolean) throw HttpError(403, "Challenge is closed")
                members(s[1]).add(uid)
                201 to userState(ch, uid)
            }
            c.at("POST", "challenges", "*", "leave") -> {
                val uid = user(c)
                members(s[1]).remove(uid)
                challenge(s[1]).list("teams").forEach { members(it.str("hash_id")).remove(uid) }
                204 to null
            }
            c.at("GET", "teams", "*") -> { user(c); 200 to team(s[1]).second }
            c.at("POST", "teams", "*", "join") -> {
                val uid = user(c)
                val (ch, _) = team(s[1])
                ch.list("teams").forEach { members(it.str("hash_id")).remove(uid) }
                members(s[1]).add(uid)
                members(ch.str("hash_id")).add(uid)
                204 to null
            }
            c.at("POST", "teams", "*", "leave") -> {
                // The app drops the whole challenge when the user leaves the team.
                val uid = user(c)
                members(s[1]).remove(uid)
                members(team(s[1]).first.str("hash_id")).remove(uid)
                204 to null
            }
            else -> throw HttpError(404, "Not found")
        }
    }

    // Accounts

    /** The signature of ApiRequestSigner, accepted for today's and yesterday's UTC date. */
    private fun signed(c: Call): Call {
        val md5 = MessageDigest.getInstance("MD5").digest(c.body.toByteArray()).joinToString("") { "%02x".format(it) }
        val today = LocalDate.now(ZoneOffset.UTC)
        val valid = listOf(today, today.minusDays(1)).map { day ->
            val message = listOf(c.method.lowercase(), c.path.lowercase(), md5, c.contentType.orEmpty(), day).joinToString("\n")
            val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(apiKey.toByteArray(), "HmacSHA256")) }
            "StepsAPI " + Base64.getUrlEncoder().encodeToString(mac.doFinal(message.toByteArray()))
        }
        if (c.auth !in valid) throw HttpError(401, "Invalid signature")
        return c
    }

    private fun user(c: Call): String =
        tokens[c.auth.removePrefix("JWT ")]?.takeIf { c.auth.startsWith("JWT ") } ?: throw HttpError(401, "Invalid token")

    private fun newToken(userId: String) = UUID.randomUUID().toString().also { tokens[it] = userId }

    /** Registers the install (a new one gets an id, a user and a token) or updates what it reported. */
    private fun install(c: Call, id: String?): JsonObject {
        val sent = json(c).asJsonObject
        val installId = id ?: sent.str("install_id") ?: UUID.randomUUID().toString()
        val known = installs[installId]
        val userId = known?.str("user") ?: (users.size + 1).toString()
        val install = sent.deepCopy().apply {
            addProperty("install_id", installId)
            addProperty("token", known?.str("token") ?: newToken(userId))
        }
        installs[installId] = install.deepCopy().apply { addProperty("user", userId) }
        users.getOrPut(userId) {
            JsonObject().apply {
                addProperty("id", userId)
                addProperty("email", "")
                addProperty("first_name", "")
                addProperty("last_name", "")
                addProperty("tos_agreed", false)
                addProperty("is_active", true)
            }
        }
        return install
    }

    /** A known token gets a new one of the same user; as a JWT, the old one stays good (calls already sent with it). */
    private fun refresh(c: Call): JsonObject {
        val old = json(c).asJsonObject.str("token")
        val userId = tokens[old] ?: throw HttpError(400, "Refresh has expired")
        val token = newToken(userId)
        installs.values.filter { it.str("token") == old }.forEach { it.addProperty("token", token) }
        return JsonObject().apply { addProperty("token", token) }
    }

    private fun updateUser(userId: String, sent: JsonObject): JsonObject {
        val user = users.getValue(userId)
        for (key in listOf("email", "first_name", "last_name", "tos_agreed", "is_active")) sent[key]?.let { user.add(key, it) }
        return user
    }

    // Steps

    /** Stores each hour (a later upload of the same hour replaces it) and answers what was stored. */
    private fun upload(userId: String, sent: JsonArray): JsonArray {
        val stored = hours.getOrPut(userId) { TreeMap() }
        for (hour in sent.map { it.asJsonObject }) {
            stored[dates.parse(hour.str("hour")).time] =
                listOf("steps", "calories", "distance", "duration").map { hour[it].asFloat }.toFloatArray()
        }
        return sent
    }

    /** Steps, calories, distance and duration of a user's hours in [from, to). */
    private fun sum(userId: String, from: Long, to: Long): FloatArray {
        val total = FloatArray(4)
        hours[userId]?.subMap(from, to)?.values?.forEach { hour -> hour.indices.forEach { total[it] += hour[it] } }
        return total
    }

    // Challenges

    private fun challenge(hash: String) = challenges.find { it.str("hash_id") == hash } ?: throw HttpError(404, "Not found")

    private fun team(hash: String): Pair<JsonObject, JsonObject> {
        for (ch in challenges) ch.list("teams").find { it.str("hash_id") == hash }?.let { return ch to withCount(it) }
        throw HttpError(404, "Not found")
    }

    private fun withCount(team: JsonObject) = team.deepCopy().apply { addProperty("member_count", members(team.str("hash_id")).size) }

    private fun members(hash: String?) = members.getOrPut(hash.orEmpty()) { mutableSetOf() }

    /** Who is ranked: the teams of a team challenge, else each user that joined. */
    private fun units(ch: JsonObject): List<Pair<JsonObject, Set<String>>> =
        if (ch.str("type") == "3") ch.list("teams").map { withCount(it) to members(it.str("hash_id")).toSet() }
        else members(ch.str("hash_id")).map { uid ->
            val name = users[uid]?.str("first_name").orEmpty().ifEmpty { "User $uid" }
            JsonObject().apply { addProperty("hash_id", "user-$uid"); addProperty("name", name); addProperty("member_count", 1) } to setOf(uid)
        }

    private fun start(ch: JsonObject) = dates.parse(ch.str("start")).time
    private fun end(ch: JsonObject) = minOf(dates.parse(ch.str("end")).time, System.currentTimeMillis())
    private fun days(ch: JsonObject) = maxOf(1L, (end(ch) - start(ch) + DAY - 1) / DAY).toInt()

    private fun bestOfThree(steps: List<Float>) = steps.sortedDescending().take(3).let { if (it.isEmpty()) 0f else it.average().toFloat() }

    /** The figures of a group of users over the challenge so far. */
    private fun state(ch: JsonObject, users: Set<String>) = JsonObject().apply {
        val sums = users.map { sum(it, start(ch), end(ch)) }
        val steps = sums.sumOf { it[0].toDouble() }.toInt()
        addProperty("start", ch.str("start"))
        addProperty("end", ch.str("end"))
        addProperty("steps", steps)
        addProperty("steps_avg", if (users.isEmpty()) 0 else steps / users.size)
        addProperty("best_of_three_avg", bestOfThree(sums.map { it[0] }).toInt())
        addProperty("calories", sums.sumOf { it[1].toDouble() }.toInt())
        addProperty("distance", sums.sumOf { it[2].toDouble() }.toInt())
        addProperty("floors", 0)
        addProperty("days", days(ch))
        addProperty("users", users.size)
    }

    private fun userState(ch: JsonObject, uid: String) = state(ch, setOf(uid)).apply {
        addProperty("steps_avg", get("steps").asInt / days(ch))
        remove("best_of_three_avg")
        remove("users")
    }

    /** Team states with their three ranks (equal values share a rank), ordered by the rank asked for. */
    private fun ranking(ch: JsonObject, rank: String): List<JsonObject> {
        val states = units(ch).map { (team, users) -> state(ch, users).apply { add("team", team) } }
        for ((key, by) in listOf("rank" to "steps_avg", "total_rank" to "steps", "best_of_three_rank" to "best_of_three_avg")) {
            states.forEach { s -> s.addProperty(key, 1 + states.count { it[by].asInt > s[by].asInt }) }
        }
        return states.sortedBy { it[rank]?.asInt ?: 0 }
    }

    /** The challenge as the caller sees it: best teams, own teams, own progress, check-ins, result. */
    private fun render(ch: JsonObject, uid: String, rank: String) = ch.deepCopy().apply {
        remove("teams")
        val states = ranking(ch, rank)
        add("best_teams", array(states.take(3)))
        add("team_state", array(states.filter { uid in members(it["team"].asJsonObject.str("hash_id")) }))
        add("user_state", array(if (uid in members(ch.str("hash_id"))) listOf(userState(ch, uid)) else emptyList()))
        add("result", state(ch, members(ch.str("hash_id"))).apply { listOf("start", "end", "best_of_three_avg").forEach { remove(it) } })
        list("checkpoints").forEach { it.addProperty("checked_in", checkIns["$uid/${it.str("hash_id")}"]) }
    }

    /**
     * The challenge's achievement templates (of the type and period asked for, or the one template of the
     * challenge day asked for) on the day given: each team's value over the template's period, in the order
     * of their ranks; optionally only one team.
     */
    private fun achievements(ch: JsonObject, teamHash: String?, query: Map<String, String>, day: LocalDate): List<JsonObject> {
        val result = mutableListOf<JsonObject>()
        for (template in ch.list("achievements")) {
            if (query["challenge_day"].let { it != null && it != template.str("hash_id") }) continue
            if (query["type"].let { it != null && it != template.str("type") }) continue
            if (query["period"].let { it != null && it != template.str("period") }) continue
            val (from, to) = when (template.str("period")) {
                "3" -> day to day.plusDays(1)
                "1" -> day.with(DayOfWeek.MONDAY).let { it to it.plusWeeks(1) }
                "2" -> day.withDayOfMonth(1).let { it to it.plusMonths(1) }
                else -> null to null
            }
            val range = (from?.let { it.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() } ?: start(ch)) to
                (to?.let { it.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() } ?: end(ch))
            val values = units(ch).map { (team, users) ->
                val steps = users.map { sum(it, range.first, range.second)[0] }
                team to when (template.str("type")) {
                    "1" -> if (steps.isEmpty()) 0f else steps.sum() / steps.size
                    "3" -> bestOfThree(steps)
                    else -> steps.sum()
                }
            }
            for ((team, value) in values.sortedByDescending { it.second }) {
                if (teamHash != null && team.str("hash_id") != teamHash) continue
                result += JsonObject().apply {
                    val hash = "${template.str("hash_id")}-${team.str("hash_id")}"
                    addProperty("hash_id", hash)
                    add("template", template)
                    add("team", team)
                    add("member_count", team["member_count"])
                    addProperty("uuid", UUID.nameUUIDFromBytes(hash.toByteArray()).toString())
                    addProperty("rank", 1 + values.count { it.second > value })
                    addProperty("actual", value)
                }
            }
        }
        return result
    }

    private fun day(date: String?): LocalDate = date?.let { LocalDate.parse(it) } ?: LocalDate.now(ZoneOffset.UTC)

    private fun json(c: Call) = JsonParser.parseString(c.body)

    private fun page(results: List<JsonObject>) = JsonObject().apply {
        add("previous", JsonNull.INSTANCE)
        add("next", JsonNull.INSTANCE)
        add("results", array(results))
    }

    private fun array(items: List<JsonObject>) = JsonArray().apply { items.forEach(::add) }

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.list(key: String): List<JsonObject> =
        get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }.orEmpty()

    companion object {
        private const val DAY = 24 * 60 * 60 * 1000L

        /** Runs the stand-in on the port given (argument or property standin.port, default 8080) until the process ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StandInServer((args.firstOrNull() ?: System.getProperty("standin.port") ?: "8080").toInt()).start()
            println("Stand-in backend on http://127.0.0.1:${server.port}")
        }
    }
}
