/**
 * Holds an item's texts, price, icon, use limit and stat values.
 */
public class Item {
    String name, dis;
    short price, icon, limit, hp1, mp1, hp_Max, att_Max, def_Max, exp;
    public static final int LIMIT_主动使用 = 0, LIMIT_立即使用 = 1, LIMIT_无法使用 = 2;
}
