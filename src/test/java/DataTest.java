/*
 * Reaches the main menu once, which leaves every table read, then checks each table's record
 * count, a few chosen names and the fields of its last record, since a record read short or out of
 * step shows up first in the last fields of the last record. Covers items, equipment, the per-type
 * sprite rows, the tasks and the purchase points.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The tables as the loading screen reads them: every record, to the last field of the last one. */
public class DataTest extends Phone {
	/**
	 * Runs once for the class, so all five tests read the same loaded tables.
	 */
	@BeforeClass
	public static void loaded() {
		toMenu(LS);
	}

	@Test
	public void itemsAreReadToTheLastField() {
		assertEquals(10, GameEngine.items.length);
		assertEquals("女娲石", GameEngine.items[4].name);
		assertEquals("refining draws the stone as icon 4", 4, GameEngine.items[4].icon);
		Item last = GameEngine.items[9];
		assertEquals("舍利子", last.name);
		assertEquals(200, last.price);
		// The last item's limit and item 5's exp lie past its name and price, so they catch a read
		// that stops early.
		assertEquals(Item.LIMIT_无法使用, last.limit);
		assertEquals(200, GameEngine.items[5].exp);
	}

	@Test
	public void equipmentComesInThreesToId69() {
		assertEquals(70, GameEngine.equips.length);
		assertEquals("金箍棒", GameEngine.equips[29].name);
		assertEquals("斗战圣铠", GameEngine.equips[59].name);
		// Ids 27 and 28 share one name and 28 has the higher att.
		Equip base = GameEngine.equips[27], refined = GameEngine.equips[28];
		assertEquals(base.name, refined.name);
		assertTrue(refined.att > base.att);
		assertEquals(Equip.TYPE_ARMOR, GameEngine.equips[33].type);
		Equip last = GameEngine.equips[69];
		assertEquals(Equip.TYPE_EXTRA, last.type);
		assertEquals(37, last.lev);
		assertEquals(6000, last.price);
	}

	@Test
	public void spriteTypesReadTheirInterleavedRows() {
		assertEquals(5, Data.props.length);
		// hpExp and props are indexed first by sprite type, 0 to 4, then by an HPEXP_ or PROP_
		// column.
		assertEquals(200, Data.hpExp[0][Data.HPEXP_生命]);
		assertEquals(600, Data.hpExp[4][Data.HPEXP_生命]);
		assertEquals(300, Data.hpExp[4][Data.HPEXP_经验]);
		assertEquals(500, Data.props[4][Data.PROP_金钱]);
	}

	@Test
	public void tasksAreKeyAndText() {
		assertEquals(2, GameEngine.tasks.length);
		assertEquals(1, GameEngine.getTaskIndex("t2"));
		assertTrue(GameEngine.tasks[0][1].indexOf("#B白骨精#A") > 0);
	}

	@Test
	public void purchasePointsStartUnpaidWithAMessageCountEach() {
		assertEquals(10, MyMessage.PPid.length);
		for (int i = 0; i < MyMessage.PPid.length; i++) {
			// Each point's PPData is its price over its per-message price; for example, a price of
			// 6 at 2 a message gives 3.
			assertEquals(MyMessage.PPPrice[i] / MyMessage.perMsgPirce[i], MyMessage.PPData[i]);
			// canSendAgian true for every id means no point starts marked paid.
			assertTrue(MyMessage.canSendAgian(MyMessage.PPid[i]));
		}
		assertEquals(80, MyMessage.PPid[9]);
		assertEquals("神仙庇护", MyMessage.PPName[9]);
		assertEquals("10660000", MyMessage.PPNumber[9]);
		// Neither twiceExp nor hasGodHelp is on before any purchase.
		assertFalse(MyGameCanvas.twiceExp || MyGameCanvas.hasGodHelp);
	}
}
