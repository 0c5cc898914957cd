/*
 * Static lookup tables for key input. keyCodes is a flat list of 19 pairs, each a raw key code
 * followed by its mapped value in the 161 to 179 range. keyGroups lists sets of raw codes,
 * keyAliases and actionGroups list sets of mapped values, and actionGroups has one entry per name
 * in keyNames, the last one empty.
 */
package unnamed;

/*
 *  Static data used by the input system.
 *
 */
public final class KeyTables {

    /*
     * Pairs of key codes and their mapped values.
     */
     static final int[] keyCodes =
    {
        -6,        178,
        -7,        179,
        -1,        165,
        -3,        163,
        -4,        164,
        -2,        162,
        -5,        161,
        48,        166,
        49,        167,
        50,        168,
        51,        169,
        52,        170,
        53,        171,
        54,        172,
        55,        173,
        56,        174,
        57,        175,
        42,        177,
        35,        176,

    };

    /*
     * Groups of keys.
     */
     public static final int[][] keyGroups = initKeyGroups();

    /**
     * Each row starts with its own index (0 to 20), then two numbers, then raw codes from the
     * first column of keyCodes; row 0 holds most of them.
     */
    static int[][] initKeyGroups() {
        int[][] x =   {
        	{0, 1, 0, -5, -6, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 35},
        	{1, 1, 0, 48},
        	{2, 3, 0, -1, 50},
            {3, 3, 0, -3, 52},
        	{4, 3, 0, -4, 54},
        	{5, 3, 0, -2, 56},
        	{6, 1, 0, -5, 53},
            {7, 1, 0, -6},
            {8, 1, 0, -7},
            {9, 1, 0, 48},
            {10, 1, 0, 49},
            {11, 1, 0, 50},
            {12, 1, 0, 51},
            {13, 1, 0, 52},
            {14, 1, 0, 53},
            {15, 1, 0, 54},
            {16, 1, 0, 55},
            {17, 1, 0, 56},
            {18, 1, 0, 57},
            {19, 1, 0, 42},
            {20, 1, 0, 35}
        };

        // Each call builds a new array; keyGroups keeps the one built when the class loads.
        return x;
    }

    /*
     * Groups of mapped key values that act alike.
     */
   static final int[][] keyAliases =
    {
        {165, 163, 164, 162, 168, 170, 172, 174},
        {161, 171},
        {178},
        {179},
        {166},
        {178},
        {176},
        {177},
    };

    /*
     * Names of the input actions.
     */
    static final String[] keyNames =
   {"FORWARD", "ACTION", "MOVE", "MOTION"};

    /*
     * Mapped key values for each action.
     */
    static final int[][] actionGroups =
   {
        {178},

        {161, 171},
        {168, 170, 172, 174, 163, 164, 165, 162},
        {},
    };

    /*
     *  Names of the screens.
     *
     */
    static final String[] screenNames =
    {"MAIN", "CAMPAIGN", "POINTER",};

    /**
     * Three entries, as many as screenNames has.
     */
    static final int[] defaults =
    {
        1, 1, 0
    };

}
