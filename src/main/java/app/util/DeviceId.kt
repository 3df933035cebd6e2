package app.util

import android.content.Context
import app.config.AppPrefs
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID

object DeviceId {
    /**
     * Hashed from a fresh random UUID once per process and passed to AppPrefs as the candidate id.
     */
    private val deviceId =  md5(UUID.randomUUID().toString())

    fun getDeviceId(context:Context):String{
       return AppPrefs.getDeviceId(deviceId)
    }

    fun md5(s:String):String{
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(s.toByteArray())
            val messageDigest = digest.digest()
            // Create Hex String
            val hexString = StringBuilder()
            for (aMessageDigest in messageDigest) {
                // Masks with 0xFF so negative bytes become 0..255 before hex conversion, e.g. -1
                // gives "ff"; bytes below 16 keep their leading zero, e.g. 10 gives "0a".
                var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
                if (h.length < 2) h = "0$h"
                hexString.append(h)
            }
            return hexString.toString()

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }
}
