import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The per-frame draw queue, the numbered images and the box tests. Each addObject queues one
 * object with its layer in the next free slot; MyGameCanvas.sort orders drawObj by drawLevel and
 * drawAll hands every slot to drawMe, then empties the queue. Positions are map coordinates.
 * Transforms are 0-3: bit 0 mirrors left-right, bit 1 flips top-bottom.
 */
public final class Tools {
	static final int OBJ_MAX = 3000;
	static int max_obj;
	static int[] drawObj = new int[OBJ_MAX];
	static int[] drawLevel = new int[OBJ_MAX];

	// 槽位内容：种类、图片号、坐标、尺寸、切图起点、锚点、翻转或填充、颜色、描边色、圆角
	private static final byte KIND_IMAGE = 0, KIND_RECT = 1, KIND_TEXT = 2;
	private static final int KIND = 0, IMG = 1, X = 2, Y = 3, W = 4, H = 5, CX = 6, CY = 7,
			ANCHOR = 8, TRANS = 9, COLOR = 10, OUTLINE = 11, ARC_W = 12, ARC_H = 13;
	private static int[][] obj = new int[OBJ_MAX][14];
	private static String[] text = new String[OBJ_MAX];

	private static final int[] SPRITE_TRANS = { Sprite.TRANS_NONE, Sprite.TRANS_MIRROR,
			Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180 };

	private static int add(int kind, int x, int y, int anchor, int lev) {
		int slot = max_obj++;
		drawObj[slot] = slot;
		drawLevel[slot] = lev;
		int[] o = obj[slot];
		o[KIND] = kind;
		o[X] = x;
		o[Y] = y;
		o[ANCHOR] = anchor;
		return slot;
	}

	/**
	 * Whole image img.
	 */
	public static void addObject(int img, int x, int y, int anchor, byte trans, int lev) {
		Image image = getImage(img);
		addObject(img, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor, trans, lev);
	}

	/**
	 * The region cx, cy, w, h of image img.
	 */
	public static void addObject(int img, int x, int y, int cx, int cy, int w, int h, int anchor,
			byte trans, int lev) {
		int[] o = obj[add(KIND_IMAGE, x, y, anchor, lev)];
		o[IMG] = img;
		o[CX] = cx;
		o[CY] = cy;
		o[W] = w;
		o[H] = h;
		o[TRANS] = trans;
	}

	/**
	 * The region clip = {x, y, w, h} of image img; byte values are read unsigned.
	 */
	public static void addObject(int img, int x, int y, byte[] clip, int anchor, byte trans, int lev) {
		addObject(img, x, y, GameMap.bToi(clip[0]), GameMap.bToi(clip[1]), GameMap.bToi(clip[2]),
				GameMap.bToi(clip[3]), anchor, trans, lev);
	}

	public static void addObject(int img, int x, int y, short[] clip, int anchor, byte trans, int lev) {
		addObject(img, x, y, clip[0], clip[1], clip[2], clip[3], anchor, trans, lev);
	}

	public static void addObject(int img, int x, int y, int[] clip, int anchor, byte trans, int lev) {
		addObject(img, x, y, clip[0], clip[1], clip[2], clip[3], anchor, trans, lev);
	}

	/**
	 * Type 4: text in one colour.
	 */
	public static void addObject(byte type, String str, int x, int y, int anchor, int color, int lev) {
		addObject(type, str, x, y, anchor, -1, color, lev);
	}

	/**
	 * Type 4: text in color with an outline in outline (-1 for none).
	 */
	public static void addObject(byte type, String str, int x, int y, int anchor, int outline,
			int color, int lev) {
		int slot = add(KIND_TEXT, x, y, anchor, lev);
		int[] o = obj[slot];
		text[slot] = str;
		o[COLOR] = color;
		o[OUTLINE] = outline;
	}

	/**
	 * Types 0 and 1: a filled rectangle.
	 */
	public static void addObject(byte type, int x, int y, int w, int h, int anchor, int color, int lev) {
		addObject(type, x, y, w, h, true, anchor, color, lev);
	}

	/**
	 * Types 0 and 1: a rectangle, filled or outlined.
	 */
	public static void addObject(byte type, int x, int y, int w, int h, boolean fill, int anchor,
			int color, int lev) {
		addObject(type, x, y, w, h, 0, 0, fill, anchor, color, lev);
	}

	/**
	 * Type 0: a rectangle with round corners of arcW x arcH, filled or outlined.
	 */
	public static void addObject(byte type, int x, int y, int w, int h, int arcW, int arcH,
			boolean fill, int anchor, int color, int lev) {
		int[] o = obj[add(KIND_RECT, x, y, anchor, lev)];
		o[W] = w;
		o[H] = h;
		o[ARC_W] = arcW;
		o[ARC_H] = arcH;
		o[TRANS] = fill ? 1 : 0;
		o[COLOR] = color;
	}

	/**
	 * One animation frame: groups of 5 (clip index, x, y, mirrored x, transform), each clip drawn
	 * bottom-left anchored at x, y plus its offsets. Mirrored, the mirrored x is used and bit 0 of
	 * the transform flips.
	 */
	public static void drawFrame(int img, int x, int y, byte[] frame, byte[][] clips,
			boolean mirror, int lev) {
		for (int i = 0; i < frame.length; i += 5) {
			addObject(img, x + frame[i + (mirror ? 3 : 1)], y + frame[i + 2],
					clips[GameMap.bToi(frame[i])], Graphics.LEFT | Graphics.BOTTOM,
					(byte) (mirror ? frame[i + 4] ^ 1 : frame[i + 4]), lev);
		}
	}

	/**
	 * Draws slot, shifted by the camera offset.
	 */
	public static void drawMe(Graphics g, int slot) {
		int[] o = obj[slot];
		int x = o[X] - GameMap.setOffX;
		int y = o[Y] - GameMap.setOffY;
		switch (o[KIND]) {
		case KIND_IMAGE:
			g.drawRegion(getImage(o[IMG]), o[CX], o[CY], o[W], o[H], SPRITE_TRANS[o[TRANS] & 3],
					x, y, o[ANCHOR]);
			break;
		case KIND_TEXT:
			if (o[OUTLINE] != -1) {
				g.setColor(o[OUTLINE]);
				g.drawString(text[slot], x - 1, y, o[ANCHOR]);
				g.drawString(text[slot], x + 1, y, o[ANCHOR]);
				g.drawString(text[slot], x, y - 1, o[ANCHOR]);
				g.drawString(text[slot], x, y + 1, o[ANCHOR]);
			}
			g.setColor(o[COLOR]);
			g.drawString(text[slot], x, y, o[ANCHOR]);
			break;
		default:
			x = left(x, o[W], o[ANCHOR]);
			y = top(y, o[H], o[ANCHOR]);
			g.setColor(o[COLOR]);
			// Round corners of 0 x 0 make a plain rectangle.
			if (o[TRANS] == 1)
				g.fillRoundRect(x, y, o[W], o[H], o[ARC_W], o[ARC_H]);
			else
				g.drawRoundRect(x, y, o[W], o[H], o[ARC_W], o[ARC_H]);
			break;
		}
	}

	// 锚点换算为左上角
	private static int left(int x, int w, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0)
			return x - w / 2;
		if ((anchor & Graphics.RIGHT) != 0)
			return x - w;
		return x;
	}

	private static int top(int y, int h, int anchor) {
		if ((anchor & Graphics.VCENTER) != 0)
			return y - h / 2;
		if ((anchor & Graphics.BOTTOM) != 0)
			return y - h;
		return y;
	}

	//******************************************************************
	//                        >>>>>>>>图片<<<<<<<<
	//******************************************************************
	static final int TILE_IMAGE = 300;
	static Image[] images = new Image[TILE_IMAGE + 64];

	/**
	 * Image n, loaded from /img/n.png on first use and kept until removed.
	 */
	public static Image getImage(int n) {
		if (images[n] == null) {
			try {
				images[n] = Image.createImage("/img/" + n + ".png");
			} catch (IOException e) {
				System.out.println("image " + n + " load error!!!");
			}
		}
		return images[n];
	}

	public static void removeImage(int n) {
		images[n] = null;
	}

	public static void removeAllImage() {
		for (int i = 0; i < images.length; i++)
			images[i] = null;
	}

	/**
	 * A map's tiles: tile i is /tile/names[i].png and draws as image 300+i. Every tile here is a
	 * whole PNG, so the map's image type and clip type do not change how it loads.
	 */
	public static void createImage(String[] names, int type, int clipType) {
		for (int i = 0; i < names.length; i++) {
			try {
				images[TILE_IMAGE + i] = Image.createImage("/tile/" + names[i] + ".png");
			} catch (IOException e) {
				System.out.println("tile " + names[i] + " load error!!!");
			}
		}
	}

	//******************************************************************
	//                        >>>>>>>>碰撞<<<<<<<<
	//******************************************************************
	/**
	 * Two boxes overlap. Each box is x, y, w, h with y its bottom edge.
	 */
	public static boolean hit(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 - h1 < y2 && y2 - h2 < y1;
	}

	/**
	 * The box x, y, w, h, placed by anchor, lies at least partly on the current screen view.
	 */
	public static boolean isDraw(int x, int y, int w, int h, int anchor) {
		x = left(x, w, anchor);
		y = top(y, h, anchor);
		return x < GameMap.setOffX + GameMap.SCREEN_WIDTH && GameMap.setOffX < x + w
				&& y < GameMap.setOffY + GameMap.SCREEN_HEIGHT && GameMap.setOffY < y + h;
	}

	/**
	 * Property bit bit of a tile's properties is set.
	 */
	public static boolean getProperties(short props, byte bit) {
		return (props >> bit & 1) != 0;
	}
}
