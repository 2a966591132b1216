/*
 * Holds a firmware version as major, minor and an optional free-text date, parsed from strings
 * such as "2.5 rest", where everything after the first space becomes the date. Ordering checks use
 * only major and minor, while equals and hashCode also take the date into account. fromString
 * rejects malformed input with InvalidGartaRiaVersionFormat, and fromStringSafe turns that into a
 * logged fallback of 1.0.
 */
package com.gartaria.android.core.versionning

import android.util.Log

class GartaRiaVersion @JvmOverloads constructor(
        val major: Int,
        var minor: Int, private val date: String? = null) {

    fun isBeta(): Boolean {
        // Masking with -0x2 clears the lowest bit, which changes only odd values, so an odd minor
        // counts as beta: 3 becomes 2 and gives true, while 4 stays 4 and gives false.
        return minor and -0x2 != minor
    }

    fun isGreaterOrEqual(version: GartaRiaVersion): Boolean {
        // Major decides first and minor only breaks ties, so 2.0 is greater than 1.9; the date is
        // ignored.
        return major > version.major || major == version.major && minor >= version.minor
    }

    /**
     * Compares numbers, as the version form does, so "1.10" is above "1.9".
     */
    @Throws(InvalidGartaRiaVersionFormat::class)
    fun isGreaterOrEqual(version: String): Boolean {
        return isGreaterOrEqual(fromString(version))
    }

    override fun toString(): String {
        var v = "$major.$minor"
        if (date != null) v += " ($date)"
        return v
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as GartaRiaVersion

        if(major != other.major) return false
        if(minor != other.minor) return false
        // Two null dates are equal; a null date and a non-null date are not.
        if (date != null) {
            if (date != other.date) return false
        } else if (other.date != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = major
        result = 31 * result + minor
        result = 31 * result + (date?.hashCode() ?: 0)
        return result
    }

    companion object {
        private var TAG = "GartaRiaVersion"

        @Throws(InvalidGartaRiaVersionFormat::class)
        @JvmStatic
        fun fromString(versionAndDateString: String?): GartaRiaVersion {
            if (versionAndDateString == null) {
                throw InvalidGartaRiaVersionFormat()
            }
            // Limit 2 splits only at the first space, so "1.4 a b" gives "1.4" and the date "a b".
            val versionAndDate = versionAndDateString.split(" ".toRegex(), limit = 2).toTypedArray()
            // Trailing empty parts are dropped, so an empty string gives no parts and is rejected;
            // parts after the second, as in "1.2.3", are ignored.
            val versionParts = versionAndDate[0].split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (versionParts.size < 2) {
                throw InvalidGartaRiaVersionFormat(versionAndDateString)
            }
            try {
                val major = versionParts[0].toInt()
                val minor = versionParts[1].toInt()
                var date: String? = null
                if (versionAndDate.size == 2) {
                    date = versionAndDate[1]
                }
                return GartaRiaVersion(major, minor, date)
            } catch (e: NumberFormatException) {
                throw InvalidGartaRiaVersionFormat(versionAndDateString)
            }
        }

        @JvmStatic
        fun fromStringSafe(gartaRiaFirmwareVersion: String?): GartaRiaVersion {
            try {
                return fromString(gartaRiaFirmwareVersion)
            } catch (e: InvalidGartaRiaVersionFormat) {
                Log.e(TAG, "InvalidGartaRiaVersionFormat ", e)
                // Null or malformed input yields 1.0 with no date instead of an exception.
                return GartaRiaVersion(1, 0)
            }

        }
    }


}
