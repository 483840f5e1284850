/*
 * Draws the Tools queue onto an off-screen 240 by 320 image and reads pixels back to check layer
 * order, map offset, anchors and transforms. It also calls the box, visibility, tile-bit and
 * volume helpers with worked numbers. The emulator starts first so the canvas is live, and
 * paintAndRead picks a status that draws only the queue. The tests that move the map offset set it
 * back to 0,0 afterwards.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the screens rest on: the draw queue's layers, transforms and camera, the box tests, the volume. */
public class ToolsTest extends Phone {
	static Image screen;

	@BeforeClass
	public static void host() {
		start();
		screen = Image.createImage(240, 320);
	}

	/** Paints a screen that draws nothing but the queue and returns the colour at x, y. */
	static int paintAndRead(int x, int y) {
		MyGameCanvas.setST(MyGameCanvas.ST_START_MAZE);
		canvas.paint(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The alpha byte is masked off so colours compare as 0xRRGGBB.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void higherLayersDrawOverLowerOnesAndEqualLayersKeepTheirQueueOrder() {
		GameMap.setOff(0, 0);
		// The last argument is the layer: red at 5 beats blue at 2 on the same square, and at x 10
		// the two layer-3 items keep queue order, so the later yellow shows.
		Tools.addObject((byte) 1, 0, 0, 10, 10, true, 20, 0xff0000, 5);
		Tools.addObject((byte) 1, 0, 0, 10, 10, true, 20, 0x0000ff, 2);
		Tools.addObject((byte) 1, 10, 0, 10, 10, true, 20, 0x00ff00, 3);
		Tools.addObject((byte) 0, 10, 0, 10, 10, 0, 0, true, 20, 0xffff00, 3);
		assertEquals(0xff0000, paintAndRead(5, 5));
		assertEquals(0xffff00, paintAndRead(15, 5));
		assertEquals("the queue empties every frame", 0, Tools.max_obj);
	}

	@Test
	public void positionsAreMapCoordinatesAndAnchorsPlaceRectangles() {
		GameMap.setOff(100, 50);
		// At offset 100,50 a bottom-left anchor puts map point 130,90 at screen 30,40 as the box's
		// bottom-left corner, so it covers y 20 to 40; 35,35 falls inside and 35,45 below it.
		Tools.addObject((byte) 1, 130, 90, 20, 20, true, Graphics.BOTTOM | Graphics.LEFT, 0x00ff00, 0);
		assertEquals(0x00ff00, paintAndRead(35, 35));
		// The queue emptied with the last paint, so the box is queued again.
		Tools.addObject((byte) 1, 130, 90, 20, 20, true, Graphics.BOTTOM | Graphics.LEFT, 0x00ff00, 0);
		assertNotEquals(0x00ff00, paintAndRead(35, 45));
		GameMap.setOff(0, 0);
	}

	@Test
	public void transformBitZeroMirrorsAndBitOneFlips() {
		// a test picture: left half red, right half blue, and its top row white
		int[] px = new int[20 * 10];
		for (int i = 0; i < px.length; i++)
			px[i] = i < 20 ? 0xffffffff : i % 20 < 10 ? 0xffff0000 : 0xff0000ff;
		Tools.images[250] = Image.createRGBImage(px, 20, 10, false);
		GameMap.setOff(0, 0);
		byte[] frame = { 0, 0, 0, 50, 0 }; // clip 0 at x 0, or at x 50 when mirrored
		byte[][] clips = { { 0, 0, 20, 10 } };
		Tools.drawFrame(250, 0, 10, frame, clips, false, 0);
		assertEquals(0xff0000, paintAndRead(2, 5));
		Tools.drawFrame(250, 0, 10, frame, clips, true, 0);
		assertEquals("mirrored at the mirrored x: blue on the left", 0x0000ff, paintAndRead(52, 5));
		// Transform 2 sets bit one, a vertical flip, which moves the white top row down to y 9.
		Tools.addObject(250, 100, 0, 0, 0, 20, 10, 20, (byte) 2, 0);
		assertEquals("flipped: the white row at the bottom", 0xffffff, paintAndRead(102, 9));
		Tools.images[250] = null;
	}

	@Test
	public void boxesHitWhenTheyOverlapWithYAtTheirBottom() {
		// y is each box's bottom: the first spans x 0 to 10 and y 30 to 50, the second x 5 to 15
		// and y 20 to 40, so they overlap; a box spanning y 20 to 30 only touches the first, while
		// one at y 31 overlaps it by 1.
		assertTrue(Tools.hit(0, 50, 10, 20, 5, 40, 10, 20));
		assertFalse("touching edges", Tools.hit(0, 50, 10, 20, 10, 50, 10, 20));
		assertFalse("one above the other", Tools.hit(0, 50, 10, 20, 0, 30, 10, 10));
		assertTrue(Tools.hit(0, 50, 10, 20, 0, 31, 10, 10));
	}

	@Test
	public void aBoxIsDrawnWhenAnyPartOfItIsOnTheScreen() {
		GameMap.setOff(200, 0);
		// With the view at x 200, a box spanning 190 to 210 reaches into it, while one spanning
		// 170 to 200 ends at its left edge and is not drawn.
		assertTrue(Tools.isDraw(190, 100, 20, 20, 36));
		assertFalse(Tools.isDraw(170, 100, 30, 20, 36));
		assertFalse("bottom-anchored above the view", Tools.isDraw(250, 0, 20, 20, 36));
		assertTrue(Tools.isDraw(250, 0, 20, 20, 20));
		GameMap.setOff(0, 0);
	}

	@Test
	public void aTilePropertyBitIsSetOrNot() {
		// Bits 13 and 15 are set and bit 14 is not.
		short props = (short) (1 << 13 | 1 << 15);
		assertTrue(Tools.getProperties(props, (byte) 13));
		assertTrue(Tools.getProperties(props, (byte) 15));
		assertFalse(Tools.getProperties(props, (byte) 14));
	}

	@Test
	public void volumeStaysBetweenSilentAndFull() {
		// Out-of-range values clamp: 120 becomes 100 and -20 becomes 0, while 40 stays as it is.
		SoundPlayerUtil.setVolume(120);
		assertEquals(100, SoundPlayerUtil.volume);
		SoundPlayerUtil.setVolume(-20);
		assertEquals(0, SoundPlayerUtil.volume);
		SoundPlayerUtil.setVolume(40);
		assertEquals(40, SoundPlayerUtil.volume);
	}
}
