// Part of the server stand-in: the KP chart answer, worked out from the request's date, time and
// place with low-precision formulas for the Sun, the Moon and the ascendant (Lahiri ayanamsa).
package backend

import com.google.gson.JsonObject
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.tan

object KpChart {
    private val signs = listOf("Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra", "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces")
    private val lords = listOf("Ketu", "Venus", "Sun", "Moon", "Mars", "Rahu", "Jupiter", "Saturn", "Mercury")
    private val years = listOf(7, 20, 6, 10, 7, 18, 16, 19, 17)
    private val stars = listOf("Ashwini", "Bharani", "Krittika", "Rohini", "Mrigashira", "Ardra", "Punarvasu", "Pushya", "Ashlesha",
        "Magha", "Purva Phalguni", "Uttara Phalguni", "Hasta", "Chitra", "Swati", "Vishakha", "Anuradha", "Jyeshtha",
        "Mula", "Purva Ashadha", "Uttara Ashadha", "Shravana", "Dhanishta", "Shatabhisha", "Purva Bhadrapada", "Uttara Bhadrapada", "Revati")

    /** {success, data: {Ascendant, Sun, Moon}}; success false when date, time or place can't be read. */
    fun compute(request: JsonObject): JsonObject = try {
        val (y, mo, d) = request["date"].asString.split("-").map(String::toInt)
        val (h, mi) = request["time"].asString.split(":").map(String::toInt)
        val lat = request["lat"].asDouble
        val lon = request["lon"].asDouble
        require(mo in 1..12 && d in 1..31 && h in 0..23 && mi in 0..59 && lat in -90.0..90.0 && lon in -180.0..180.0)
        // Local mean time: the longitude gives the offset from Greenwich.
        val jd = julianDay(y, mo, d) + (h + mi / 60.0 - lon / 15.0) / 24.0
        val t = (jd - 2451545.0) / 36525.0
        val ayanamsa = 23.853 + (y - 2000) * 0.013969
        val m = Math.toRadians(357.52911 + 35999.05029 * t)
        val sun = 280.46646 + 36000.76983 * t + 1.914602 * sin(m) + 0.019993 * sin(2 * m)
        val moon = 218.3165 + 481267.8813 * t + 6.289 * sin(Math.toRadians(134.963 + 477198.8676 * t))
        val lst = Math.toRadians(280.46061837 + 360.98564736629 * (jd - 2451545.0) + lon)
        val eps = Math.toRadians(23.4393)
        val asc = Math.toDegrees(atan2(cos(lst), -(sin(lst) * cos(eps) + tan(Math.toRadians(lat)) * sin(eps))))
        JsonObject().apply {
            addProperty("success", true)
            add("data", JsonObject().apply {
                listOf("Ascendant" to asc, "Sun" to sun, "Moon" to moon).forEach { (name, tropical) -> add(name, point(tropical - ayanamsa)) }
            })
        }
    } catch (e: Exception) {
        JsonObject().apply { addProperty("success", false); addProperty("message", "Cannot read birth data") }
    }

    private fun julianDay(year: Int, month: Int, day: Int): Double {
        val y = if (month <= 2) year - 1 else year
        val m = if (month <= 2) month + 12 else month
        val a = y / 100
        return floor(365.25 * (y + 4716)) + floor(30.6001 * (m + 1)) + day + 2 - a + a / 4 - 1524.5
    }

    /** Sign, star and KP sub lord of a sidereal longitude: each star's 13°20' is split in the dasha years' proportions. */
    private fun point(longitude: Double) = JsonObject().apply {
        val lon = ((longitude % 360) + 360) % 360
        val span = 360.0 / 27
        val star = (lon / span).toInt()
        addProperty("longitude", lon)
        addProperty("sign", signs[(lon / 30).toInt()])
        addProperty("degree", lon % 30)
        addProperty("nakshatra", stars[star])
        addProperty("starLord", lords[star % 9])
        var within = (lon - star * span) / span * 120
        var sub = star % 9
        while (within >= years[sub]) { within -= years[sub]; sub = (sub + 1) % 9 }
        addProperty("subLord", lords[sub])
    }
}
