/*
 * Describes one display theme for a quote and serves as a Room table row, a Moshi JSON object and
 * a Parcelable, with every styling field nullable. The helper members turn raw strings into usable
 * values: asset file names for the background and font, and colour ints that fall back to the
 * theme's colorPrimary. writeToParcel and createFromParcel must keep the same field order, because
 * each nullable number travels as a presence flag followed by its value. equals and hashCode cover
 * the same fields, so themes loaded from the database, JSON or a Parcel compare by content.
 */
package motivation.daily.quotes.data.db

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.data.dao.StringListConverter
import app.util.AppUtils
import com.squareup.moshi.Json
import motivation.daily.quotes.R
import com.squareup.moshi.JsonClass
import kotlin.jvm.Transient
import kotlin.jvm.Volatile

@Keep @Entity(tableName = "quote_theme_entities") @TypeConverters(StringListConverter::class)
@JsonClass(generateAdapter = true)
data class QuoteThemeEntities(
    @PrimaryKey @Json(name = "id") @ColumnInfo(name = "id") val id: String,
    @Json(name = "bg") @ColumnInfo(name = "bg") val bgName: String? = null,
    @Json(name = "font") @ColumnInfo(name = "font") val fontName: String? = null,
    @Json(name = "content_size") @ColumnInfo(name = "content_size") val contentSize: Float? = null,
    @Json(name = "author_size") @ColumnInfo(name = "author_size") val authorSize: Float? = null,
    @Json(name = "content_alignment") @ColumnInfo(name = "content_alignment") val contentAlignment: Int? = null,
    @Json(name = "content_line_spacing") @ColumnInfo(name = "content_line_spacing") val contentLineSpacing: Float? = null,
    @Json(name = "author_alignment") @ColumnInfo(name = "author_alignment") val authAlignment: Int? = null,
    @Json(name = "hSpace") @ColumnInfo(name = "hSpace") val hSpace: Float? = null,
    @Json(name = "vStart") @ColumnInfo(name = "vStart") val vStart: Float? = null,
    @Json(name = "color") @ColumnInfo(name = "color") val textColor: String? = null,
    @Json(name = "btn_color")@ColumnInfo(name = "btn_color") val btnColor: String? = null,
    @Json(name = "requirements") @ColumnInfo(name = "requirements") val requirements: List<String>? = null,
    @Json(name = "shadow") @ColumnInfo(name = "shadow") val shadow:String? = null,
    @Json(name = "shadow_color") @ColumnInfo(name = "shadow_color") val shadowColor:String? = null,
) : Parcelable {
    // A cached drawable that Room ignores and that is left out of the Parcel, equals and hashCode;
    // it is volatile so a drawable loaded on one thread is seen by others.
    @Transient @Volatile @Ignore var bgDrawable: Drawable? = null
    val isRandomTheme get() =  bgName == "random"
    fun getBgPath(context: Context) = if (AppUtils.isNotNullOrEmpty(bgName)) {
        // The !! relies on the check above having ruled out null; for "remote/bg1.jpg" the bundled
        // name "bg1.jpg" is returned when theme/bg/bg1.jpg exists in assets, otherwise the full
        // bgName is returned.
        val bgFileName = bgName!!.split("/").last()
        if (AppUtils.assetExists(context, "theme/bg/${bgFileName}")) {
            bgFileName
        } else {
            bgName
        }
    } else bgName
    fun getFontPath(context: Context) = if (AppUtils.isNotNullOrEmpty(fontName)) {
        // The font path is resolved the same way, with bundled files looked up under theme/ttf.
        val ttfName = fontName!!.split("/").last()
        if (AppUtils.assetExists(context, "theme/ttf/${ttfName}")) {
            ttfName
        } else {
            fontName
        }
    } else fontName
    val isWriteFontColor: Boolean
        get() {
            // btnColor takes priority over textColor, and the match is a case-sensitive substring
            // test, so "#ffffff" or a null colour gives false.
            return (btnColor?: textColor)?.contains("#FFFFFF") == true
        }
    // The theme's colorPrimary is the fallback colour (aapt 1 gives attrs type id 1, so the raw id
    // 2130968788 of an attr cannot be kept)
    fun getBtnColor(context: Context): Int {
        // A null colour or one that parseColorOrNull rejects ends in the colorPrimary fallback.
        return (btnColor?: textColor)?.let { AppUtils.parseColorOrNull(it) }?: AppUtils.getThemeColor(context, R.attr.colorPrimary)
    }
    val isRequireAd : Boolean get() {
        // Elvis binds tighter than >=, so a null list becomes -1 and gives false; the result is
        // true only when "video" is in the list.
        return requirements?.indexOf("video")?:-1 >= 0
    }
    val isOnlyRequirePremium : Boolean get() {
        // True only for a one-element list holding "pro"; a list such as ["pro", "video"] gives
        // false.
        return requirements?.size == 1 && requirements.indexOf("pro") >= 0
    }
    fun getFontColor(context: Context): Int {
        // Unlike getBtnColor, only textColor is consulted.
        return textColor?.let { AppUtils.parseColorOrNull(it) }?: AppUtils.getThemeColor(context, R.attr.colorPrimary)
    }
    fun getShadowColor(context: Context): Int {
        return shadowColor?.let { AppUtils.parseColorOrNull(it) }?: AppUtils.getThemeColor(context, R.attr.colorPrimary)
    }
    override fun toString() = "QuoteThemeEntities(id='$id', bgName=$bgName, fontName=$fontName, " +
            "contentSize=$contentSize, authorSize=$authorSize, contentAlignment=$contentAlignment, " +
            "contentLineSpacing=$contentLineSpacing, authAlignment=$authAlignment, hSpace=$hSpace, " +
            "vStart=$vStart, textColor=$textColor, " +
            "requirements=$requirements, shadow=$shadow, shadowColor=$shadowColor)"

    override fun describeContents(): Int {
        // Zero means the parcel carries no file descriptors.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(id)
            writeString(bgName)
            writeString(fontName)
            // apply returns the non-null Float, so the elvis writes a lone 0 only when the field
            // is null; 24f is written as int 1 then float 24.0.
            contentSize?.apply {
                writeInt(1)
                writeFloat(contentSize)
            }?: writeInt(0)
            authorSize?.apply {
                writeInt(1)
                writeFloat(authorSize)
            }?: writeInt(0)
            contentAlignment?.apply {
                writeInt(1)
                writeInt(contentAlignment)
            }?: writeInt(0)
            contentLineSpacing?.apply {
                writeInt(1)
                writeFloat(contentLineSpacing)
            }?: writeInt(0)
            authAlignment?.apply {
                writeInt(1)
                writeInt(authAlignment)
            }?: writeInt(0)
            hSpace?.apply {
                writeInt(1)
                writeFloat(hSpace)
            }?: writeInt(0)
            vStart?.apply {
                writeInt(1)
                writeFloat(vStart)
            }?: writeInt(0)
            writeString(textColor)
            writeString(btnColor)
            // A null list is written in a form that createStringArrayList reads back as null.
            writeStringList(requirements)
            writeString(shadow)
            writeString(shadowColor)
        }
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) true
        else if (other is QuoteThemeEntities) {
            // All fifteen constructor fields are compared, and bgDrawable is not, so two themes
            // differing only in the cached drawable are equal.
            id == other.id
                    && bgName == other.bgName
                    && fontName == other.fontName
                    && contentSize == other.contentSize
                    && authorSize == other.authorSize
                    && contentAlignment == other.contentAlignment
                    && contentLineSpacing == other.contentLineSpacing
                    && authAlignment == other.authAlignment
                    && hSpace == other.hSpace
                    && vStart == other.vStart
                    && textColor == other.textColor
                    && btnColor == other.btnColor
                    && requirements == other.requirements
                    && shadow == other.shadow
                    && shadowColor == other.shadowColor
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // Nullable fields use Kotlin's Any?.hashCode(), which gives 0 for null, and the fields
        // follow the same order as in equals.
        result = 31 * result + bgName.hashCode()
        result = 31 * result + fontName.hashCode()
        result = 31 * result + contentSize.hashCode()
        result = 31 * result + authorSize.hashCode()
        result = 31 * result + contentAlignment.hashCode()
        result = 31 * result + contentLineSpacing.hashCode()
        result = 31 * result + authAlignment.hashCode()
        result = 31 * result + hSpace.hashCode()
        result = 31 * result + vStart.hashCode()
        result = 31 * result + textColor.hashCode()
        result = 31 * result + btnColor.hashCode()
        result = 31 * result + requirements.hashCode()
        result = 31 * result + shadow.hashCode()
        result = 31 * result + shadowColor.hashCode()
        return result
    }


    companion object CREATOR : Parcelable.Creator<QuoteThemeEntities> {
        override fun createFromParcel(parcel: Parcel): QuoteThemeEntities {
            // Each readInt flag is read before its value, mirroring writeToParcel. A null id in
            // the parcel makes the !! throw.
            return QuoteThemeEntities(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0)  parcel.readFloat() else null,
                if (parcel.readInt() != 0)  parcel.readFloat() else null,
                if (parcel.readInt() != 0)  parcel.readInt() else null,
                if (parcel.readInt() != 0)  parcel.readFloat() else null,
                if (parcel.readInt() != 0)  parcel.readInt() else null,
                if (parcel.readInt() != 0)  parcel.readFloat() else null,
                if (parcel.readInt() != 0)  parcel.readFloat() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<QuoteThemeEntities?> {
            // Returns an array of the requested size with every slot null.
            return arrayOfNulls(size)
        }
    }
}
