/*
 * Checks each move from a standing start on rank 26: walking with RIGHT and KEY_4, jumps on 2, 3
 * and 1, squatting on 8, and the combo on 5. Moves are measured by x, y, curStates, height or
 * curIndex.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The hero's moves on rank 26's ground. */
public class MoveTest extends Phone {
	static GameSprite hero;

	@BeforeClass
	public static void play() {
		hero = newGame();
	}

	@Before
	public void stand() {
		// Both curStates and nextStates must be ST_STOP, so a queued move from the last test does
		// not carry over.
		until("the hero stands", () -> hero.curStates == GameSprite.ST_STOP && hero.nextStates == GameSprite.ST_STOP, 40);
	}

	@Test
	public void heroWalksBothWays() {
		int x = hero.x;
		hold(RIGHT, 10);
		assertTrue(hero.x >= x + 50);
		assertEquals(GameSprite.DIR_RIGHT, hero.dir);
		x = hero.x;
		// KEY_4 walks left as LEFT would.
		hold(MyGameCanvas.KEY_4, 5);
		assertTrue(hero.x <= x - 20);
		assertTrue("facing left he is drawn mirrored", hero.isMirror);
	}

	@Test
	public void twoJumpsStraightUpAndLands() {
		int x = hero.x, y = hero.y;
		press(MyGameCanvas.KEY_2);
		assertEquals(GameSprite.ST_JUMP, hero.curStates);
		int[] top = { y };
		until("landing", () -> {
			top[0] = Math.min(top[0], hero.y);
			return hero.curStates == GameSprite.ST_STOP;
		}, 40);
		// The jump rises at least 60 px, and he lands on the same x and y he left from.
		assertTrue(top[0] <= y - 60);
		assertEquals(y, hero.y);
		assertEquals(x, hero.x);
	}

	@Test
	public void oneAndThreeJumpLeftAndRight() {
		int x = hero.x;
		press(MyGameCanvas.KEY_3);
		until("landing", () -> hero.curStates == GameSprite.ST_STOP, 40);
		assertTrue(hero.x > x + 40);
		x = hero.x;
		press(MyGameCanvas.KEY_1);
		until("landing", () -> hero.curStates == GameSprite.ST_STOP, 40);
		assertTrue(hero.x < x - 40);
	}

	@Test
	public void eightSquatsWhileHeld() {
		display.keyPressed(MyGameCanvas.KEY_8);
		frames(3);
		assertEquals(GameSprite.ST_SQUAT, hero.curStates);
		// Held, the squat takes his height from 36 to 18. Release restores it.
		assertEquals(18, hero.h);
		display.keyReleased(MyGameCanvas.KEY_8);
		frames(3);
		assertEquals(36, hero.h);
	}

	@Test
	public void fiveAttacksAndKeepsTheComboWhilePressed() {
		press(MyGameCanvas.KEY_5);
		until("a single blow ends", () -> hero.curStates == GameSprite.ST_STOP, 10);
		int[] last = { 0 };
		// Holding 5 and pressing it again on every other frame for 25 frames keeps the combo
		// going. curIndex must reach at least 31.
		display.keyPressed(MyGameCanvas.KEY_5);
		for (int i = 0; i < 25; i++) {
			if (i % 2 == 0)
				press(MyGameCanvas.KEY_5);
			frame();
			last[0] = Math.max(last[0], hero.curIndex);
		}
		display.keyReleased(MyGameCanvas.KEY_5);
		assertTrue("the combo reached its last blows", last[0] >= 31);
	}
}
