import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The way through the game: rank 26's end, the cliff of 18, the flight of 61, the boss of 27, the end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RankTest extends Phone {
	@BeforeClass
	public static void play() {
		newGame();
	}

	/**
	 * A rank counts as reached only once play has resumed there, so both the rank number and
	 * ST_PLAY must hold.
	 */
	static boolean playing(int rank) {
		return GameEngine.gameRank == rank && MyGameCanvas.gameStatus == MyGameCanvas.ST_PLAY;
	}

	@Test
	public void a_rank26EndsInAnAreaThatLeadsToTheCliff() {
		goToRank(26, 860, 263); // past the pit
		// RIGHT goes down through the raw display call rather than hold(), so the hero keeps
		// walking over any number of frames until the talk starts.
		display.keyPressed(RIGHT);
		untilStatus(MyGameCanvas.ST_TALK, 40);
		display.keyReleased(RIGHT);
		talkThrough();
		until("rank 18", () -> playing(18), 300);
		assertEquals(100, hero().x);
		assertEquals(911, hero().y);
		int y = GameMap.setOffY;
		until("the aside", () -> MyGameCanvas.isInfo, 5);
		press(OK);
		assertTrue("autoMap: the screen rises", GameMap.setOffY < y);
	}

	@Test
	public void b_rank18IsClimbedLedgeByLedgeAheadOfTheScreen() {
		until("the top", () -> {
			// A jump is pressed only while the hero stands; mid-air frames just tick, and hp is
			// checked on every frame so a fall fails the test at once.
			if (hero().curStates == GameSprite.ST_STOP)
				press(MyGameCanvas.KEY_2);
			else
				frame();
			assertTrue("alive", hero().hp > 0);
			return MyGameCanvas.gameStatus == MyGameCanvas.ST_TALK;
		}, 600);
		talkThrough();
		until("rank 61", () -> playing(61), 300);
	}

	@Test
	public void c_rank61FliesInFourDirectionsToRank27() {
		GameSprite hero = hero();
		assertEquals("the hero rides his cloud", 40, hero.mode);
		until("the aside", () -> MyGameCanvas.isInfo, 5);
		press(OK);
		int x = hero.x, y = hero.y;
		hold(RIGHT, 5);
		// Five frames of a held key move the cloud 20 pixels, 4 per frame; UP held 10 frames
		// covers 40, from y+20 back to y-20.
		assertEquals(x + 20, hero.x);
		hold(DOWN, 5);
		assertEquals(y + 20, hero.y);
		hold(UP, 10);
		assertEquals(y - 20, hero.y);
		hold(LEFT, 5);
		assertEquals(x, hero.x);
		display.keyPressed(RIGHT);
		until("rank 27", () -> playing(27), 400);
		display.keyReleased(RIGHT);
		// Mode 0 at rank 27 shows the cloud was left behind on arrival.
		assertEquals(0, hero().mode);
	}

	@Test
	public void d_rank27RefusesToSellFromThePack() {
		untilPastTalks("the boss's words", () -> Script.scriptVar[30] == 1, 100);
		// One item 9 goes into the pack so there is something to offer; the keys that follow try
		// to sell it, and money must stay unchanged.
		GameEngine.getItem(GameEngine.PT_ITEM, 9, 1);
		int money = GameEngine.money;
		press(LS);
		press(DOWN, 2);
		press(OK);
		press(OK);
		press(DOWN, 3);
		press(OK);
		assertEquals("暂时无法卖出!", String.join("", MyGameCanvas.talk));
		assertEquals(money, GameEngine.money);
		press(OK);
		press(RS, 3);
		assertEquals(MyGameCanvas.ST_PLAY, MyGameCanvas.gameStatus);
	}

	@Test
	public void e_theBossFightsAndItsDeathEndsTheTask() {
		GameEngine.addTask("t1");
		GameSprite hero = hero(), boss = GameEngine.sprite[2];
		assertEquals(32, boss.mode);
		// Attack and hp_max are raised and resetProp recomputes the totals, so hp can be refilled
		// to allHp and the fight is won by moving well.
		hero.attack = 1000;
		hero.hp_max = 9000;
		hero.resetProp();
		hero.hp = hero.allHp;
		walkTo(600);
		// A one-element array lets the lambda keep a flag across frames, since locals it captures
		// must be effectively final.
		boolean[] fought = { false };
		until("the boss's death", () -> {
			fought[0] |= boss.curStates == GameSprite.ST_SKILL || boss.curStates == GameSprite.ST_ATTACK;
			int d = boss.x - hero.x;
			// While the boss's superTime runs and it is within 100 pixels, the hero steps away;
			// otherwise he closes to 24 pixels facing it and strikes.
			if (boss.superTime > 0 && Math.abs(d) < 100)
				hold(d > 0 ? LEFT : RIGHT, 2); // out of the charge
			else if (Math.abs(d) > 24 || (d > 0) != (hero.dir == GameSprite.DIR_RIGHT))
				hold(d > 0 ? RIGHT : LEFT, 1);
			else
				press(MyGameCanvas.KEY_5);
			return boss.hp <= 0;
		}, 1500);
		assertTrue("it cast and charged", fought[0]);
		untilPastTalks("the task ends", () -> Script.scriptVar[31] == 1, 100);
		assertNull(GameEngine.getTaskTxt());
		// A flagMap of -1 is checked as the state once the task has ended.
		assertEquals(-1, GameMap.flagMap);
	}

	@Test
	public void f_theEndIsTheGameOverAndBackToTheMenu() {
		display.keyPressed(RIGHT);
		until("the last talk", () -> MyGameCanvas.gameStatus == MyGameCanvas.ST_TALK, 400);
		display.keyReleased(RIGHT);
		talkThrough();
		untilStatus(MyGameCanvas.ST_PASS_GAME, 60);
		assertTrue(GameEngine.gameFinish);
		press(OK);
		assertEquals(MyGameCanvas.ST_MENU, MyGameCanvas.gameStatus);
	}
}
