/*
 * Tests run in name order. Test a dies on rank 26 and walks the death menu. Test b starts a second
 * game and dies on rank 18.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Dying: the revive is offered, and unpaid the death menu follows. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeathTest extends Phone {
	@BeforeClass
	public static void play() {
		newGame();
	}

	@Test
	public void a_theHeroDiesInThePitAndTheDeathMenuOffersALoadOrTheMenu() {
		// At 650, 263 on rank 26, holding RIGHT walks the hero on until his hp reaches 0.
		goToRank(26, 650, 263);
		display.keyPressed(RIGHT);
		until("the fall", () -> hero().hp == 0, 100);
		display.keyReleased(RIGHT);
		untilStatus(MyGameCanvas.ST_PAY, 20);
		assertEquals("死亡复活", MyMessage.PPName[MyMessage.PPIndex]);
		// RS turns down the 死亡复活 offer, and the death menu follows.
		press(RS);
		untilStatus(MyGameCanvas.ST_DEADMENU, 60);
		// 是 opens the saves and RS returns to the death menu. 否, one entry down, goes to the main
		// menu.
		press(OK);
		assertEquals("是: the saves", MyGameCanvas.ST_READ, MyGameCanvas.gameStatus);
		press(RS);
		assertEquals(MyGameCanvas.ST_DEADMENU, MyGameCanvas.gameStatus);
		press(DOWN);
		press(OK);
		assertEquals("否: the menu", MyGameCanvas.ST_MENU, MyGameCanvas.gameStatus);
	}

	@Test
	public void b_onRank18TheRisingScreenLeavesTheHeroBehindToDie() {
		newGame();
		goToRank(18, 100, 911);
		until("the aside", () -> MyGameCanvas.isInfo, 5);
		press(OK);
		until("the death 40 px below the screen", () -> hero().hp == 0, 100);
		// setOffY is the top of the view, so the hero ends more than 360 px below it.
		assertTrue(hero().y > GameMap.setOffY + 320 + 40);
		untilStatus(MyGameCanvas.ST_PAY, 20);
		// LS accepts the revive. No message is sent here, so the answer comes back with isSuess
		// false and the death menu still follows.
		press(LS);
		until("the answer", () -> !MyGameCanvas.msg.isKey, 100);
		assertFalse(MyMessage.isSuess);
		untilStatus(MyGameCanvas.ST_DEADMENU, 60);
	}
}
