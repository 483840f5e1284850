/*
 * All tests share one rank-26 game and run in name order, so each starts where the last left the
 * hero, the enemies and dropV. meet puts an enemy beside the hero. The fight test kills sprites 2,
 * 3 and 4 in turn and checks the hero's hp, exp, money, pack and level. The last test climbs only
 * if the hero is not already on the plateau.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
/** Rank 26's enemies: they patrol, strike, take blows, die, give exp and drop what the hero picks up. */
public class EnemyTest extends Phone {
	/**
	 * Set once in play. imp is sprite 2.
	 */
	static GameSprite hero, imp;

	@BeforeClass
	public static void play() {
		hero = newGame();
		imp = GameEngine.sprite[2];
	}

	@Test
	public void coinsFlungAtTheWallStopBeforeIt() {
		// A money drop of 10 at 250, 287, with -3, 0 as its last two arguments. Element 2 of the
		// drop's array is its x, and after 40 frames it must lie in 216..249.
		GameEngine.addDrop(GameEngine.DROP_钱, 10, 250, 287, -3, 0);
		frames(40);
		int x = ((int[]) GameEngine.dropV.elementAt(0))[2];
		assertTrue("the coin at " + x, x >= 216 && x < 250);
		// Emptying dropV keeps this coin out of the later drop checks.
		GameEngine.dropV.removeAllElements();
	}

	@Test
	public void enemiesPatrolThePlateauBetweenItsDrops() {
		int min = imp.x, max = imp.x;
		for (int i = 0; i < 150; i++) {
			frame();
			min = Math.min(min, imp.x);
			max = Math.max(max, imp.x);
		}
		assertTrue("it walks", max - min > 20);
		// Over 150 frames the imp's x must stay within 350..672.
		assertTrue("it turns at the plateau's drops", min >= 350 && max <= 672);
	}

	/** Enemy e comes to stand behind the hero, clear of the platform overhead. */
	static void meet(GameSprite e) {
		walkTo(440);
		// Facing right, 30 px to the hero's left, the enemy faces him.
		e.x = hero.x - 30;
		e.setDir(GameSprite.DIR_RIGHT);
	}

	@Test
	public void heroAndEnemiesHurtEachOtherAndTheFallenGiveExpAndDrops() {
		climbToThePlateau();
		int hp = hero.hp;
		roll(50); // drops: money
		meet(imp);
		until("the imp's blow", () -> hero.hp < hp, 60);
		assertTrue(hero.injureTime > 0);
		fight(imp);
		until("its death", () -> imp.isDead, 30);
		// Killing the imp gives 12 exp. Picking up its drops brings the money to 20.
		assertEquals(12, hero.exp);
		assertFalse(GameEngine.dropV.isEmpty());
		pickUpDrops();
		assertEquals(20, GameEngine.money);
		roll(27); // drops: item 4
		meet(GameEngine.sprite[3]);
		fight(GameEngine.sprite[3]);
		until("its death", () -> GameEngine.sprite[3].isDead, 30);
		pickUpDrops();
		assertEquals(1, GameEngine.getItemNum(GameEngine.PT_ITEM, 4));
		meet(GameEngine.sprite[4]);
		fight(GameEngine.sprite[4]);
		until("the level", () -> hero.level == 2, 30);
		// The third kill brings level 2, and hp_max goes from 200 to 221.
		assertEquals(200 + 21, hero.hp_max);
	}

	@Test
	public void theTreasureOnThePlatformDropsWhatTheHeroPicksUp() {
		// The hero is below the plateau only when this test runs first.
		if (hero.x < 360)
			climbToThePlateau();
		walkTo(560);
		until("the hero stands", () -> hero.curStates == GameSprite.ST_STOP, 40);
		press(MyGameCanvas.KEY_2);
		until("the aside", () -> MyGameCanvas.isInfo, 40);
		int level = hero.level;
		press(OK);
		// scriptVar[3] reaching 1 and an empty dropV together mark the treasure as opened and
		// collected.
		until("the drops picked up", () -> Script.scriptVar[3] == 1 && GameEngine.dropV.isEmpty(), 200);
		assertEquals("the equipment goes to the pack", 6, GameEngine.pack[GameEngine.packIndex - 1][1]);
		assertTrue("the fruit is eaten at once: 200 exp", hero.level > level);
	}
}
