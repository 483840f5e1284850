/**
 * Groups static lookup tables in one final class with no methods. hpExp and props have no
 * initialiser, so they stay null until other code assigns them; the byte constants next to each
 * are small indices (0..1 and 0..4) named after that table. Most other arrays hold rows of exactly
 * four entries. A clip_ array usually has an indent_ partner with the same suffix and the same
 * number of rows, so one row index fits both. Element types follow value range: byte holds only
 * -128..127, so tables with larger values use short.
 */
public final class Data {
    static int[][] hpExp;
    public static final byte HPEXP_生命 = 0;
    public static final byte HPEXP_经验 = 1;
    static short[][] props;
    public static final byte PROP_等级 = 0;
    public static final byte PROP_攻击 = 1;
    public static final byte PROP_防御 = 2;
    public static final byte PROP_暴击 = 3;
    public static final byte PROP_金钱 = 4;

    static byte[][] indent_xuqi = {
            {61, 61, 61, 60},
            {41, 38, 42, 40},
            {31, 31, 31, 30},
            {24, 23, 24, 25},
            {14, 13, 13, 14},
            {13, 13, 13, 13},
            {17, 17, 17, 17},
            {22, 22, 22, 22},
    };

    /**
     * Every row length is a multiple of five (20, 40, 10, then 5 for each of the last five rows),
     * so the rows split into groups of five values. From the third row on, the first entries of
     * those groups run 1 through 7 in order. Values such as 119 and -118 still fit in a byte.
     */
    static byte offsetDat_xuqi[][] = {
            {
            0, 119, -43, 0, 0, 0, 0, -85, 119, 0, 0, 31,
            0, 88, 0, 0, 81, -118, 38, 0
    }, {
            0, 47, -79, 29, 0, 0, 26, 0, 50,
            0, 0, 19, -75, 57, 0, 0, 0, -56, 76,
            0, 0, 1, -24, 75, 0, 0, 69, -65,
            7, 0, 0, 76, -32, 0, 0, 0, 62,
            -8, 14, 0
    }, {
            1, 0, -8, 0, 0, 2, 33, 0, 10,
            0
    }, {3, 0, 0, 0, 0}, {4, 0, 0, 0, 0}, {5, 0, 0, 0, 0},
            {6, 0, 0, 0, 0}, {7, 0, 0, 0, 0}};

    static byte[][] clip_xuqi = {{
            9, 10, 3, 3}, {
            21, 0, 62, 53}, {
            55, 53, 19, 8}, {
            84, 0, 47, 49}, {
            4, 82, 27, 27}, {
            4, 55, 26, 26}, {
            33, 62, 34, 34}, {
            80, 61, 44, 44}};

    static byte[][] clip_hit = {{0, 0, 37, 35}, {38, 0, 49, 47}, {0, 47, 62, 60}};

    static byte[][] indent_hit = {{19, 18, 18, 17}, {26, 23, 26, 21},
            {33, 29, 33, 27}
    };

    static byte[][] clip_fog = {{0, 9, 28, 24}, {29, 0, 32, 33}, {62, 3, 36, 30},
            {99, 4, 36, 29}
    };

    static byte[][] indent_fog = {{14, 14, 12, 12}, {16, 16, 20, 13}, {18, 18, 21, 9},
            {18, 18, 25, 4}
    };

    static byte[][] clip_bomb = {{0, 0, 48, 48}, {0, 48, 48, 48}, {48, 0, 41, 45},
            {48, 45, 45, 39}, {48, 84, 44, 31}
    };

    static byte[][] indent_bomb = {{24, 24, 24, 24}, {24, 24, 24, 24}, {19, 22, 23, 22},
            {22, 23, 18, 21}, {23, 21, 16, 15}
    };

    static byte[][] clip_dead = {{0, 31, 25, 25}, {0, 0, 34, 30}, {34, 0, 36, 39},
            {26, 39, 40, 29}
    };

    static byte[][] indent_dead = {{13, 12, 25, 0}, {18, 16, 33, -3}, {19, 17, 41, -2},
            {20, 20, 42, -13}
    };

    static byte[][] clip_shot34 = {{0, 0, 30, 7}, {0, 9, 46, 24}, {0, 33, 64, 32},
            {0, 65, 54, 37}
    };

    static byte[][] indent_shot34 = {{15, 15, 4, 3}, {24, 22, 12, 12}, {33, 31, 18, 14},
            {28, 26, 18, 19}
    };

    static byte[][] clip_shot37 = {{0, 0, 39, 42}, {39, 10, 44, 32}};

    static byte[][] indent_shot37 = {{18, 21, 26, 16}, {21, 23, 16, 16}};

    /**
     * Unlike most clip_ tables, clip_up, clip_hand, clip_shot22 and clip_skill2 have no indent_
     * counterpart in this class.
     */
    static byte[][] clip_up = {{0, 0, 27, 26}, {0, 26, 32, 64}, {31, 0, 41, 102},
            {72, 0, 39, 95}, {0, 101, 37, 80}, {37, 102, 37, 53}
    };

    /**
     * Declared short rather than byte because an entry such as 134 is above the byte maximum of
     * 127.
     */
    static short[][] clip_skill2 = {{0, 0, 72, 53}, {76, 0, 88, 60}, {74, 61, 27, 30},
            {0, 54, 41, 11}, {0, 66, 41, 11}, {43, 53, 29, 25}, {0, 78, 41, 11},
            {104, 61, 29, 11}, {134, 61, 29, 11}, {104, 73, 29, 11}, {0, 54, 29, 24}
    };

    /**
     * Short for the same reason: heights of 313 to 320 and x values up to 178 do not fit in a
     * byte.
     */
    static short[][] clip_light = {{0, 0, 52, 313}, {53, 0, 68, 320}, {122, 0, 55, 320},
            {178, 0, 56, 318}
    };

    static byte[][] indent_light = {{23, 29, 0, 1}, {31, 36, 0, 0}, {26, 28, 0, 0},
            {26, 29, 0, 0}
    };

    static byte[][] clip_wind = {{0, 0, 53, 70}, {53, 7, 53, 63}, {107, 0, 48, 70}};

    static byte[][] indent_wind = {{27, 26, 35, 34}, {26, 27, 29, 34}, {24, 24, 36, 34}};

    static byte[][] clip_shot31 = {{0, 0, 36, 7}, {0, 8, 64, 7}, {0, 16, 72, 13},
            {0, 30, 85, 29}
    };

    static byte[][] indent_shot31 = {{18, 18, 4, 3}, {33, 31, 4, 3}, {39, 33, 6, 7},
            {42, 43, 14, 15}
    };

    static byte[][] clip_hand = {{0, 0, 46, 35}, {46, 0, 14, 14}};

    static byte[][] clip_shot22 = {{0, 2, 30, 17}, {30, 0, 18, 30}};

    static byte[][] clip_xuqi2 = {{0, 0, 43, 41}, {0, 41, 35, 33}, {43, 0, 56, 56}};
    static byte[][] indent_xuqi2 = {{28, 28, 28, 28}, {18, 17, 16, 17}, {22, 21, 21, 20}};

    static byte[][] clip_dust = {{0, 2, 17, 16}, {17, 0, 19, 18}, {36, 1, 19, 17}};

    static byte[][] indent_dust = {{9, 8, 16, 0}, {23, -4, 20, -2}, {24, -5, 21, -4}};

    static byte[][] clip_shot33 = {{12, 24, 8, 8}, {0, 20, 12, 12}, {0, 0, 20, 20},
            {20, 0, 30, 30}
    };

    static byte[][] indent_shot33 = {{4, 4, 4, 4}, {6, 6, 6, 6}, {10, 10, 10, 10},
            {15, 15, 15, 15}
    };

    /**
     * Has six rows, while indent_holyLight and offsetDat_holyLight have four each, so its row
     * count differs from its partners, unlike the other clip_/indent_ pairs.
     */
    static byte[][] clip_holyLight = {{0, 0, 27, 64}, {0, 64, 27, 8}, {27, 0, 27, 64},
            {27, 64, 27, 8}, {54, 0, 27, 64}, {54, 64, 27, 8}
    };
    /**
     * Rows again split into groups of five (30, 30, 30 and 20 entries). In the first three rows
     * the third value of each group goes 0, -8, then drops by 64 each time (-72, -136, -200,
     * -264); the last row climbs -192, -128, -64, 0. Values of -136 and below are outside byte
     * range, hence short.
     */
    static short[][] offsetDat_holyLight = {{
            1, 0, 0, 0, 0, 0, 0, -8, 0, 0,
            0, 0, -72, 0, 0, 0, 0, -136, 0, 0,
            0, 0, -200, 0, 0, 0, 0, -264, 0, 0},
            {
            3, 0, 0, 0, 0, 2, 0, -8, 0, 0,
            2, 0, -72, 0, 0, 2, 0, -136, 0, 0,
            2, 0, -200, 0, 0, 2, 0, -264, 0, 0},
            {
            5, 0, 0, 0, 0, 4, 0, -8, 0, 0,
            4, 0, -72, 0, 0, 4, 0, -136, 0, 0,
            4, 0, -200, 0, 0, 4, 0, -264, 0, 0},
            {
            0, 0, -192, 0, 0, 0, 0, -128, 0, 0,
            0, 0, -64, 0, 0, 0, 0, 0, 0, 0}};
    static byte[][] indent_holyLight = {
            {14, 13, 0, 0},
            {14, 13, 0, 0},
            {14, 13, 0, 0},
            {14, 13, 0, -70}
    };

    /**
     * Fifteen thousand zero-filled longs, about 120,000 bytes of element storage, allocated when
     * the class initialises.
     */
    static long[] longs = new long[15000];
}
