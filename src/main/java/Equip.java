public class Equip {
    String name;
    short icon,//使用的头图
            price;//售价
    int type,//武器：0，防具：1，饰品：2
            lev,//等级
            att,//攻击
            def,//防御
            HP,//生命
            addMP,//每秒加蓝
            flash;//闪避
    /**
     * Values stored in type. They match the 0, 1 and 2 listed in that field's comment.
     */
    public static final int TYPE_WEAPON = 0;
    public static final int TYPE_ARMOR = 1;
    public static final int TYPE_EXTRA = 2;

}
