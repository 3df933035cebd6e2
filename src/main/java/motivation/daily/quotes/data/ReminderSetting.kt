/*
 * Holds the daily reminder window and count, and derives scheduling numbers for a periodic worker
 * from them and the current clock time. Times are "H:MM" strings converted to minutes since
 * midnight. The adjust methods return modified copies, with times clamped to 00:00–24:00. The
 * object can be passed between components as a Parcelable, and Moshi maps it to snake_case JSON
 * keys.
 */
package motivation.daily.quotes.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Calendar

@Keep
@JsonClass(generateAdapter = true)
data class ReminderSetting(
  @Json(name = "count") val count: Int = 10,
  @Json(name = "start_at") val startAtTime: String = "8:00",
  @Json(name = "end_at") val endAtTime: String = "22:00",
  @Json(name = "sound") val sound: Boolean = true
) : Parcelable {

  override fun describeContents(): Int = 0

  /**
   * Field order here must match the read order in createFromParcel; sound is written as an int, 1
   * for true.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.run {
      writeInt(count)
      writeString(startAtTime)
      writeString(endAtTime)
      writeInt(if (sound) 1 else 0)
    }
  }

  override fun toString(): String {
    return "ReminderSetting(count=$count, startAtTime='$startAtTime', endAtTime='$endAtTime')"
  }

  private fun getMinute(time: String, plusMinute: Long = 0): Long {
    // Splits on the colon and trims spaces, so "8:00" becomes 480; a string without two numeric
    // parts throws.
    val (hour, minute) = time.split(":").map { it.trim().toLong() }
    return (hour * 60) + minute + plusMinute
  }

  private val nowMinute: Long
    get() {
      val calendar = Calendar.getInstance()
      return calendar[Calendar.HOUR_OF_DAY] * 60L + calendar[Calendar.MINUTE]
    }

  private fun toString(minute: Long) =
    String.format("%02d:%02d", (minute.coerceIn(0, 24 * 60)) / 60, (minute.coerceIn(0, 24 * 60)) % 60)

  val isReduceEndTimeEnable: Boolean
    get() = getMinute(endAtTime) > 0

  val isPlusEndTimeEnable: Boolean
    get() = getMinute(endAtTime) < 24 * 60

  val isReduceStartTimeEnable: Boolean
    get() = getMinute(startAtTime) > 0

  val isPlusStartTimeEnable: Boolean
    get() = getMinute(startAtTime) < 24 * 60

  val isReduceCountEnable: Boolean
    get() = count > 0

  val isPlusCountEnable: Boolean
    get() = count < 30

  fun reduceEndTime() = copy(endAtTime = toString(getMinute(endAtTime, -30L)))

  fun plusEndTime() = copy(endAtTime = toString(getMinute(endAtTime, 30L)))

  fun reduceStartTime() = copy(startAtTime = toString(getMinute(startAtTime, -30L)))

  fun plusStartTime() = copy(startAtTime = toString(getMinute(startAtTime, 30L)))

  fun reduceCount() = copy(count = count - 1)

  fun plusCount() = copy(count = count + 1)

  val workerPeriodSecond: Long
    get() {
      val startAtMinute = getMinute(startAtTime)
      val endAtMinute = getMinute(endAtTime)
      // Spreads count reminders evenly across the window; with the defaults (840 minutes, 10
      // reminders) each period is 50400 / 10 = 5040 seconds. count must be non-zero, since integer
      // division by zero throws.
      return ((endAtMinute - startAtMinute) * 60) / count
    }

  val workerStartDelaySecond: Long
    get() {
      val startAtMinute = getMinute(startAtTime)
      val nowMinute = nowMinute
      val remainingMinute = startAtMinute - nowMinute
      val workPeriod = workerPeriodSecond
      // Kotlin's % keeps the dividend's sign, so once the start has passed the result is one
      // period minus the elapsed part. With start 8:00 and now 9:00 this gives 5040 + (-3600 %
      // 5040) = 1440; before the start, at 7:00, it gives 5040 + 3600 = 8640.
      return workPeriod + if (remainingMinute <= 0) (remainingMinute * 60) % workPeriod else remainingMinute * 60
    }

  val delayMinuteForTomorrow: Long
    get() {
      val startAtMinute = getMinute(startAtTime)
      val endAtMinute = getMinute(endAtTime)
      val endOfDay = getMinute("24:00")
      // Minutes from the end time until the next start: 1440 - 1320 + 480 = 600 with the defaults.
      return (endOfDay - endAtMinute) + startAtMinute
    }

  val workerRunCount: Long
    get() {
      val startAtMoment = getMinute(startAtTime)
      val nowMoment = nowMinute
      val endAtMoment = getMinute(endAtTime)

      return if (nowMoment <= endAtMoment && startAtMoment <= endAtMoment) {
        ((endAtMoment - (if (nowMoment > startAtMoment) nowMoment else startAtMoment)) * 60) / workerPeriodSecond
      } else 0L
    }

  val isWorkerEndReminder: Boolean
    get() {
      val startAtMoment = getMinute(startAtTime)
      val endAtMoment = getMinute(endAtTime)
      val nowMoment = nowMinute
      return (count == 0) || (nowMoment >= endAtMoment) || (startAtMoment >= endAtMoment)
    }

  companion object CREATOR : Parcelable.Creator<ReminderSetting> {
    override fun createFromParcel(parcel: Parcel): ReminderSetting =
      ReminderSetting(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0
      )

    override fun newArray(size: Int): Array<ReminderSetting?> = arrayOfNulls(size)
  }
}
