// A stand-in for the company's sfa.asmx web service, for tests and the start command (not the real
// service). It takes the app's form-encoded POSTs at /sfa.asmx/<Method> on any host, answers JSON
// shaped as the app's callers read it, and keeps its state in memory, starting from seed.json
// beside it. Point the app at it with the JVM system property sfa.server set to start()'s address.
package com.fendevik.sfa.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.Base64
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject

class StubServer(seed: JSONObject = JSONObject(StubServer::class.java.getResource("/seed.json")!!.readText()))
{
    /** Live version by package name: IsAppLive is true from this version on. */
    val liveVersions: JSONObject = seed.getJSONObject("apps")
    /** ExpenseID of the trip head, whose Rate the day-start record takes. */
    val tripExpenseId = seed.getInt("tripExpenseId")
    val users = list(seed, "users")
    val routes = list(seed, "routes")
    val shops = list(seed, "shops")
    val expenseHeads = list(seed, "expenseHeads")
    val stockItems = list(seed, "stockItems")
    /** Day-start records, as DsrList returns them, plus DsrSusrId and DsrDate. */
    val dsrs = mutableListOf<JSONObject>()
    /** Uploaded images by "TRIPSTART/<DsrId>", "TRIPEND/<DsrId>" or "EXPENSE/<EvdID>". */
    val images = HashMap<String, ByteArray>()
    /** Stored requests by method name (e.g. "SalesUserTrackingShopAdd"): the form fields and their "Id". */
    val rows = HashMap<String, MutableList<MutableMap<String, String>>>()
    private var server: HttpServer? = null

    /** Listens on a loopback port (0: a free one) and returns the base url, e.g. http://127.0.0.1:8080 */
    fun start(port: Int = 0): String
    {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}"
    }

    fun stop()
    {
        server?.stop(0)
        server = null
    }

    @Synchronized
    private fun handle(ex: HttpExchange)
    {
        // The raw form: URI reads a path that starts with "//" as a host.
        val path = ex.requestURI.toString().substringBefore('?').replace(Regex("/+"), "/")
        val img = Regex("/AppImg/DsrOdo(Start|End)/(\\d+)\\.jpg").matchEntire(path)
        if (path.startsWith("/sfa.asmx/"))
        {
            val p = String(ex.requestBody.readBytes(), Charsets.UTF_8).split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            reply(ex, 200, "application/json", call(path.substringAfter("/sfa.asmx/").trimEnd('/'), p).toString().toByteArray())
        } else
        {
            val bytes = img?.let { images["TRIP" + it.groupValues[1].uppercase() + "/" + it.groupValues[2]] }
            if (bytes != null) reply(ex, 200, "image/jpeg", bytes) else reply(ex, 404, "text/plain", "Not found".toByteArray())
        }
    }

    private fun reply(ex: HttpExchange, code: Int, type: String, body: ByteArray)
    {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun call(m: String, p: Map<String, String>): JSONObject
    {
        fun a(k: String) = p[k].orEmpty()
        return when (m)
        {
            "IsAppLive" ->
            {
                val live = liveVersions.optInt(a("ArgAppPackageName"), -1)
                if (live < 0) fail("Unknown app")
                else if ((a("ArgAppVersionNo").trim().toIntOrNull() ?: 0) >= live) ok()
                else fail("Please update the app to version $live")
            }
            "SalesUserLogin" -> users.find { it.getString("SusrMobile") == a("ArgSusrMobile") && it.getString("SUsrPassword") == a("ArgSUsrPassword") }
                ?.let { ok(JSONArray().put(JSONObject(it.toString()).apply { remove("SUsrPassword") })) }
                ?: fail("Invalid mobile number or password")
            "UserLogAdd" -> if (user(a("ArgUlogSusrId")) == null) fail("Unknown user") else ok(store(m, p))
            "UserLogUpdate" -> rows["UserLogAdd"]?.find { it["Id"] == a("ArgUlogId") }?.let { it.putAll(p); ok(it["Id"]!!.toInt()) } ?: fail("Unknown log id")
            "GetShopMasterCountByEmpCode" -> users.find { it.getString("SusrCode") == a("ArgEmployeeCode") }
                ?.let { ok(userShops(it.getString("SusrId")).size) } ?: fail("Unknown employee code")
            "SalesUserRouteMasterList" -> user(a("ArgSusrId"))?.let { ok(JSONObject().put("DT", numbered(userRoutes(a("ArgSusrId"))))) } ?: fail("Unknown user")
            "SalesUserShopMasterList" -> user(a("ArgSusrId"))?.let { ok(JSONObject().put("DT", numbered(userShops(a("ArgSusrId"))))) } ?: fail("Unknown user")
            "ExpenseHeadActiveListByUsrId" -> user(a("ArgSusrId"))?.let { ok(JSONArray(expenseHeads)) } ?: fail("Unknown user")
            "ImsStockItemList" -> ok(JSONArray(stockItems))
            "GenerateOTPSalesUser" -> users.find { it.getString("SusrMobile") == a("ArgSusrMobile") }
                ?.let { ok(JSONArray().put(JSONObject().put("OTP", "%06d".format(Random.nextInt(1000000))).put("SusrId", it.get("SusrId")))) }
                ?: fail("This mobile number is not registered")
            "SalesUserPasswordUpdate" -> user(a("ArgSusrId"))?.let { ok(it.put("SUsrPassword", a("ArgSUsrPassword")).get("SusrId")) } ?: fail("Unknown user")
            "DsrList" -> today(a("ArgDsrSusrId"))?.let { ok(JSONArray().put(it)) } ?: fail("No day start today")
            "DsrAdd" ->
            {
                val uid = a("ArgDsrSusrId")
                val start = a("ArgDsrOdoStart").trim().toLongOrNull()
                val route = userRoutes(uid).find { it.getString("RouteMId") == a("ArgDsrMasterRouteId") }
                if (user(uid) == null) fail("Unknown user")
                else if (today(uid) != null) fail("The day is already started")
                else if (start == null || start < 0) fail("Enter the odometer reading")
                else if (route == null) fail("Select a route")
                else
                {
                    val d = JSONObject().put("DsrId", dsrs.size + 1).put("DsrSusrId", uid).put("DsrDate", LocalDate.now().toString())
                        .put("DsrOdoStart", start).put("DsrOdoEnd", 0).put("DsrOdoTrip", 0).put("DsrOdoRate", tripRate()).put("DsrOdoAmt", 0)
                        .put("DsrMasterRouteId", route.get("RouteMId")).put("RouteMName", route.get("RouteMName"))
                    dsrs.add(d)
                    ok(d.get("DsrId"))
                }
            }
            "DsrUpdate" ->
            {
                val d = dsr(a("ArgDsrId"))
                val end = a("ArgDsrOdoEnd").trim().toLongOrNull()
                val rate = a("ArgDsrOdoRate").trim().toDoubleOrNull() ?: tripRate()
                if (d == null) fail("Unknown day start")
                else if (d.getLong("DsrOdoEnd") != 0L) fail("The day is already ended")
                else if (end == null || end < d.getLong("DsrOdoStart")) fail("The end reading must not be below the start reading")
                else
                {
                    val trip = end - d.getLong("DsrOdoStart")
                    d.put("DsrOdoEnd", end).put("DsrOdoTrip", trip).put("DsrOdoRate", rate).put("DsrOdoAmt", trip * rate)
                    ok(d.get("DsrId"))
                }
            }
            "VoucherSettingsTripActiveList" -> ok(tripExpenseId)
            "DsrStartImgUpdate" -> image("TRIPSTART", a("ArgDsrId"), a("ArgDsrOdoStartBase64"), dsr(a("ArgDsrId")) != null)
            "DsrEndImgUpdate" -> image("TRIPEND", a("ArgDsrId"), a("ArgDsrOdoEndBase64"), dsr(a("ArgDsrId")) != null)
            "ExpenseVoucherDetailsAddImage" ->
                image("EXPENSE", a("ArgEvdID"), a("ArgEvdIDBase64"), rows["ExpenseVoucherDetailsAdd"]?.any { it["Id"] == a("ArgEvdID") } == true)
            "IsFileExist" ->
            {
                val type = a("ArgType").let { if (it == "TRIPSTART" || it == "TRIPEND") it else "EXPENSE" }
                if (images.containsKey(type + "/" + a("ArgID"))) ok(true) else fail("File not found")
            }
            "ExpenseVoucherMasterInsertOrGet" -> if (user(a("ArgEvmUsrId")) == null) fail("Unknown user")
                else ok(rows[m]?.find { it["ArgEvmUsrId"] == a("ArgEvmUsrId") }?.get("Id")?.toInt() ?: store(m, p))
            "ExpenseVoucherDetailsAdd" ->
                if (rows["ExpenseVoucherMasterInsertOrGet"]?.any { it["Id"] == a("ArgEvdEvmID") } != true) fail("Unknown voucher")
                else if (expenseHeads.none { it.getString("ExpenseID") == a("ArgEvdExpenseId") }) fail("Unknown expense head")
                else ok(store(m, p))
            "SalesUserTrackingTripAdd", "SalesUserTrackingShopAdd", "ShopStockItemAdd", "ShopQuestionAdd" -> ok(store(m, p))
            "ShopMasterEShoppeInsert" ->
            {
                val route = routes.find { it.getString("RouteMId") == a("ArgShopMRouteId") } ?: return fail("Unknown route")
                val id = shops.maxOf { it.getLong("ShopMId") } + 1
                val s = JSONObject().put("ShopMId", id).put("ShopMCustCode", "").put("ShopMLandLine", "").put("ShopMOwnerMobile", "")
                    .put("ShopMAddressStreet", a("ArgShopAddressStreet")).put("ShopMRouteId", route.get("RouteMId")).put("ShopMIsEShoppe", true)
                for (k in listOf("Name", "Mobile", "AddressOffice", "Latitude", "Longitude", "OwnerName")) s.put("ShopM$k", a("ArgShopM$k"))
                shops.add(s)
                ok(id)
            }
            "SalesUserTrackingShopListAdHoc" ->
            {
                val day = date(a("ArgSrDateFromStr")) ?: return fail("Invalid date")
                val visits = rows["SalesUserTrackingShopAdd"].orEmpty().filter { it["ArgSutSusrId"] == a("ArgSalesmanId") && date(it["ArgSutShopInDtStr"].orEmpty()) == day }
                val list = shops.filter { it.getString("ShopMRouteId") == a("ArgRouteId") }
                    .map { s -> s to visits.lastOrNull { it["ArgSutShopMId"] == s.getString("ShopMId") } }
                    .filter { (_, v) -> when (a("ArgStatus")) { "1" -> v != null; "0" -> v == null; else -> true } }
                ok(JSONArray(list.mapIndexed { i, (s, v) ->
                    JSONObject().put("SlNo", i + 1).put("ShopMId", s.get("ShopMId")).put("ShopMName", s.get("ShopMName"))
                        .put("SutIsOrderExist", flag(v?.get("ArgSutIsOrderExist"))).put("SutIsBillExist", flag(v?.get("ArgSutIsBillExist")))
                        .put("SutRemarks", v?.get("ArgSutRemarks").orEmpty()).put("SutStatus", if (v != null) "Visited" else "Not visited")
                }))
            }
            else -> fail("Unknown method $m")
        }
    }

    private fun ok(data: Any? = null) = JSONObject().put("status", true).put("data", data)
    private fun fail(message: String) = JSONObject().put("status", false).put("message", message)
    private fun user(id: String) = users.find { it.getString("SusrId") == id }
    private fun userRoutes(id: String) = routes.filter { it.getString("SusrId") == id }
    private fun userShops(id: String) = userRoutes(id).map { it.getString("RouteMId") }.let { r -> shops.filter { it.getString("ShopMRouteId") in r } }
    private fun numbered(l: List<JSONObject>) = JSONArray(l.mapIndexed { i, o -> JSONObject(o.toString()).put("SlNo", "${i + 1}") })
    private fun dsr(id: String) = dsrs.find { it.getString("DsrId") == id }
    private fun today(uid: String) = dsrs.find { it.getString("DsrSusrId") == uid && it.getString("DsrDate") == LocalDate.now().toString() }
    private fun tripRate() = expenseHeads.first { it.getInt("ExpenseID") == tripExpenseId }.getDouble("Rate")
    private fun flag(v: String?) = v == "1" || v.equals("true", true)

    /** The first three numbers of yyyy/MM/dd, yyyy/M/d or yyyy-MM-dd HH:mm:ss.SSS. */
    private fun date(s: String) = Regex("\\d+").findAll(s).map { it.value.toInt() }.toList()
        .let { n -> runCatching { LocalDate.of(n[0], n[1], n[2]) }.getOrNull() }

    private fun store(m: String, p: Map<String, String>): Int
    {
        val l = rows.getOrPut(m) { mutableListOf() }
        l.add(HashMap(p).apply { put("Id", "${l.size + 1}") })
        return l.size
    }

    private fun image(type: String, id: String, base64: String, known: Boolean): JSONObject
    {
        if (!known) return fail("Unknown id $id")
        val bytes = runCatching { Base64.getMimeDecoder().decode(base64) }.getOrNull()
        if (bytes == null || bytes.isEmpty()) return fail("No image")
        images["$type/$id"] = bytes
        return ok(id.toInt())
    }

    private fun list(seed: JSONObject, key: String) = seed.getJSONArray(key).let { a -> MutableList(a.length()) { a.getJSONObject(it) } }
}

/** By hand: prints the address; the port comes from the first argument (default 8080). */
fun main(args: Array<String>)
{
    val url = StubServer().start(args.firstOrNull()?.toInt() ?: 8080)
    println("sfa.asmx stand-in listening at $url (start the app's JVM with -Dsfa.server=$url)")
}
