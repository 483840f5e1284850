/*
 * Starts a game, opens 系统 from the in-play menu, answers the ask screen and reaches the main menu.
 * There, 退出's first closing screen goes back with LS and on with RS. RS on the second screen ends
 * the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Leaving: back to the main menu from play, and 退出 with its two closing screens. */
public class ExitTest extends Phone {
	@Test
	public void systemAsksBeforeTheMenuAndExitClosesTheMIDlet() {
		newGame();
		press(LS);
		press(DOWN, 5);
		press(OK);
		press(DOWN, 4);
		press(OK);
		assertEquals(MyGameCanvas.ST_ASK, MyGameCanvas.gameStatus);
		press(RS);
		assertEquals(MyGameCanvas.ST_系统, MyGameCanvas.gameStatus);
		press(OK);
		press(LS);
		assertEquals(MyGameCanvas.ST_MENU, MyGameCanvas.gameStatus);
		press(LEFT);
		press(OK);
		assertEquals(MyGameCanvas.ST_CLOSE_0, MyGameCanvas.gameStatus);
		press(LS);
		assertEquals("否", MyGameCanvas.ST_MENU, MyGameCanvas.gameStatus);
		press(LEFT);
		press(OK);
		press(RS);
		assertEquals(MyGameCanvas.ST_CLOSE_1, MyGameCanvas.gameStatus);
		GameMIDlet midlet = GameMIDlet.instance;
		pressToTheEnd(RS, "end of the MIDlet", () -> GameMIDlet.instance == null);
		// After the end, the emulator holds no context for the instance taken before it.
		assertNull(org.microemu.MIDletBridge.getMIDletContext(midlet));
	}
}
