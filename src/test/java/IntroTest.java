/*
 * Starts a new game from the main menu and follows rank 26's opening in order: loading, the white
 * start effect, the black screen's story, two talks with film bars, and a camera move. The key
 * guide then steps on as each key it asks for is pressed, until it closes and script variable 1 is
 * 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class IntroTest extends Phone {
	@Test
	public void newGameLoadsRank26AndPlaysItsIntro() {
		toMenu(LS);
		press(RIGHT);
		press(OK);
		assertEquals(MyGameCanvas.ST_LOAD, MyGameCanvas.gameStatus);
		until("white start effect on rank 26", () -> MyGameCanvas.gameStatus == MyGameCanvas.ST_START_EFFECT, 100);
		assertEquals(26, GameEngine.gameRank);
		assertFalse("the initEvent hides the game until the story is told", GameEngine.isShowGame);
		untilStatus(MyGameCanvas.ST_黑屏, 100);
		assertTrue(MyGameCanvas.blackWord.length > 3);
		untilStatus(MyGameCanvas.ST_PLAY, 300); // the story scrolls to its end
		untilStatus(MyGameCanvas.ST_TALK, 20);
		assertTrue("film bars", MyGameCanvas.me.engine.filmH > 0);
		talkThrough();
		until("the camera looks ahead", () -> GameMap.setOffX == 480, 100);
		untilStatus(MyGameCanvas.ST_TALK, 20);
		talkThrough();
		until("the key guide", () -> GameEngine.inputKey == 4 && GameEngine.showTeachInfo, 100);
		assertTrue(Script.isNormal);
		// inputKey goes from 4 to 2 on KEY_6 and to 5 on KEY_1, and KEY_5 closes the guide.
		press(MyGameCanvas.KEY_6);
		until("jump guide", () -> GameEngine.inputKey == 2, 10);
		press(MyGameCanvas.KEY_1);
		until("attack guide", () -> GameEngine.inputKey == 5, 10);
		press(MyGameCanvas.KEY_5);
		until("end of the guide", () -> !GameEngine.showTeachInfo, 10);
		frames(2);
		assertEquals(1, Script.scriptVar[1]);
	}
}
