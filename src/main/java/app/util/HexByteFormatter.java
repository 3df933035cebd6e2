/*
 * Formats one byte as lowercase hex without zero padding; both kinds produce the same text, and
 * DEFAULT and ALTERNATE are shared instances of each kind.
 */
package app.util;

public final class HexByteFormatter extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function1<Byte, String> {
    public static final HexByteFormatter DEFAULT = new HexByteFormatter(0);
    public static final HexByteFormatter ALTERNATE = new HexByteFormatter(1);
    public final int kind;

    @Override
    public final String invoke(Byte value) {
        int kind = this.kind;
        if (kind == 0) {
            Number number = value;
            // The & 255 mask undoes sign extension: byte -1 gives 255, so "ff", while byte 10
            // gives "a", a single digit.
            String hexString = Integer.toHexString(number.byteValue() & 255);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(hexString, "Integer.toHexString(it.toInt() and 0xff)");
            return hexString;
        } else if (kind == 1) {
            Number number = value;
            String hexString = Integer.toHexString(number.byteValue() & 255);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(hexString, "Integer.toHexString(it.toInt() and 0xff)");
            return hexString;
        } else {
            throw null;
        }
    }

    public HexByteFormatter(int kind) {
        super(1);
        this.kind = kind;
    }
}
