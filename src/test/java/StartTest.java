/*
 * Watches the whole start once in BeforeClass, recording in three flags which screens went by. The
 * main menu's own screens are then tested, each test forcing ST_MENU first. The flags are ORed on
 * every frame because each screen shows for only some frames, and the first test reads them
 * afterwards.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start as the phone runs it, and the main menu's own screens. */
public class StartTest extends Phone {
	static boolean sawLogo, sawLoading, sawTitle;

	@BeforeClass
	public static void startKeepingSound() {
		start();
		assertTrue("splash first", Extra.showGameLogo);
		until("sound question", () -> Extra.showSoundAsk && !Extra.showGameLogo && MyGameCanvas.index > 20, 100);
		press(LS);
		until("main menu", () -> {
			// The logo counts only once the sound question is gone, so the splash before the
			// question is not taken for it.
			sawLogo |= Extra.showLogoEffect && !Extra.showSoundAsk;
			sawLoading |= MyGameCanvas.gameStatus == MyGameCanvas.ST_LOADOPEN;
			sawTitle |= MyGameCanvas.gameStatus == MyGameCanvas.ST_OPEN;
			return MyGameCanvas.gameStatus == MyGameCanvas.ST_MENU;
		}, 300);
	}

	@Test
	public void startRunsSplashSoundQuestionLogoLoadingAndTitleToTheMenu() {
		assertTrue(sawLogo && sawLoading && sawTitle);
		assertEquals("the left soft key keeps the sound", 60, SoundPlayerUtil.volume);
		assertEquals("the title music plays", javax.microedition.media.Player.STARTED, SoundPlayerUtil.player.getState());
		assertEquals("tables loaded on the way", 70, GameEngine.equips.length);
	}

	@Test
	public void leftAndRightMoveThroughTheSevenMenuEntries() {
		MyGameCanvas.setST(MyGameCanvas.ST_MENU);
		// The seven entries wrap: seven RIGHTs from entry 0 come back to 0, one LEFT wraps to 6,
		// and KEY_6 moves right, back to 0.
		press(RIGHT, 7);
		assertEquals(0, MyGameCanvas.index);
		press(LEFT);
		assertEquals(6, MyGameCanvas.index);
		press(MyGameCanvas.KEY_6);
		assertEquals(0, MyGameCanvas.index);
	}

	@Test
	public void helpAndAboutTurnTheirPagesWithLeftAndRight() {
		MyGameCanvas.setST(MyGameCanvas.ST_MENU);
		press(RIGHT, 2);
		press(OK);
		assertEquals(MyGameCanvas.ST_HELP, MyGameCanvas.gameStatus);
		// Paging stops at the last page: nine RIGHTs stay on page 5 of 0 to 5.
		press(RIGHT, 9);
		assertEquals("31 lines make 6 pages", 5, MyGameCanvas.index);
		press(LEFT);
		assertEquals(4, MyGameCanvas.index);
		press(RS);
		assertEquals(MyGameCanvas.ST_MENU, MyGameCanvas.gameStatus);
		press(RIGHT, 3);
		press(OK);
		assertEquals(MyGameCanvas.ST_ABOUT, MyGameCanvas.gameStatus);
		press(RIGHT, 3);
		assertEquals("8 lines make 2 pages", 1, MyGameCanvas.index);
		press(RS);
	}

	@Test
	public void soundSetupChangesTheBarsInStepsOfTwenty() {
		MyGameCanvas.setST(MyGameCanvas.ST_MENU);
		press(LEFT, 2);
		press(OK);
		assertEquals(MyGameCanvas.ST_SETUP, MyGameCanvas.gameStatus);
		// The volume starts at 60 after LS and moves in steps of 20 between 0 and 100: 60+20 is
		// 80, three more stop at 100, six LEFTs stop at 0, and three KEY_6 presses give 60.
		press(RIGHT);
		assertEquals(80, SoundPlayerUtil.volume);
		press(RIGHT, 3);
		assertEquals(100, SoundPlayerUtil.volume);
		press(LEFT, 6);
		assertEquals(0, SoundPlayerUtil.volume);
		press(MyGameCanvas.KEY_6, 3);
		assertEquals(60, SoundPlayerUtil.volume);
		press(RS);
		assertEquals(MyGameCanvas.ST_MENU, MyGameCanvas.gameStatus);
	}
}
