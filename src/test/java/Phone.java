import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts GameMIDlet in MicroEmulator's Headless host, once per test JVM (surefire
 * forks one per test class), and drives it. The MIDlet's own repaint thread is slowed to a halt so
 * that each frame() is one of its ticks; keys go in through the host's display, as a phone's keypad
 * would send them.
 */
public class Phone {
	static final int LS = MyGameCanvas.KEY_LS, RS = MyGameCanvas.KEY_RS, OK = MyGameCanvas.KEY_OK,
			UP = MyGameCanvas.KEY_UP, DOWN = MyGameCanvas.KEY_DOWN, LEFT = MyGameCanvas.KEY_LEFT,
			RIGHT = MyGameCanvas.KEY_RIGHT;
	static MyGameCanvas canvas;
	static DisplayAccess display;

	/** Starts the MIDlet as the host does and waits until its canvas is shown. */
	static void start() {
		if (canvas != null)
			return;
		Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml",
				"--appclassloader", "system", "--rms", "memory", "GameMIDlet" });
		GameMIDlet.sleepTime = Short.MAX_VALUE;
		GameEngine.rnd = new java.util.Random(7);
		long end = System.currentTimeMillis() + 20000;
		while ((GameMIDlet.instance == null || !GameMIDlet.instance.displayable.isShown())
				&& System.currentTimeMillis() < end)
			sleep(10);
		canvas = GameMIDlet.instance.displayable;
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		sleep(200);
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** One tick of the MIDlet's thread: gameIndex moves on and the canvas paints once. */
	static void frame() {
		GameMIDlet.gameIndex++;
		canvas.repaint();
		canvas.serviceRepaints();
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++)
			frame();
	}

	/** The key goes down for one frame, then up. */
	static void press(int key) {
		hold(key, 1);
	}

	static void press(int key, int times) {
		for (int i = 0; i < times; i++)
			press(key);
	}

	/** The key stays down for n frames, then goes up, and one more frame paints. */
	static void hold(int key, int n) {
		display.keyPressed(key);
		frames(n);
		display.keyReleased(key);
		frame();
	}

	/** Frames run until cond holds; the test fails after max frames. */
	static void until(String what, BooleanSupplier cond, int max) {
		for (int i = 0; i < max; i++) {
			if (cond.getAsBoolean())
				return;
			frame();
		}
		if (!cond.getAsBoolean())
			fail("no " + what + " after " + max + " frames");
	}

	/** The key goes down, and the host's event thread ends the MIDlet on it: no frame may wait on a paint then. */
	static void pressToTheEnd(int key, String what, BooleanSupplier cond) {
		display.keyPressed(key);
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++)
			sleep(10);
		if (!cond.getAsBoolean())
			fail("no " + what);
	}

	static void untilStatus(int status, int max) {
		until("status " + status + " (now " + MyGameCanvas.gameStatus + ")", () -> MyGameCanvas.gameStatus == status, max);
	}

	/** From the start: splash, the sound question answered with key, logo, loading, title, menu. */
	static void toMenu(int soundKey) {
		start();
		until("sound question", () -> Extra.showSoundAsk && !Extra.showGameLogo && MyGameCanvas.index > 20, 100);
		press(soundKey);
		untilStatus(MyGameCanvas.ST_MENU, 300);
	}

	/** Main menu entry 1 loads rank 26 and plays through its intro to the hero's first free step. */
	static GameSprite newGame() {
		if (canvas == null)
			toMenu(LS);
		MyGameCanvas.setST(MyGameCanvas.ST_MENU);
		press(RIGHT);
		press(OK);
		untilStatus(MyGameCanvas.ST_黑屏, 200); // the story on the black screen, skipped
		press(LS);
		untilPastTalks("intro talks", () -> GameEngine.inputKey == 4, 400);
		press(RIGHT);
		until("jump guide", () -> GameEngine.inputKey == 2, 20);
		press(MyGameCanvas.KEY_2);
		until("attack guide", () -> GameEngine.inputKey == 5, 20);
		press(OK);
		until("end of the intro", () -> Script.scriptVar[1] == 1, 50);
		frames(20);
		return hero();
	}

	/** Frames run until cond holds, and every talk on the way is turned with OK to its end. */
	static void untilPastTalks(String what, BooleanSupplier cond, int max) {
		until(what, () -> {
			if (MyGameCanvas.gameStatus == MyGameCanvas.ST_TALK)
				press(OK);
			return cond.getAsBoolean();
		}, max);
	}

	static void talkThrough() {
		untilPastTalks("end of the talk", () -> MyGameCanvas.gameStatus != MyGameCanvas.ST_TALK, 100);
	}

	/** Every roll of Event.getRandom(0, 100) from now on comes out at percent. */
	static void roll(int percent) {
		GameEngine.rnd = new java.util.Random() {
			public int nextInt() {
				return percent * 2;
			}
		};
	}

	/** A private static field, read as the screen that draws it does. */
	static Object hidden(Class<?> c, String name) {
		try {
			java.lang.reflect.Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static GameSprite hero() {
		return GameEngine.sprite[0];
	}

	/** The hero walks until his x passes x, in the direction of key. */
	static void walkTo(int x) {
		int key = hero().x < x ? RIGHT : LEFT;
		display.keyPressed(key);
		until("hero at x " + x, () -> key == RIGHT ? hero().x >= x : hero().x <= x, 400);
		display.keyReleased(key);
		frames(2);
	}

	/** The hero walks at enemy e and strikes until it falls. */
	static void fight(GameSprite e) {
		until("the enemy's fall", () -> {
			int d = e.x + e.w / 2 - hero().x - hero().w / 2;
			int toward = d > 0 ? RIGHT : LEFT;
			if (Math.abs(d) > 30 || (d > 0) != (hero().dir == GameSprite.DIR_RIGHT))
				hold(toward, 1);
			else
				press(MyGameCanvas.KEY_5);
			return e.hp <= 0;
		}, 800);
	}

	/** 5 beside rank 26's 土地 starts his talk; its pages lead to his choice. */
	static void talkToTuDi() {
		untilStatus(MyGameCanvas.ST_PLAY, 50);
		frames(5);
		hold(MyGameCanvas.KEY_5, 2);
		untilStatus(MyGameCanvas.ST_TALK, 10);
		talkThrough();
		untilStatus(MyGameCanvas.ST_CHOOSE, 10);
	}

	/** The hero walks over each drop on the ground until all are picked up. */
	static void pickUpDrops() {
		until("the drops picked up", () -> {
			if (!GameEngine.dropV.isEmpty()) {
				int x = ((int[]) GameEngine.dropV.elementAt(0))[2];
				if (Math.abs(x - hero().x) > 4)
					hold(x > hero().x ? RIGHT : LEFT, 1);
				else
					frame();
			}
			return GameEngine.dropV.isEmpty();
		}, 300);
	}

	/** The hero jumps rank 26's wall, then up onto the plateau where its enemies walk. */
	static void climbToThePlateau() {
		jumpFrom(165, MyGameCanvas.KEY_3);
		jumpFrom(330, MyGameCanvas.KEY_3);
	}

	static void jumpFrom(int x, int key) {
		walkTo(x);
		until("the hero stands", () -> hero().curStates == GameSprite.ST_STOP, 20);
		press(key);
		until("landing", () -> hero().curStates == GameSprite.ST_STOP, 40);
	}

	/** Rank rank is loaded with the hero at x, y, as a scene's setScene and complete do. */
	static void goToRank(int rank, int x, int y) {
		GameEngine.setPlayXY(x, y, GameSprite.DIR_RIGHT, true);
		GameEngine.setRankEnd(rank);
		until("rank " + rank, () -> GameEngine.gameRank == rank && MyGameCanvas.gameStatus == MyGameCanvas.ST_PLAY, 300);
	}
}
