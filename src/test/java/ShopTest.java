/*
 * Opens the shop once through 土地's first choice. Before each test the cursor goes back to the
 * first cell; each test then sets money itself and buys, reading the text of the info box. The
 * shop session and the hero are shared across the tests.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The shop's refusals, and its exp item used at once. */
public class ShopTest extends Phone {
	static GameSprite hero;

	@BeforeClass
	public static void play() {
		hero = newGame();
		walkTo(165);
		talkToTuDi();
		press(OK);
		untilStatus(MyGameCanvas.ST_买卖, 10);
	}

	@Before
	public void firstCell() {
		// Nine LEFTs and one UP bring the cursor back to the first cell before each test.
		press(LEFT, 9);
		press(UP);
	}

	/** OK on the cursor's cell buys; the answer comes in an info box. */
	static String buy() {
		press(OK);
		String text = String.join("", MyGameCanvas.talk);
		press(OK);
		return text;
	}

	@Test
	public void noMoneyNoSale() {
		GameEngine.money = 0;
		assertEquals("金钱不足", buy());
	}

	@Test
	public void aFullPackTakesNoNewStones() {
		GameEngine.money = 1000;
		while (GameEngine.packIndex < 40)
			GameEngine.getItem(GameEngine.PT_EQUIP, 0, 1);
		press(RIGHT, 3);
		assertEquals("背包已满", buy());
		assertEquals(1000, GameEngine.money);
		GameEngine.pack = new short[40][3];
		GameEngine.packIndex = 0;
		assertEquals("得到女娲石", buy());
		// The stone costs 100: money falls from 1000 to 900 only on the sale that succeeds.
		assertEquals(900, GameEngine.money);
	}

	@Test
	public void expIsEatenAtOnceButNotAtTheLevelCap() {
		GameEngine.money = 1000;
		press(RIGHT, 4);
		hero.level = GameSprite.levMax;
		assertEquals("等级已达上限", buy());
		hero.level = 1;
		hero.exp = 0;
		assertEquals("吃了增加200点经验", buy());
		assertTrue(hero.level > 1);
		assertEquals(800, GameEngine.money);
	}
}
