/*
 * Holds five public static final int arrays and no methods, and the ids in each array run in
 * ascending order.
 */
package app.res;

// Attribute id arrays used when reading styled resources.
public abstract class StyleableIds {

    /**
     * Shares its first id with GRADIENT_COLOR_ITEM.
     */
    public static final int[] COLOR_STATE_LIST_ITEM = {16843173, 16843551, 16844359, 2130968624, 2130969209};

    public static final int[] FONT_FAMILY = {2130969099, 2130969100, 2130969101, 2130969102, 2130969103,
            2130969104, 2130969105};

    public static final int[] FONT_FAMILY_FONT = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969097,
            2130969106, 2130969107, 2130969108, 2130969843};

    public static final int[] GRADIENT_COLOR = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    public static final int[] GRADIENT_COLOR_ITEM = {16843173, 16844052};
}
