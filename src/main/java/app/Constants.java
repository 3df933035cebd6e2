/*
 * Holds one shared int constant, assigned 0 in a static initializer.
 */
package app;

public final class Constants {

    public static final int ZERO;

    static {
        ZERO = 0;
    }
}
