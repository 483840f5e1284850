import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** The game channel: the host is asked to open it from the main menu, and before the exit. */
public class ChannelTest extends Phone {
	@Test
	public void theHostIsAskedToOpenTheGameChannel() {
		Vector<String> asked = new Vector<>();
		toMenu(LS);
		Message.addListener((level, title, text, throwable) -> asked.add(text));
		press(RIGHT, 4);
		press(OK);
		until("the host's request", () -> {
			sleep(10);
			return asked.size() == 1;
		}, 100);
		assertTrue(asked.get(0).endsWith("http://www.games.example/gamecms/go/jpgd"));
		assertEquals(MyGameCanvas.ST_MENU, MyGameCanvas.gameStatus);
		newGame();
		press(LS);
		press(DOWN, 5);
		press(OK);
		press(DOWN, 5);
		press(OK);
		press(RS);
		assertEquals(MyGameCanvas.ST_CLOSE_1, MyGameCanvas.gameStatus);
		pressToTheEnd(LS, "request and end", () -> asked.size() == 2 && GameMIDlet.instance == null);
	}
}
