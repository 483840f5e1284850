/*
 * Saves a prepared game to slot 1 once, then loads it back through three menus and checks every
 * saved field. The tests rely on name order: a_ writes the slot, and b_ to d_ each call moveOn
 * before loading. That way a load that left the current state in place would fail assertRestored.
 */
import static org.junit.Assert.*;

import java.util.Calendar;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The four save slots of the record store XY2: written from 系统, read from 系统, the main menu and the death menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest extends Phone {
	static GameSprite hero;

	@BeforeClass
	public static void play() {
		hero = newGame();
		walkTo(120);
		// Every value set here differs from what moveOn sets, so assertRestored can tell the save
		// apart from the moved-on state.
		GameEngine.money = 123;
		hero.setRoleLev(3);
		GameEngine.getItem(GameEngine.PT_ITEM, 4, 7);
		GameEngine.getItem(GameEngine.PT_EQUIP, 0, 1);
		GameEngine.getItem(GameEngine.PT_EQUIP, 3, 1);
		hero.equips[1] = 30;
		GameEngine.getSkill((byte) 1, true);
		GameEngine.addTask("t2");
		Script.scriptVar[50] = 1;
		frames(12);
	}

	/** 系统 from the menu during play, then its entry. */
	static void system(int entry) {
		// The state is forced to ST_PLAY first, so LS opens the play menu whatever screen the
		// previous test left.
		MyGameCanvas.setST(MyGameCanvas.ST_PLAY);
		press(LS);
		press(DOWN, 5);
		press(OK);
		press(DOWN, entry);
		press(OK);
	}

	/** On the load screen: slot is chosen and loaded, to play. */
	static void load(int slot) {
		assertEquals(MyGameCanvas.ST_READ, MyGameCanvas.gameStatus);
		// DOWN steps the load cursor until saveIndex equals the slot asked for.
		while (MyGameCanvas.me.saveIndex != slot)
			press(DOWN);
		press(OK);
		untilStatus(MyGameCanvas.ST_PLAY, 300);
	}

	static void assertRestored() {
		GameSprite hero = hero();
		assertEquals(26, GameEngine.gameRank);
		// x is compared within 6 pixels because walkTo stops only once 120 is passed and then runs
		// two more frames.
		assertEquals(120, hero.x, 6);
		assertEquals(123, GameEngine.money);
		assertEquals(3, hero.level);
		assertEquals(7, GameEngine.getItemNum(GameEngine.PT_ITEM, 4));
		assertEquals(1, GameEngine.getItemNum(GameEngine.PT_EQUIP, 3));
		assertEquals(30, hero.equips[1]);
		// allDef must include equip 30's def, so a load has to recompute derived totals as well as
		// restore the raw fields.
		assertEquals(GameEngine.equips[30].def + hero.defend, hero.allDef);
		assertArrayEquals(new byte[] { 1 }, hero.skills);
		assertArrayEquals(new int[] { 1 }, GameEngine.getTaskTxt());
		assertEquals(1, Script.scriptVar[50]);
	}

	/** The game moves on from the save: another rank, another pack, another hero. */
	static void moveOn() {
		Script.scriptVar[10] = 1; // rank 18's words are known
		goToRank(18, 100, 911);
		GameEngine.money = 0;
		// The pack is replaced by 40 empty rows, so any item found after a load came from the
		// save.
		GameEngine.pack = new short[40][3];
		GameEngine.taskLog.removeAllElements();
		Script.scriptVar[50] = 0;
		hero().level = 1;
		hero().skills = null;
	}

	@Test
	public void a_saveWritesItsSlotWithTheTimeAndTheLevel() throws Exception {
		system(0);
		assertEquals(MyGameCanvas.ST_WRITE, MyGameCanvas.gameStatus);
		// DOWN moves to slot 1, leaving slot 0 unwritten for the size check below.
		press(DOWN);
		press(OK);
		assertEquals("保存成功", String.join("", MyGameCanvas.talk));
		press(OK);
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1; index 4 of the slot's time record holds the
		// level, 3 as set in play.
		assertEquals(now.get(Calendar.MONTH) + 1, MyGameCanvas.timeSave[1][0]);
		assertEquals(now.get(Calendar.DAY_OF_MONTH), MyGameCanvas.timeSave[1][1]);
		assertEquals(3, MyGameCanvas.timeSave[1][4]);
		RecordStore store = RecordStore.openRecordStore("XY2", false);
		// A written slot's record is longer than the 5 bytes an empty one keeps.
		assertTrue(store.getRecordSize(2) > 5);
		assertEquals("slot 0 stays empty", 5, store.getRecordSize(1));
		store.closeRecordStore();
		press(RS);
		assertEquals(MyGameCanvas.ST_系统, MyGameCanvas.gameStatus);
	}

	@Test
	public void b_loadFromSystemRestoresTheSavedGame() {
		moveOn();
		system(1);
		// OK on the first slot, which is empty, leaves the screen at ST_READ.
		press(OK);
		assertEquals("空: an empty slot does not load", MyGameCanvas.ST_READ, MyGameCanvas.gameStatus);
		load(1);
		assertRestored();
	}

	@Test
	public void c_loadFromTheMainMenu() {
		moveOn();
		MyGameCanvas.setST(MyGameCanvas.ST_MENU);
		press(OK);
		load(1);
		assertRestored();
	}

	@Test
	public void d_loadFromTheDeathMenu() {
		moveOn();
		// Zero hp lets the game's own frames notice the death.
		hero().hp = 0;
		untilStatus(MyGameCanvas.ST_PAY, 20); // the revive offer
		press(RS);
		untilStatus(MyGameCanvas.ST_DEADMENU, 60);
		press(OK);
		load(1);
		assertRestored();
	}
}
