/*
 * Holds eight int arrays of one to four values, each in ascending order; final fixes only the
 * array reference, so writing styleableB[0] changes that element for every reader.
 */
package app.support;

public final class StyleableAttributes {

    public static final int[] styleableA = { 0x7f0402ca };

    public static final int[] styleableB =
            { 0x01010098, 0x7f040206, 0x7f04025c, 0x7f040321 };

    public static final int[] styleableC = { 0x7f040362 };

    public static final int[] styleableD = { 0x7f04041b };

    public static final int[] styleableE =
            { 0x7f040073, 0x7f040074, 0x7f040202, 0x7f040203 };

    public static final int[] styleableF =
            { 0x7f040404, 0x7f040405, 0x7f040406, 0x7f040407 };

    public static final int[] styleableG =
            { 0x7f0402d0, 0x7f0403db, 0x7f040410 };

    public static final int[] styleableH = { 0x7f040200 };
}
