/*
 * Checks that covering the game canvas with another screen pauses play and holds the music at
 * PREFETCHED. It then checks that the game stays paused once the canvas is back, until the right
 * soft key restarts both play and music.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

public class PauseTest extends Phone {
	@Test
	public void hiddenTheGamePausesWithItsMusicAndTheRightSoftKeyResumesBoth() {
		newGame();
		press(LS);
		assertEquals(MyGameCanvas.ST_MIDMENU, MyGameCanvas.gameStatus);
		assertEquals(Player.STARTED, SoundPlayerUtil.player.getState());
		Display display = Display.getDisplay(GameMIDlet.instance);
		// Making a Form current hides the canvas, as a call screen would on a phone.
		display.setCurrent(new Form("来电"));
		until("the pause", () -> {
			sleep(10);
			return MyGameCanvas.gameStatus == MyGameCanvas.ST_PAUSE;
		}, 100);
		assertEquals(Player.PREFETCHED, SoundPlayerUtil.player.getState());
		display.setCurrent(canvas);
		until("the canvas back", () -> {
			sleep(10);
			return canvas.isShown();
		}, 100);
		// Three ticks with the canvas shown show that the pause does not lift by itself.
		frames(3);
		assertEquals("still paused", MyGameCanvas.ST_PAUSE, MyGameCanvas.gameStatus);
		press(RS);
		assertEquals(MyGameCanvas.ST_MIDMENU, MyGameCanvas.gameStatus);
		assertEquals(Player.STARTED, SoundPlayerUtil.player.getState());
	}
}
