/*
 * Provides three fixed int arrays of attribute ids, with 18, 18 and 1 entries. The static
 * initializer fills them once, when the class is first used.
 */
package app.base;

// Attribute resource ids for styleable lookups
public final class ThemeAttributes {
    /**
     * Each value's index is set only by the assignments below, so reordering them changes which
     * value an index returns.
     */
    public static final int[] THEME_ATTRS_A = new int[18];
    public static final int[] THEME_ATTRS_B = new int[18];
    public static final int[] THEME_ATTRS_C = new int[1];

    static {
        // The values in the first array rise with the index, from index 0 to 17.
        THEME_ATTRS_A[0] = 2130968752;
        THEME_ATTRS_A[1] = 2130968766;
        THEME_ATTRS_A[2] = 2130968838;
        THEME_ATTRS_A[3] = 2130968839;
        THEME_ATTRS_A[4] = 2130968840;
        THEME_ATTRS_A[5] = 2130968841;
        THEME_ATTRS_A[6] = 2130968853;
        THEME_ATTRS_A[7] = 2130968886;
        THEME_ATTRS_A[8] = 2130968887;
        THEME_ATTRS_A[9] = 2130968888;
        THEME_ATTRS_A[10] = 2130969059;
        THEME_ATTRS_A[11] = 2130969127;
        THEME_ATTRS_A[12] = 2130969128;
        THEME_ATTRS_A[13] = 2130969129;
        THEME_ATTRS_A[14] = 2130969174;
        THEME_ATTRS_A[15] = 2130969177;
        THEME_ATTRS_A[16] = 2130969293;
        THEME_ATTRS_A[17] = 2130969304;
        // The second array holds 18 consecutive values, each one more than the previous.
        THEME_ATTRS_B[0] = 2130969101;
        THEME_ATTRS_B[1] = 2130969102;
        THEME_ATTRS_B[2] = 2130969103;
        THEME_ATTRS_B[3] = 2130969104;
        THEME_ATTRS_B[4] = 2130969105;
        THEME_ATTRS_B[5] = 2130969106;
        THEME_ATTRS_B[6] = 2130969107;
        THEME_ATTRS_B[7] = 2130969108;
        THEME_ATTRS_B[8] = 2130969109;
        THEME_ATTRS_B[9] = 2130969110;
        THEME_ATTRS_B[10] = 2130969111;
        THEME_ATTRS_B[11] = 2130969112;
        THEME_ATTRS_B[12] = 2130969113;
        THEME_ATTRS_B[13] = 2130969114;
        THEME_ATTRS_B[14] = 2130969115;
        THEME_ATTRS_B[15] = 2130969116;
        THEME_ATTRS_B[16] = 2130969117;
        THEME_ATTRS_B[17] = 2130969118;
        THEME_ATTRS_C[0] = 2130968963;
    }
}
