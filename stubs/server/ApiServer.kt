/*
 * Stand-in for the app's REST API (the OTT and customers APIs), which cannot be had here: a small
 * JDK HTTP server with in-memory state seeded from seed.json beside this file. It keeps accounts
 * and passwords, sign-in tokens, magic links and TV activation codes, customers' subscriptions and
 * store billing, products, collections, videos, pay-per-view purchases and access, my list, play
 * state and the events the app sends. The "stub/" paths are the server's own controls: confirming
 * a magic link, granting an activation code, reading the events received, making a file ready,
 * taking a path down (503) and up again.
 */
package apiserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class ApiServer(seedFile: File = File("stubs/server/seed.json"), port: Int = 0) {

    private class HttpError(val code: Int, val body: JsonElement? = null) : Exception()

    private class Account(val id: Long, var name: String?, val email: String, val password: String?,
                          val subscriptions: MutableSet<Long> = mutableSetOf(), val purchases: MutableSet<Long> = mutableSetOf(),
                          val myList: MutableList<Long> = mutableListOf(), val playStates: MutableMap<Long, JsonObject> = mutableMapOf())

    private class Request(val method: String, val path: String, val query: Map<String, String>, val body: JsonObject, val account: Account?)

    private val gson = Gson()
    private val seed = JsonParser.parseString(seedFile.readText()).asJsonObject
    private val products = byId("products")
    private val collections = byId("collections")
    private val videos = byId("videos")
    private val files = byId("files")
    private val purchases = byId("purchases")
    /** Paths that answer 503 for now (stub/outages). */
    private val outages = mutableSetOf<String>()
    private val accounts = seed["accounts"].asJsonArray.map { it.asJsonObject }.map {
        Account(it["id"].asLong, it.str("name"), it["email"].asString, it.str("password"),
                it["subscribed_product_ids"].asJsonArray.map { id -> id.asLong }.toMutableSet())
    }.toMutableList()
    private val tokens = mutableMapOf<String, Account>()
    private val billingTokens = mutableMapOf<String, Account>()
    private val magicLinks = mutableMapOf<String, Pair<Account, Boolean>>()
    private val activationCodes = mutableMapOf<String, Account?>()
    private val events = JsonArray()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { exchange -> handle(exchange) }
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun byId(key: String) = seed[key].asJsonArray.associateBy { it.asJsonObject["id"].asLong }.mapValues { it.value.asJsonObject }

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
                    .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val account = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }
            synchronized(this) {
                route(Request(exchange.requestMethod, exchange.requestURI.path.trim('/'), query,
                        if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject, account))
            }
        } catch (e: HttpError) {
            e.code to e.body
        } catch (e: Exception) {
            400 to obj("error" to e.toString())
        }
        val bytes = body?.let { gson.toJson(it).toByteArray() }
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes?.size?.toLong() ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    private fun route(r: Request): Pair<Int, JsonElement?> {
        val p = r.path.split("/")
        fun id(i: Int) = p[i].toLongOrNull() ?: throw HttpError(404)
        if (r.path in outages) throw HttpError(503)
        return when {
            r.method == "POST" && r.path == "authenticate" -> authenticate(r)
            r.method == "POST" && p.size == 3 && p[0] == "magic_links" && p[2] == "status" ->
                magicLinks[p[1]]?.takeIf { it.second }?.let { 200 to token(it.first) } ?: throw HttpError(404)
            r.method == "GET" && r.path == "customers/account" -> account(r.query["email"]).let { 200 to JsonObject() }
            r.method == "GET" && r.path == "customers" -> 200 to customer(account(r.query["email"]))
            r.method == "POST" && r.path == "customers" -> purchase(r)
            r.method == "POST" && r.path == "customers/find" ->
                billingTokens[billingToken(r.body.getAsJsonObject("billing"))]?.let { 200 to customerWithOAuth(it) } ?: throw HttpError(404)
            r.method == "POST" && r.path == "activation_codes" ->
                UUID.randomUUID().toString().take(6).uppercase().let { code -> activationCodes[code] = null; 200 to obj("code" to code) }
            r.method == "GET" && p.size == 3 && p[0] == "activation_codes" && p[2] == "token" ->
                activationCodes[p[1]]?.let { 200 to token(it) } ?: throw HttpError(404)
            r.method == "GET" && r.path == "marketing_opt_in_default" -> 200 to obj("default" to seed["marketing_opt_in_default"])
            r.method == "POST" && r.path == "events" -> events.add(r.body.apply { addProperty("user_id", r.account?.id) }).let { 204 to null }
            r.method == "GET" && p.size == 2 && p[0] == "products" -> 200 to (products[id(1)] ?: throw HttpError(404))
            p.size >= 3 && p[0] == "products" && p[2] == "collections" -> collectionRoute(r, id(1), id(3), p.getOrNull(4))
            p.size >= 4 && p[0] == "products" && p[2] == "videos" -> videoRoute(r, id(1), id(3), p.getOrNull(4))
            r.method == "GET" && p.size == 5 && p[0] == "products" && p[2] == "tags" && p[4] == "items" -> page(tagged(id(1), p[3]), r)
            r.method == "GET" && p.size == 3 && p[0] == "products" && p[2] == "search" -> page(search(id(1), r.query["query"].orEmpty()), r)
            p.size >= 3 && p[0] == "products" && p[2] == "my_list" -> myListRoute(r, p.getOrNull(3)?.toLongOrNull())
            r.method == "GET" && r.path == "purchases" -> 200 to JsonArray().apply { user(r).purchases.forEach { add(purchaseJson(it)) } }
            r.method == "GET" && p[0] == "purchases" && p.size >= 2 -> purchaseRoute(r, id(1), p.getOrNull(2))
            r.method == "GET" && p.size == 3 && p[0] == "videos" && p[2] == "purchase_infos" -> 200 to purchaseInfos(r, id(1))
            r.method == "POST" && p.size == 4 && p[0] == "stub" && p[1] == "magic_links" && p[3] == "confirm" ->
                magicLinks[p[2]]?.let { magicLinks[p[2]] = it.first to true; 204 to null } ?: throw HttpError(404)
            r.method == "POST" && p.size == 4 && p[0] == "stub" && p[1] == "activation_codes" && p[3] == "grant" ->
                if (p[2] in activationCodes) { activationCodes[p[2]] = account(r.body.str("email")); 204 to null } else throw HttpError(404)
            r.method == "GET" && r.path == "stub/events" -> 200 to events
            r.method == "POST" && r.path == "stub/outages" -> r.body.str("path")!!.let { path ->
                if (r.body["down"]?.asBoolean == false) outages.remove(path) else outages.add(path)
            }.let { 204 to null }
            r.method == "POST" && p.size == 4 && p[0] == "stub" && p[1] == "videos" && p[3] == "file_ready" ->
                (videos[id(2)] ?: throw HttpError(404)).addProperty("file_ready", true).let { 204 to null }
            else -> throw HttpError(404)
        }
    }

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        pairs.forEach { (k, v) -> add(k, if (v is JsonElement) v else gson.toJsonTree(v)) }
    }

    private fun user(r: Request) = r.account ?: throw HttpError(401)

    private fun account(email: String?) = accounts.firstOrNull { it.email.equals(email, ignoreCase = true) } ?: throw HttpError(404)

    private fun userJson(a: Account) = obj("id" to a.id.toString(), "email" to a.email, "name" to a.name)

    private fun token(a: Account) = obj("access_token" to UUID.randomUUID().toString().also { tokens[it] = a }, "user" to userJson(a))

    private fun customer(a: Account) = obj("id" to a.id, "name" to a.name, "email" to a.email, "subscribed_product_ids" to a.subscriptions)

    private fun customerWithOAuth(a: Account) = obj("id" to a.id, "name" to a.name, "email" to a.email, "oauth" to token(a))

    /** Unknown e-mail 404; no password asks for a magic link (405); a wrong one 401. */
    private fun authenticate(r: Request): Pair<Int, JsonElement?> {
        val account = account(r.body.str("email"))
        val password = r.body.str("password")
        return when {
            password == null -> {
                val link = UUID.randomUUID().toString()
                magicLinks[link] = account to false
                throw HttpError(405, obj("user" to userJson(account), "status_url" to "/magic_links/$link/status"))
            }
            password != account.password -> throw HttpError(401)
            else -> 200 to obj("user" to userJson(account), "oauth" to token(account))
        }
    }

    private fun billingToken(billing: JsonObject?) = billing?.let { it.str("token") ?: it.str("receipt_id") }

    /**
     * Signs up (a new e-mail) or finds the account, then links the store purchase: a subscription
     * SKU subscribes it to the product, a purchase's buy or rent SKU gives access to that purchase.
     * Without billing only the free plan is accepted (402 otherwise).
     */
    private fun purchase(r: Request): Pair<Int, JsonElement?> {
        val email = r.body.str("email")
        val existing = r.account ?: accounts.firstOrNull { it.email.equals(email, ignoreCase = true) }
        if (existing != null && r.account == null && existing.password != r.body.str("password")) throw HttpError(401)
        val productId = r.body.str("product")?.substringAfterLast("/")?.toLongOrNull() ?: throw HttpError(400)
        // "products/{id}" names the brand's product, or for a pay-per-view purchase the purchase
        val product = products[productId]
        if (product == null && productId !in purchases) throw HttpError(404)
        val billing = r.body.getAsJsonObject("billing")
        val sku = billing?.str("product_id")
        val purchase = purchases.values.firstOrNull { sku != null && (it.str("purchase_sku") == sku || it.str("rental_sku") == sku) }
        when {
            billing == null && (r.body.str("plan") != "free" || product == null) -> throw HttpError(402)
            billing == null -> Unit
            billingToken(billing) == null -> throw HttpError(402)
            purchase != null || (product != null && (sku == null || product["subscription_skus"].asJsonArray.any { it.asString == sku })) -> Unit
            else -> throw HttpError(402)
        }
        val account = existing ?: Account((accounts.maxOf { it.id } + 1), r.body.str("name"), email ?: throw HttpError(400),
                r.body.str("password")).also { accounts += it }
        if (billing != null) {
            billingTokens[billingToken(billing)!!] = account
            if (purchase != null) account.purchases += purchase["id"].asLong else account.subscriptions += productId
        }
        return 200 to customerWithOAuth(account)
    }

    private fun itemJson(entity: String, id: Long, account: Account?, includeMetadata: Boolean = false): JsonObject = when (entity) {
        "collection" -> collectionJson(id, includeMetadata)
        "purchase" -> purchaseJson(id)
        "file" -> (files[id] ?: throw HttpError(404)).deepCopy().apply { addProperty("entity", "file") }
        else -> videoJson(id, account)
    }

    private fun collectionJson(id: Long, includeMetadata: Boolean): JsonObject {
        val collection = (collections[id] ?: throw HttpError(404)).deepCopy()
        val tags = collection.remove("tags")
        collection.remove("items")
        if (includeMetadata && tags != null) {
            collection.add("tags", JsonArray().apply { tags.asJsonArray.forEachIndexed { i, tag -> add(obj("id" to i + 1, "parentId" to id, "name" to tag.asString)) } })
        }
        return collection.apply { addProperty("entity", "collection"); addProperty("items_count", collections[id]!!["items"].asJsonArray.size()) }
    }

    private fun videoJson(id: Long, account: Account?): JsonObject = (videos[id] ?: throw HttpError(404)).deepCopy().apply {
        addProperty("entity", "video")
        remove("tags")?.asJsonArray?.let { tags ->
            add("tags", JsonArray().apply { tags.forEachIndexed { i, tag -> add(obj("id" to id * 100 + i + 1, "parentId" to id, "name" to tag.asString)) } })
        }
        // the season that holds the video, named after its series
        collections.values.firstOrNull { ("video" to id) in refs(it) }?.let { season ->
            val series = collections.values.firstOrNull { ("collection" to season["id"].asLong) in refs(it) }
            add("canonical_collection", obj("id" to season["id"].asLong, "videoId" to id, "parentCollectionId" to series?.get("id")?.asLong,
                    "name" to (series ?: season)["name"].asString))
        }
        add("play_state", account?.playStates?.get(id) ?: obj("position" to 0, "timestamp" to 0))
    }

    private fun purchaseJson(id: Long) = (purchases[id] ?: throw HttpError(404)).deepCopy().apply {
        remove("items")
        addProperty("entity", "purchase")
    }

    private fun page(items: List<JsonObject>, r: Request): Pair<Int, JsonElement> {
        val page = r.query["page"]?.toIntOrNull() ?: 1
        return 200 to obj("items" to JsonArray().apply { items.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).forEach { add(it) } }, "total" to items.size)
    }

    private fun refs(container: JsonObject) = container["items"].asJsonArray.map { it.asJsonObject }.map { it["entity"].asString to it["id"].asLong }

    /** The videos of a collection, through its seasons. */
    private fun videosOf(id: Long): List<Long> = refs(collections[id] ?: throw HttpError(404)).flatMap { (entity, ref) ->
        when (entity) {
            "video" -> listOf(ref)
            "collection" -> videosOf(ref)
            else -> emptyList()
        }
    }

    /** The product's collections and videos whose tags hold [tag]. */
    private fun tagged(productId: Long, tag: String) = items(productId) { _, tags -> tags.any { it.equals(tag, ignoreCase = true) } }

    /** The product's collections and videos whose name holds the query, or whose tags are it. */
    private fun search(productId: Long, query: String) = items(productId) { name, tags ->
        query.isNotBlank() && (name.contains(query.trim(), ignoreCase = true) || tags.any { it.equals(query.trim(), ignoreCase = true) })
    }

    private fun items(productId: Long, matches: (name: String, tags: List<String>) -> Boolean): List<JsonObject> =
            (collections.values.filter { it["product_id"]?.asLong == productId }.map { "collection" to it } + videos.values.map { "video" to it })
                    .filter { (_, json) -> matches(json["name"].asString, json["tags"]?.asJsonArray?.map { it.asString }.orEmpty()) }
                    .map { (entity, json) -> itemJson(entity, json["id"].asLong, null) }

    private fun started(account: Account, ids: List<Long>) =
            ids.filter { (account.playStates[it]?.get("position")?.asLong ?: 0) > 0 }.sortedByDescending { account.playStates[it]!!["timestamp"].asLong }

    /** Ids -1 (continue watching), -2 (my list) and -3 (purchases) are the user's own lists. */
    private fun collectionRoute(r: Request, productId: Long, id: Long, action: String?): Pair<Int, JsonElement?> {
        if (products[productId] == null || (id >= 0 && collections[id]?.get("product_id")?.asLong != productId)) throw HttpError(404)
        return when {
            r.method != "GET" -> throw HttpError(405)
            // a visitor has no lists of their own: their items are an empty page
            id in listOf(CONTINUE_WATCHING, MY_LIST, PURCHASES) && action != null && r.account == null -> page(emptyList(), r)
            id == CONTINUE_WATCHING -> when (action) {
                null -> 200 to obj("id" to id, "name" to "Continue Watching", "type" to "generic", "entity" to "collection")
                else -> page(started(user(r), videos.keys.toList()).map { videoJson(it, r.account) }, r)
            }
            id == PURCHASES -> when (action) {
                null -> 200 to obj("id" to id, "name" to "Purchases", "type" to "generic", "entity" to "collection")
                else -> page(user(r).purchases.map { purchaseJson(it) }, r)
            }
            id == MY_LIST -> when (action) {
                null -> 200 to obj("id" to id, "name" to "My List", "type" to "generic", "entity" to "collection")
                else -> page(user(r).myList.map { itemJson(if (it in videos) "video" else "collection", it, r.account) }, r)
            }
            action == null -> 200 to collectionJson(id, r.query["include_metadata"] == "true")
            action == "items" -> page(refs(collections[id]!!).map { (entity, ref) -> itemJson(entity, ref, r.account) }, r)
            action == "resume" -> 200 to obj("items" to JsonArray().apply { started(user(r), videosOf(id)).forEach { add(videoJson(it, r.account)) } })
            else -> throw HttpError(404)
        }
    }

    private fun videoRoute(r: Request, productId: Long, id: Long, action: String?): Pair<Int, JsonElement?> = when {
        r.method == "GET" && action == null -> 200 to videoJson(id, r.account)
        r.method == "GET" && action == "files" -> {
            val video = videos[id] ?: throw HttpError(404)
            val account = r.account
            val access = video["is_free"]?.asBoolean == true || (account != null &&
                    (productId in account.subscriptions || account.purchases.any { ("video" to id) in refs(purchases[it]!!) }))
            if (!access) throw HttpError(403)
            // a file that isn't ready (file_ready false) has no url yet
            200 to obj("url" to if (video["file_ready"]?.asBoolean == false) null else "${url}media/$id.mp4", "drm" to video.str("drm"))
        }
        r.method == "PUT" && action == "play_state" -> {
            if (id !in videos) throw HttpError(404)
            user(r).playStates[id] = obj("position" to r.body["position"].asLong, "timestamp" to System.currentTimeMillis())
            204 to null
        }
        else -> throw HttpError(404)
    }

    private fun myListRoute(r: Request, itemId: Long?): Pair<Int, JsonElement?> {
        val list = user(r).myList
        when (r.method) {
            "GET" -> return 200 to gson.toJsonTree(list)
            "POST" -> r.body["id"].asLong.let { if (it !in videos && it !in collections) throw HttpError(404) else if (it !in list) list += it }
            "DELETE" -> list.remove(itemId ?: throw HttpError(404))
            else -> throw HttpError(405)
        }
        return 204 to null
    }

    private fun purchaseRoute(r: Request, id: Long, action: String?): Pair<Int, JsonElement?> {
        val purchase = purchases[id] ?: throw HttpError(404)
        return when (action) {
            null -> 200 to purchaseJson(id)
            "access" -> 200 to obj("has_access" to (r.account?.purchases?.contains(id) == true),
                    "purchase_skus" to obj("purchase_sku" to purchase.str("purchase_sku"), "rental_sku" to purchase.str("rental_sku")))
            "items" -> page(refs(purchase).map { (entity, ref) -> itemJson(entity, ref, r.account) }, r)
            else -> throw HttpError(404)
        }
    }

    /** The purchases the user has that hold the video. */
    private fun purchaseInfos(r: Request, videoId: Long): JsonArray {
        val video = videos[videoId] ?: throw HttpError(404)
        return JsonArray().apply {
            user(r).purchases.filter { ("video" to videoId) in refs(purchases[it]!!) }.forEach {
                add(obj("vimeo_id" to video["vimeo_id"].asLong, "vhx_id" to videoId, "base_url" to url))
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 10
        const val CONTINUE_WATCHING = -1L
        const val MY_LIST = -2L
        const val PURCHASES = -3L
    }
}
