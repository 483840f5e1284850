/*
 * All tests share one game with the hero walked to x 165 beside 土地, and they run in name order, so
 * what one test gives carries into the next. The 20 stones from the gifts are there before the
 * shop adds one. The skills 0 and 1 he teaches are the ones the skill test switches between with 7
 * and uses with 9. Script.commonEvents[2] is his event, and each talk test waits for it to end so
 * the next one can start it again.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 土地, rank 26's NPC: talk, choice, shop, gifts, task; and the skills he teaches. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcTest extends Phone {
	static GameSprite hero;

	@BeforeClass
	public static void play() {
		hero = newGame();
		walkTo(165);
	}

	@Test
	public void confirmInAJumpBesideHimStartsHisTalk() {
		press(MyGameCanvas.KEY_2);
		// The talk starts from a jump: up past y 240, then down past 255, still above 土地's feet.
		// Then 5 is pressed.
		until("the jump", () -> hero.y < 240, 10);
		until("the fall, his feet still above 土地's", () -> hero.y > 255, 20);
		press(MyGameCanvas.KEY_5);
		untilStatus(MyGameCanvas.ST_TALK, 40);
		talkThrough();
		// RS at the choice after the talk ends the event.
		press(RS);
		until("the event's end", () -> !Script.commonEvents[2].eventIsAlive, 30);
	}

	@Test
	public void giftsGiveStonesEquipmentATaskAndTwoSkillsOnce() {
		talkToTuDi();
		// The second option, one entry down, is the gifts.
		press(DOWN);
		press(OK);
		untilStatus(MyGameCanvas.ST_TALK, 10);
		talkThrough();
		until("the aside", () -> MyGameCanvas.isInfo, 30);
		press(OK);
		until("the event's end", () -> !Script.commonEvents[2].eventIsAlive, 30);
		assertEquals(20, GameEngine.getItemNum(GameEngine.PT_ITEM, 4));
		assertEquals(1, GameEngine.getItemNum(GameEngine.PT_EQUIP, 33));
		// The gifts teach skills 0 and 1 and fill mp to mp_max. They also add task t1 and set
		// flagMap to 26.
		assertArrayEquals(new byte[] { 0, 1 }, hero.skills);
		assertEquals(hero.mp_max, hero.mp);
		assertArrayEquals(new int[] { GameEngine.getTaskIndex("t1") }, GameEngine.getTaskTxt());
		assertEquals("the flag at the way up", 26, GameMap.flagMap);
		// A second visit to the gifts gives nothing: the stones stay at 20.
		talkToTuDi();
		press(DOWN);
		press(OK);
		untilStatus(MyGameCanvas.ST_TALK, 10);
		talkThrough();
		frames(5);
		assertEquals("nothing twice", 20, GameEngine.getItemNum(GameEngine.PT_ITEM, 4));
	}

	@Test
	public void shopSellsAtTwiceThePriceIntoThePackOrUsedAtOnce() {
		GameEngine.money = 500;
		talkToTuDi();
		press(OK);
		untilStatus(MyGameCanvas.ST_买卖, 10);
		// The shop lists item ids 0, 1 and 3 to 8, so RIGHT three times reaches id 4. Money goes
		// from 500 to 400 for one more stone in the pack.
		assertArrayEquals(new byte[] { 0, 1, 3, 4, 5, 6, 7, 8 }, MyGameCanvas.sellItems);
		int stones = GameEngine.getItemNum(GameEngine.PT_ITEM, 4);
		press(RIGHT, 3);
		press(OK);
		assertEquals(400, GameEngine.money);
		assertEquals(stones + 1, GameEngine.getItemNum(GameEngine.PT_ITEM, 4));
		press(OK); // the info box
		hero.hp = 50;
		// Back on item 0, money goes from 400 to 360, and the item is used at once: hp goes from
		// 50 to 150.
		press(LEFT, 3);
		press(OK);
		assertEquals(360, GameEngine.money);
		assertEquals(150, hero.hp);
		press(OK);
		press(RS);
		assertEquals(MyGameCanvas.ST_PLAY, MyGameCanvas.gameStatus);
	}

	@Test
	public void skillsSevenSwitchesAndNineCallsAHelperWhenTheBarIsFull() {
		until("the hero stands", () -> hero.curStates == GameSprite.ST_STOP, 30);
		press(MyGameCanvas.KEY_7);
		// KEY_7 switches skillIndex between 0 and 1.
		assertEquals(1, hero.skillIndex);
		press(MyGameCanvas.KEY_7);
		assertEquals(0, hero.skillIndex);
		hero.mp = hero.mp_max;
		press(MyGameCanvas.KEY_9);
		// With a full bar, KEY_9 enters ST_SKILL1 and empties mp. Skill 0 brings 唐僧. Skill 1,
		// chosen with KEY_7 below, brings 沙僧, whose whirlwind adds shots to roleShot.
		assertEquals(GameSprite.ST_SKILL1, hero.curStates);
		assertEquals(0, hero.mp);
		until("唐僧 comes", () -> GameEngine.tang.visible, 30);
		until("the lightning ends the skill", () -> GameEngine.skillTime == 0 && !GameEngine.tang.visible, 200);
		frames(2);
		assertEquals(GameSprite.ST_STOP, hero.curStates);
		press(MyGameCanvas.KEY_7);
		hero.mp = hero.mp_max;
		press(MyGameCanvas.KEY_9);
		until("沙僧 comes", () -> GameEngine.sha.visible, 30);
		until("his whirlwind", () -> !GameEngine.roleShot.isEmpty(), 60);
		until("the end of the skill", () -> GameEngine.skillTime == 0, 100);
	}

	@Test
	public void talkLeadsToAChoiceThatTheRightSoftKeyDeclines() {
		talkToTuDi();
		// The choice has four options, and canUseRS lets RS decline it, leaving choice at -1.
		assertEquals(4, MyGameCanvas.option.length);
		assertTrue(MyGameCanvas.canUseRS);
		press(RS);
		assertEquals(-1, MyGameCanvas.choice);
		assertEquals(MyGameCanvas.ST_PLAY, MyGameCanvas.gameStatus);
		until("the event's end", () -> !Script.commonEvents[2].eventIsAlive, 30);
	}

	@Test
	public void taskListShowsTheTaskInLinesOfSeven() {
		untilStatus(MyGameCanvas.ST_PLAY, 50);
		press(LS);
		press(DOWN, 4);
		press(OK);
		assertEquals(MyGameCanvas.ST_任务, MyGameCanvas.gameStatus);
		String[] lines = (String[]) hidden(MyGameCanvas.class, "taskText");
		// Task t1's text is split into lines of seven characters.
		assertEquals("上山打败白骨精，救出师父唐僧", String.join("", lines));
		assertEquals(7, lines[0].length());
		press(RS, 2);
		assertEquals(MyGameCanvas.ST_PLAY, MyGameCanvas.gameStatus);
	}
}
