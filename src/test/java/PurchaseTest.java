import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A scene's chargePoint, the purchase screen and the buy menu; unpaid as the host sends, paid through a test connection. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest extends Phone {
	@BeforeClass
	public static void play() {
		newGame();
		walkTo(165);
	}

	static byte[] savedCounts() throws Exception {
		RecordStore store = RecordStore.openRecordStore("XY2", false);
		byte[] counts = store.getRecord(5);
		store.closeRecordStore();
		return counts;
	}

	/** 土地's fourth choice runs chargePoint 4: the purchase screen for 50000 money. */
	static void openThePurchaseScreen() {
		talkToTuDi();
		press(DOWN, 3);
		press(OK);
		untilStatus(MyGameCanvas.ST_PAY, 10);
		frame();
		assertEquals(4, MyMessage.PPIndex);
	}

	/** The left soft key sends; the screen waits, shows the answer, and goes where it leads. */
	static void send() {
		press(LS);
		until("the answer", () -> !MyGameCanvas.msg.isKey, 100);
	}

	@Test
	public void a_unpaidPurchaseFailsAndCountsNothing() throws Exception {
		openThePurchaseScreen();
		MyMessage pay = MyGameCanvas.msg;
		assertTrue(pay.pages > 1);
		press(RIGHT);
		assertEquals(1, pay.pageIndex);
		press(LEFT);
		assertEquals(0, pay.pageIndex);
		send();
		assertFalse("发送失败", MyMessage.isSuess);
		assertEquals("sendfaile: the buy menu", MyGameCanvas.ST_BUY, MyGameCanvas.gameStatus);
		assertArrayEquals(new byte[] { 2, 1, 1, 1, 1, 1, 1, 2, 2, 2 }, MyMessage.PPData);
		assertArrayEquals(MyMessage.PPData, savedCounts());
		for (int i = 0; i < 6; i++) {
			press(DOWN, i); // each return puts the cursor back on the first
			press(OK);
			assertEquals("every offer opens", MyGameCanvas.ST_PAY, MyGameCanvas.gameStatus);
			press(RS);
			assertEquals("declined, 死亡复活 too while the hero lives", MyGameCanvas.ST_BUY, MyGameCanvas.gameStatus);
		}
		press(RS);
		assertEquals(MyGameCanvas.ST_PLAY, MyGameCanvas.gameStatus);
		int x = hero().x;
		hold(RIGHT, 5);
		assertTrue("the game goes on", hero().x > x);
	}

	@Test
	public void b_paidPurchaseTakesEffectAndTheStoreKeepsItsCount() throws Exception {
		PaidSms.install();
		int money = GameEngine.money;
		openThePurchaseScreen();
		send();
		assertTrue(MyMessage.isSuess);
		assertEquals("10660000 XY2PP4", PaidSms.sent.lastElement());
		assertEquals(money + 50000, GameEngine.money);
		assertEquals("refilled: it can be bought again", 1, MyMessage.PPData[4]);
		assertEquals(MyGameCanvas.ST_BUY, MyGameCanvas.gameStatus);
		press(OK); // the info box
		press(DOWN, 4);
		press(OK);
		send();
		assertEquals("one of two messages sent", 1, MyMessage.PPData[7]);
		assertEquals(1, savedCounts()[7]);
		assertEquals(MyGameCanvas.ST_PAY, MyGameCanvas.gameStatus);
		send();
		assertEquals(1, GameEngine.getItemNum(GameEngine.PT_EQUIP, 29));
		assertEquals(2, savedCounts()[7]);
		press(OK);
		press(DOWN, 3);
		press(OK);
		send();
		assertEquals("随时存档 is bought for good", 0, savedCounts()[6]);
		assertFalse(MyMessage.canSendAgian(3));
	}
}
