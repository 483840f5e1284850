/*
 * Each test opens one screen of the in-play menu and drives it by key presses, checking
 * gameStatus, the hero's equips and totals, the pack and money. The pack setup runs before every
 * test, so no test depends on what another left. open and info are the shared steps: one picks a
 * menu entry, the other reads and closes an info box. The refining checks chain their costs: each
 * check starts from the stones and money the one before it left.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The menu during play and its screens: stats, equipment, pack, skills, tasks. */
public class MidMenuTest extends Phone {
	/**
	 * Set once for the class; the per-test setup resets its equips.
	 */
	static GameSprite hero;

	@BeforeClass
	public static void play() {
		hero = newGame();
	}

	/** Each test starts in play with a pack of: 20 stones, weapons 0 (level 1) and 3 (level 5), armour 30, accessory 60. */
	@Before
	public void pack() {
		// Forcing ST_PLAY and running a frame leaves any screen a failed test left open.
		MyGameCanvas.setST(MyGameCanvas.ST_PLAY);
		frame();
		// A new 40-row pack with packIndex 0, and -1 in all three equip slots, so each equip slot
		// is empty.
		GameEngine.pack = new short[40][3];
		GameEngine.packIndex = 0;
		hero.equips = new byte[] { -1, -1, -1 };
		GameEngine.getItem(GameEngine.PT_ITEM, 4, 20);
		GameEngine.getItem(GameEngine.PT_EQUIP, 0, 1);
		GameEngine.getItem(GameEngine.PT_EQUIP, 3, 1);
		GameEngine.getItem(GameEngine.PT_EQUIP, 30, 1);
		GameEngine.getItem(GameEngine.PT_EQUIP, 60, 1);
	}

	/** The left soft key opens the menu; the cursor goes to entry and OK opens it. */
	static void open(int entry) {
		press(LS);
		assertEquals(MyGameCanvas.ST_MIDMENU, MyGameCanvas.gameStatus);
		press(DOWN, entry);
		press(OK);
	}

	/**
	 * Returns the info box's lines joined, or "" when none shows. It presses OK to close the box,
	 * so the next key reaches the screen beneath.
	 */
	static String info() {
		String text = MyGameCanvas.isInfo ? String.join("", MyGameCanvas.talk) : "";
		if (MyGameCanvas.isInfo)
			press(OK);
		return text;
	}

	@Test
	public void theMenuOpensItsSixScreensAndReturnsToPlay() {
		// The menu's entries 0 to 5 in order, each opening the matching screen.
		byte[] screens = { MyGameCanvas.ST_属性, MyGameCanvas.ST_装备, MyGameCanvas.ST_背包, MyGameCanvas.ST_技能,
				MyGameCanvas.ST_任务, MyGameCanvas.ST_系统 };
		for (int i = 0; i < screens.length; i++) {
			open(i);
			assertEquals(screens[i], MyGameCanvas.gameStatus);
			press(RS);
			assertEquals(MyGameCanvas.ST_MIDMENU, MyGameCanvas.gameStatus);
			press(RS);
			assertEquals(MyGameCanvas.ST_PLAY, MyGameCanvas.gameStatus);
		}
		press(LS);
		press(UP);
		press(OK);
		// UP from entry 0 lands on the last entry, 系统.
		assertEquals("the cursor wraps", MyGameCanvas.ST_系统, MyGameCanvas.gameStatus);
	}

	@Test
	public void equipmentGoesOnByItsSlotAndLevelAndComesOffIntoThePack() {
		open(1);
		press(OK);
		assertEquals(MyGameCanvas.ST_分类装备, MyGameCanvas.gameStatus);
		// The pack lies in setup order: stone, weapon 0, weapon 3, armour 30, accessory 60. The
		// cursor starts on the stone.
		press(OK);
		assertEquals("a stone", "无法装备", info());
		press(RIGHT);
		press(OK);
		assertEquals(MyGameCanvas.ST_装备, MyGameCanvas.gameStatus);
		assertEquals(0, hero.equips[0]);
		assertEquals(hero.attack + GameEngine.equips[0].att, hero.allAtt);
		// Putting weapon 0 on takes it out of the pack, so its five rows become four. allAtt is
		// attack plus the worn weapon's att.
		assertEquals(4, GameEngine.packIndex);
		press(OK);
		assertEquals("off again", -1, hero.equips[0]);
		assertEquals(hero.attack, hero.allAtt);
		press(OK);
		press(RIGHT);
		press(OK);
		assertEquals("weapon 3 is level 5", "等级不足", info());
		press(RIGHT, 2);
		press(OK);
		assertEquals("an accessory in the weapon slot", "无法装备", info());
		press(RS);
		press(DOWN);
		press(OK);
		press(RIGHT, 2);
		press(OK);
		assertEquals(30, hero.equips[1]);
		assertEquals(hero.defend + GameEngine.equips[30].def, hero.allDef);
		// Filling the pack to 40 rows leaves no room for the armour to come off, so it stays on.
		while (GameEngine.packIndex < 40)
			GameEngine.getItem(GameEngine.PT_EQUIP, 6, 1);
		press(OK);
		assertEquals("背包已满", info());
		assertEquals(30, hero.equips[1]);
		press(RS, 2);
	}

	@Test
	public void packPagesAndViewsEquipsRefinesAndSells() {
		open(2);
		assertEquals(MyGameCanvas.ST_背包, MyGameCanvas.gameStatus);
		press(DOWN, 4);
		assertEquals("row 4 scrolls the view one row", 1, MyGameCanvas.start);
		press(UP, 4);
		// UP four times takes the view back to row 0.
		assertEquals(0, MyGameCanvas.start);
		press(RIGHT);
		press(OK);
		assertEquals(MyGameCanvas.ST_背包选项, MyGameCanvas.gameStatus);
		press(OK);
		assertEquals(MyGameCanvas.ST_查看, MyGameCanvas.gameStatus);
		press(RS);
		press(DOWN);
		press(OK);
		assertEquals("装备 from the pack", 0, hero.equips[0]);
		assertEquals(MyGameCanvas.ST_背包, MyGameCanvas.gameStatus);
		// Weapon 3 now sits at pack row 1, the row checked below.
		press(OK); // now weapon 3, the cursor's row after weapon 0 left it
		press(DOWN, 2);
		press(OK);
		assertEquals(MyGameCanvas.ST_合成, MyGameCanvas.gameStatus);
		press(OK);
		// Refining fails on money before any chance is rolled.
		assertEquals("refining weapon 3 costs 50", "金钱不足！", info());
		GameEngine.money = 120;
		// roll(0) makes the refining succeed: 20 stones become 17 and 120 money becomes 70, so the
		// first step costs 3 stones and 50.
		roll(0);
		press(OK);
		untilStatus(MyGameCanvas.ST_背包, 20);
		assertEquals("合成成功！", info());
		assertEquals("weapon 3 became 4", 4, GameEngine.pack[1][1]);
		assertEquals(17, GameEngine.getItemNum(GameEngine.PT_ITEM, 4));
		assertEquals(70, GameEngine.money);
		press(OK);
		press(DOWN, 2);
		press(OK);
		GameEngine.money = 170; // step 1 costs twice: 6 stones and 100
		// roll(99) makes it fail: 17 stones become 11 and 170 money becomes 70.
		roll(99);
		press(OK);
		untilStatus(MyGameCanvas.ST_背包, 20);
		assertEquals("合成失败！", info());
		assertEquals(4, GameEngine.pack[1][1]);
		assertEquals("the stones go either way", 11, GameEngine.getItemNum(GameEngine.PT_ITEM, 4));
		assertEquals(70, GameEngine.money);
		press(OK);
		press(DOWN, 3);
		press(OK);
		// Selling weapon 4 pays its price and removes it from the pack.
		assertEquals("获得金钱" + GameEngine.equips[4].price, info());
		assertEquals(0, GameEngine.getItemNum(GameEngine.PT_EQUIP, 4));
		press(RS, 2);
	}

	@Test
	public void skillAndTaskScreensTurnTheirCursorAndPages() {
		open(3);
		press(DOWN);
		assertEquals(1, MyGameCanvas.me.skillIndex);
		press(DOWN);
		// With two skills, DOWN from 1 wraps to 0.
		assertEquals(0, MyGameCanvas.me.skillIndex);
		press(RS);
		// With the log empty, the task screen shows 无任务.
		GameEngine.taskLog.removeAllElements();
		press(DOWN);
		press(OK);
		assertEquals("无任务", ((String[]) hidden(MyGameCanvas.class, "taskText"))[0]);
		press(RS);
		GameEngine.addTask("t1");
		GameEngine.addTask("t2");
		press(OK);
		assertEquals(MyGameCanvas.ST_任务, MyGameCanvas.gameStatus);
		press(RIGHT);
		assertEquals("six lines of seven make two pages", 1, MyGameCanvas.index);
		press(RIGHT);
		// RIGHT stops at the last page.
		assertEquals(1, MyGameCanvas.index);
		press(LEFT);
		assertEquals(0, MyGameCanvas.index);
		press(RS, 2);
	}
}
