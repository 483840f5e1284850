/*
 * Runs the whole game screen as a state machine on a full-screen MIDP Canvas: gameStatus picks
 * what paint draws and how keyPressed reacts, and setST switches state while remembering
 * lastStatus and zeroing the shared counter index. Most drawing is deferred: the draw routines
 * queue objects through Tools.addObject with a layer number, and drawAll at the end of paint sorts
 * that queue by layer, draws it and empties it. In ST_PLAY each paint advances GameEngine one
 * step, while the other states show menus, typed-out dialogue, screen wipes, loading progress and
 * cutscenes over or instead of the game. Key presses are also kept as a bitmask in keys for
 * polling. Four save slots and a purchase record live in one RecordStore that is opened and closed
 * around every read or write.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MyGameCanvas extends Canvas {

	public static byte startRank = 0;	
	/**
	 * The layout is fixed to this size; many draw routines also hard-code 240 and 320 next to
	 * these constants, so changing them alone does not resize the screens.
	 */
	public static final int SCREEN_WIDTH = 240;	
	public static final int SCREEN_HEIGHT = 320;
	/**
	 * Set on the Graphics at the start of every paint; strWidth is measured with it, so line
	 * wrapping in drawInfo and drawShowChoose depends on this font.
	 */
	protected final static Font FONT_SMALL = Font
			.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	protected final static Font FONT_MEDIUM = Font
	.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	
	protected final static Font FONT_LARGE = Font
	.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	
	/**
	 * Navigation and soft-key codes compared directly with the keyCode that keyPressed receives;
	 * getKeyIndex maps each one to its own bit of keys.
	 */
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_LS = -6;
	public static final int KEY_RS = -7;
	public static final int KEY_OK = -5;

	/**
	 * Digit keys use their character codes, which match the Canvas KEY_NUM0 to KEY_NUM9 codes, so
	 * they compare directly with keyCode.
	 */
	public static final byte KEY_0 = '0';
	public static final byte KEY_1 = '1';
	public static final byte KEY_2 = '2';
	public static final byte KEY_3 = '3';
	public static final byte KEY_4 = '4';
	public static final byte KEY_5 = '5';
	public static final byte KEY_6 = '6';
	public static final byte KEY_7 = '7';
	public static final byte KEY_8 = '8';
	public static final byte KEY_9 = '9';
	public static final byte KEY_STAR = '*';
	public static final byte KEY_SHARP = '#';

	/**
	 * Each state value is a case label in both paint and keyPressed, so every value must stay
	 * distinct, including ST_CLOSE_0..2, ST_BUY, ST_PAY and ST_MOREGAME declared further down. The
	 * three negative states are the logo screens shown before ST_OPEN.
	 */
	protected static final byte ST_M = -3;
	protected static final byte ST_SP = -2;
	protected static final byte ST_CP = -1;
	protected final static byte ST_OPEN = 0;
	protected final static byte ST_LOAD = 1;
	protected final static byte ST_MENU = 2;
	protected final static byte ST_MIDMENU = 3;
	protected final static byte ST_SETUP = 4;
	protected final static byte ST_HELP = 5;
	protected final static byte ST_ABOUT = 6;
	protected final static byte ST_PLAY = 7;
	protected final static byte ST_PAUSE = 9;
	protected final static byte ST_TALK = 10;	
	protected final static byte ST_START_MAZE = 13;
	protected final static byte ST_START_EFFECT = 14;
	protected final static byte ST_PASS_EFFECT = 15;
	protected final static byte ST_OP = 17;
	protected final static byte ST_PASS_GAME = 18;
	protected final static byte ST_ASK_SOUND = 19;
	protected final static byte ST_READ = 20;
	protected final static byte ST_WRITE = 21;
	protected final static byte ST_CHOOSE = 22;
	protected final static byte ST_TASKVIEW = 23;
	protected final static byte ST_SKILLVIEW = 24;
	protected final static byte ST_LOADOPEN = 25;
	protected final static byte ST_属性 = 26;
	protected final static byte ST_装备 = 27;
	protected final static byte ST_查看 = 28;
	protected final static byte ST_分类装备 = 29;
	protected final static byte ST_数值输入 = 30;
	protected final static byte ST_背包 = 31;
	protected final static byte ST_技能 = 32;
	protected final static byte ST_任务 = 33;
	protected final static byte ST_系统 = 34;
	protected final static byte ST_背包选项 = 35;
	protected final static byte ST_合成 = 36;
	protected final static byte ST_买卖 = 37;
	protected final static byte ST_黑屏 = 38;
	protected final static byte ST_ASK = 39;
	protected final static byte ST_DEADMENU = 41;
	
	/**
	 * Starting at ST_M sends the first frames to Extra.paint and the first keys to Extra.ctrl.
	 */
	static byte gameStatus = ST_M;
	/**
	 * Read by the back actions of setup, load, help, about and the first close screen; since setST
	 * overwrites it on every change, going back returns just one level.
	 */
	static byte lastStatus = ST_M;	
	/**
	 * Shared by every state: animations (logo, opening, loading, wipes, cutscene) use it as a
	 * frame counter, menus as cursor or page number; setST zeroes it on each state change.
	 */
	static int index = 0; // 光标索引
	static boolean isNewGame = true;
	GameEngine engine; // 游戏引擎
	SoundPlayerUtil soundPlayer = new SoundPlayerUtil();
	
	public MyGameCanvas() {
		setFullScreenMode(true);// 全屏
		// 游戏引擎实例化&初始化
		me = this;
		engine = new GameEngine();
		Extra.init();
	}

	/**
	 * Every normal transition goes through here; pausing and unpausing write gameStatus directly
	 * instead, so index and lastStatus survive a pause.
	 */
	public static void setST(byte st) {
		index = 0;
		lastStatus = gameStatus;
		gameStatus = st;
	}

	/**
	 * One-frame flags set by left/right in ST_MENU and cleared by drawMenuCharact after it draws
	 * the pressed arrow, so the arrow lights for a single frame.
	 */
	boolean leftKey = false;
	boolean rightKey = false;
	
	/**
	 * Maps the main-menu cursor to a 19-pixel label row of image 54; the action taken in
	 * keyPressed depends on index itself, e.g. index 4 shows label row 7 (source y 133) and
	 * triggers the download.
	 */
	byte[] menu = { 1, 0, 2, 3,7, 4,5};
	/**
	 * The two figures are placed with openData as the opening animation left it, so the menu
	 * continues the last opening frame.
	 */
	private void drawMenu(int x, int y,int lev) {
		Tools.addObject(112, x, y, 20, (byte)0, lev);
		Tools.addObject(205, GameMap.setOffX + 120-90, GameMap.setOffY + 11, 20, (byte)0, 1);
		Tools.addObject(206, GameMap.setOffX + openData[0][0], GameMap.setOffY + 65, 20, (byte)0, 0);
		Tools.addObject(207, GameMap.setOffX + openData[1][0]+6, GameMap.setOffY + 16, 20, (byte)0, 0);
		
		int startX = x+120;
		int startY = y+320-15;
		
		drawMenuCharact(startX, startY, menu[index], 10);
	}
	
	/**
	 * The arrows are 7-pixel-wide clips of image 0 (left at x 0, right at x 7), taken 11 pixels
	 * lower while their flag is set; the label clip starts at curIndex * 19.
	 */
	public void drawMenuCharact(int x,int y,int curIndex,int layer){
		Tools.addObject(37, x, y, 33, (byte)0, layer);
		Tools.addObject(0, x-36, y-25, 0, leftKey ? 11 : 0, 7, 11,40, (byte)0, 20);
		Tools.addObject(0, x+34, y-25, 7, rightKey ? 11 : 0, 7, 11,36, (byte)0, 20);
		Tools.addObject(54, x, y -21, 0, curIndex * 19, 70, 19, 33, (byte)0, layer);
		
		leftKey = false;
		rightKey = false;
	}

	/**
	 * Maps each mid-menu row to a 13-pixel label row of image 195; the action chosen in keyPressed
	 * follows midIndex, not this value.
	 */
	byte[] midMenu = { 0, 2, 1, 4, 3,5};
	int midIndex;
	/**
	 * Rows are 27 pixels apart starting 36 below the panel top; the selected row takes the top
	 * 24-pixel band of image 56, the others the band below.
	 */
	private void drawMidMenu(int x, int y,int lev) {
		drawMenuBg(x, y, lev);
		int startX = x + 88;
		int startY = y + 36;
		
		for(int i = 0;i<midMenu.length;i++){
			Tools.addObject(56, startX, startY+27*i, 0, (midIndex == i?0:1)*24, 104, 24, 17, (byte)0, lev);
			Tools.addObject(195, startX, startY+27*i+6, 0, midMenu[i]*13, 49, 13, 17, (byte)0, lev);
		}
		drawYesNo("确定", "返回", lev);
	}

	/**
	 * index picks a 13-pixel row of image 195, the same strip used for mid-menu labels: 0
	 * attributes, 1 pack, 2 equipment, 3 tasks, 4 skills, 5 system, 6 refine, as passed by the
	 * callers below.
	 */
	public void drawTitle(int x,int y,int index,int lev){
		drawRect(x, y, 61, 21, null, false, lev);
		Tools.addObject(195, x+6, y+4, 0, 13*index, 49, 13, 20, (byte)0, lev);
	}
	
	/**
	 * Maps systemIndex to an 11-pixel row of image 57; the selected row uses the left 47-pixel
	 * column, the others the right one.
	 */
	byte[] systemMenu = { 0, 1,2,3,4,5};
	int systemIndex;
	private void drawSystem(int x, int y,int lev) {
		drawMenuBg(x, y, lev);
		
		int startX = x + 88;
		int startY = y + 36;
		
		drawTitle(startX-30, y+9, 5, lev);
		
		// The loop bound is midMenu.length, which has the same six entries as systemMenu;
		// keyPressed wraps systemIndex by the same length.
		for(int i = 0;i<midMenu.length;i++){
			Tools.addObject(56, startX, startY+27*i, 0, (systemIndex == i?0:1)*24, 104, 24, 17, (byte)0, lev);
			Tools.addObject(57, startX, startY+27*i+7, (systemIndex == i?0:1)*47, systemMenu[i]*11, 47, 11, 17, (byte)0, lev);
		}
		drawYesNo("确定", "返回", lev);
	}

	/**
	 * Clearing to black first hides the game scene behind every menu panel.
	 */
	public void drawMenuBg(int x,int y,int lev){
		drawCleanScreen(0);
		Tools.addObject(55, x , y , 20, (byte)0, lev);
	}
	
	/**
	 * Full-screen rectangle at the camera offset, queued at layer 0 so anything with a higher
	 * layer lands on top.
	 */
	public void drawCleanScreen(int color) {
		Tools.addObject((byte)1, GameMap.setOffX, GameMap.setOffY, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, color, 0);
	}

	/**
	 * Resets the camera offset so the text sits at absolute screen positions; any key in
	 * ST_PASS_GAME returns to the main menu.
	 */
	private void drawPassGame() {
		GameMap.setOff(0,0);
		drawCleanScreen(0);
		String[] str = { "全剧终" };
		for (int i = 0; i < str.length; i++) {
			Tools.addObject((byte)4, str[i], SCREEN_WIDTH / 2, 130 + i
					* 20, 17, 0, 0xffffff,
					20);
		}
	}

	/**
	 * Each call counts one frame: while index is 1 to 14 the logo is shown centred, and on the
	 * fifteenth frame a synthetic KEY_0 press advances the state exactly as a real key would
	 * (ST_SP to ST_CP, ST_CP to ST_ASK_SOUND).
	 */
	private void drawLogo(Graphics g, int type) {
		int imgLogo = 0;
		int col = 0xffffff;
		switch (type) {
		case ST_M:
			imgLogo = 59;
			break;
		case ST_SP:
			imgLogo = 192;
			break;
		case ST_CP:
			imgLogo = 20;
			col = 0;
			break;
		}
		index++;
		if (index < 15) {
			drawCleanScreen(col);
			Tools.addObject(imgLogo, SCREEN_WIDTH / 2,
					SCREEN_HEIGHT / 2, 3, (byte)0,0);
		} else {
			keyPressed(KEY_0);
		}
	}
	
	/**
	 * X positions of images 206 and 207, written by drawOpen each frame and reused by drawMenu
	 * afterwards.
	 */
	short[][] openData = new short[2][2];
	/**
	 * Exit-confirmation screens drawn by Extra; keyPressed chains ST_CLOSE_0 to ST_CLOSE_1 before
	 * quitting.
	 */
	protected static final byte ST_CLOSE_0 = 70;
	protected static final byte ST_CLOSE_1 = 71;
	protected static final byte ST_CLOSE_2 = 72;

	/**
	 * Keyframed opening: on frames 0 and 1 both figures sit at -1000, off-screen; frames 2 to 5
	 * move them step by step to their final spots; from frame 6 they stay there and image 205
	 * appears. After frame 9 the state becomes ST_MENU, and any key skips straight there.
	 */
	public void drawOpen(int x,int y) {
		Tools.addObject(112, GameMap.setOffX, GameMap.setOffY, 20, (byte)0, 0);
		
		switch (index) {
		case 0:
		case 1:
			openData[0][0] = -1000;
			openData[1][0] = -1000;
			break;
		case 2:
			openData[0][0] = -100;
			openData[1][0] = 240-58;
			break;
		case 3:
			openData[0][0] = -5;
			openData[1][0] = 99;
			break;
		case 4:
			openData[0][0] = 45;
			openData[1][0] = 27;
			break;
		case 5:
			openData[0][0] = 40-14;
			openData[1][0] = 80-23;
			break;
		default:
			openData[0][0] = 40-14;
			openData[1][0] = 80-23;
			Tools.addObject(205,35-5,11,20, (byte)0,1);
			break;
		}
		Tools.addObject(206, openData[0][0], GameMap.setOffY + 65, 20,(byte)0, 0);
		Tools.addObject(207, openData[1][0]+6, GameMap.setOffY + 16, 20,(byte)0, 0);
		index++;
		if (index >= 10) {
			setST(ST_MENU);
		}

	}
	
	/**
	 * Menu panels start 32, 58 from the camera offset; their content is centred on x + 88, which
	 * lands at screen x 120, half of 240.
	 */
	protected void paint(Graphics g) {
		int menuX = GameMap.setOffX + 32;
		int menuY = GameMap.setOffY + 58;
		g.setFont(FONT_SMALL);
		// Each case only queues drawing (ST_PAUSE also paints directly); the queue is rendered by
		// drawAll after the switch.
		switch (gameStatus) {
		case ST_M:
			Extra.paint(g);
			break;
		case ST_CP:
			drawLogo(g, ST_CP);
			break;
		case ST_SP:
			drawLogo(g, ST_SP);
			break;
		case ST_OPEN:
			drawOpen(GameMap.setOffX, GameMap.setOffY);
			break;
		case ST_LOAD:
			drawLoad();
			break;
		case ST_MENU:
			drawMenu(GameMap.setOffX, GameMap.setOffY,0);
			break;
		case ST_MIDMENU:
			drawMidMenu(menuX, menuY,2000);
			break;
		case ST_SETUP:
			drawSetup(menuX, menuY,2000);
			break;
		case ST_HELP:
			drawHelp(menuX, menuY,0);
			break;
		case ST_ABOUT:
			drawAbout(menuX, menuY,0);
			break;
		case ST_START_EFFECT:
			// The game scene is drawn without running the engine, so the world stays frozen under
			// the wipe.
			engine.drawGame(g,false);
			drawStartEffect();
			break;
		case ST_PASS_EFFECT:
			drawPassEffect();
			break;
		// Painted straight onto g before drawAll, so the queued text below lands over this black
		// fill.
		case ST_PAUSE:
			g.setColor(0);
			g.fillRect(0, 0, SCREEN_WIDTH,
					SCREEN_HEIGHT);
			g.setColor(0xffffff);
			Tools.addObject((byte)4, "暂   停", SCREEN_WIDTH/2+GameMap.setOffX, SCREEN_HEIGHT/2-10+GameMap.setOffY, 1|0x10, 0xffffff, 1);
			Tools.addObject((byte)4, "按右软键继续", SCREEN_WIDTH/2+GameMap.setOffX, SCREEN_HEIGHT/2+20+GameMap.setOffY, 1|0x10, 0xffffff, 1);
			break;
		case ST_READ:
		case ST_WRITE:
			drawSave(menuX, menuY,2000);
			break;
		case ST_CHOOSE:
			drawShowChoose(GameMap.setOffX, GameMap.setOffY);
			break;
			
		case ST_TALK:
			engine.drawGame(g, true);
			drawTalk(GameMap.setOffX,GameMap.setOffY,10000);
			break;
		// Within paint, only ST_PLAY calls engine.runGame; talk, menus and effects draw the scene
		// without advancing it.
		case ST_PLAY:
			engine.runGame();
			engine.drawGame(g, true);
			break;
		case ST_PASS_GAME:
			drawPassGame();
			break;
		case ST_ASK_SOUND:
			drawAskSound();
			break;
		case ST_LOADOPEN:
			drawLoadOpen(g);
			break;
		case ST_属性:
			drawProp(menuX, menuY,2000);
			break;
		case ST_装备:
			drawEquip(menuX, menuY,2000);
			break;
		case ST_查看:
			drawItemDis(menuX, menuY,2000);
			break;
		case ST_分类装备:
			drawPack(menuX, menuY, 2000,equipIndex);
			break;
		case ST_背包:
			drawPack(menuX, menuY,2000,-1);
			break;
		case ST_背包选项:
			drawPack2(menuX, menuY,2000);
			break;
		case ST_技能:
			drawSkill(menuX, menuY,2000);
			break;
		case ST_任务:
			drawTask(menuX, menuY, 2000);
			break;
		case ST_系统:
			drawSystem(menuX, menuY,2000);
			break;
		case ST_合成:
			drawRefine(menuX, menuY,2000);
			break;
		case ST_买卖:
			drawSell(menuX, menuY,2000);
			break;
		case ST_黑屏:
			drawBlack(GameMap.setOffX, GameMap.setOffY);
			break;
		case ST_ASK:
			Tools.addObject((byte)1, GameMap.setOffX, GameMap.setOffY, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0, 0);
			Tools.addObject((byte)4, "是否返回主菜单", SCREEN_WIDTH/2+GameMap.setOffX, SCREEN_HEIGHT/2-10+GameMap.setOffY, 17, 0xffffff, 1);
			Tools.addObject((byte)4, "是", GameMap.setOffX+2, GameMap.setOffY+320-3, 36, 0xffffff, 111);
			Tools.addObject((byte)4, "否", GameMap.setOffX+240-2, GameMap.setOffY+320-3, 40, 0xffffff, 111);
			break;
		case ST_DEADMENU:
			drawCleanScreen(0);
			drawDeadMenu(g);
			break;
		case ST_CLOSE_0:
			Extra.drawClose_0(g);
			break;
		case ST_CLOSE_1:
			Extra.drawClose_1(g);
			break;
		case ST_CLOSE_2:
			Extra.drawClose_2(g);
			break;
		case ST_BUY:
			drawBuy(menuX, menuY,2000);
			break;
		case ST_PAY:
			msg.drawPP(g, GameMap.setOffX, GameMap.setOffY);
			break;
		case ST_MOREGAME:
			drawMoreGame(GameMap.setOffX,GameMap.setOffY);
			break;
		}
		// The pop-up is queued at layer 15000, above menus (2000), dialogue (10000) and wipes
		// (9999), so it shows over any state.
		if (isInfo)
			drawInfo(g);
		// Must stay last: it draws everything queued this frame and empties the queue for the next
		// one.
		drawAll(g);
	}
	
	public void drawDeadMenu(Graphics g){
		Tools.addObject((byte)4, "主角已死亡", SCREEN_WIDTH/2+GameMap.setOffX, 50+GameMap.setOffY, 17, 0xffffff, 11);
		Tools.addObject((byte)4, "是否继续游戏", SCREEN_WIDTH/2+GameMap.setOffX, 80+GameMap.setOffY, 17, 0xffffff, 11);
		Tools.addObject((byte)4, "是", SCREEN_WIDTH/2+GameMap.setOffX, 120+GameMap.setOffY, 17, 0xffffff, 11);
		Tools.addObject((byte)4, "否", SCREEN_WIDTH/2+GameMap.setOffX, 140+GameMap.setOffY, 17, 0xffffff, 11);
		// The cursor moves 20 pixels per option: index 0 points at the first option (load a save),
		// 1 at the second (main menu).
		Tools.addObject(219, GameMap.setOffX+25, GameMap.setOffY+120+20*index, 20, (byte)0, 10);
	}
	
	/**
	 * Loading tips; one is picked at random when a load starts and kept for the whole load.
	 */
	static String[] loadInfo = { "游戏系统中有保存功能请及时保存游戏", 
		"7键可以切换技能,9键释放技能",
		"装备通过强化可以变得更为强大", 
		"女娲石可以强化武器",
		"大地图上的感叹号表示完成任务的场景",
		"菜单中可以查看当前接到的任务", 
		"大板城军火商有女娲石出售",
		"大板城书商出售永久提升属性的书", 
		"多余的武器可以在背包中直接卖出",
		"强化成功率随装备等级提升而降低",
		"打BOSS前留意温馨提示"};

	int loadIndex;
	int rndLoadInfo;
	/**
	 * engine.initGame is called once per frame until it reports completion; initIndex 0 marks the
	 * first step, so the tip and the running figure are chosen only then.
	 */
	private void drawLoad() {
		if (engine.initIndex == 0) {
			rndLoadInfo = Event.getRandom(0, loadInfo.length);
			loadIndex = Event.getRandom(0, 4);
		}
		// On completion the wipe-in effect starts; setST zeroes index, which drawStartEffect uses
		// as its frame counter.
		if (!engine.initGame()) {
			GameMap.setOff(0,0);
			drawCleanScreen(0);
			int adjy = 60;
			Tools.addObject(209, GameMap.setOffX, GameMap.setOffY + SCREEN_HEIGHT / 2+20+adjy, 20, (byte)0, 20);
			for (int i = 0; i < 3; i++) {
				// Three figures 24 pixels apart run right as loading proceeds: at initIndex 25 the
				// lead one is at -28 + 162 = 134; initIndex % 4 cycles their animation frame.
				drawLoadEff(GameMap.setOffX
						- 28
						+ engine.initIndex * 324 / 50
						- 24 * i, GameMap.setOffY
						+ SCREEN_HEIGHT / 2+30+adjy, engine.initIndex % 4,
						loadIndex,20);
			}
			// Progress is clamped at 50 steps and scaled to percent, e.g. initIndex 20 gives 20 *
			// 100 / 50 = 40%.
			String s = "" + (engine.initIndex > 50 ? 50 : engine.initIndex)
					* 100 / 50 + "%";
			Tools.addObject((byte)4, s, GameMap.setOffX+SCREEN_WIDTH / 2,
					GameMap.setOffY+SCREEN_HEIGHT / 2+70+5+adjy, 33,
					0xFF0000,20);
			drawString(loadInfo[rndLoadInfo], GameMap.setOffX+SCREEN_WIDTH / 2,
					GameMap.setOffY+50, 0xffffff,20,12,17);
		} else
			setST(ST_START_EFFECT);
	}

	/**
	 * Rows of imgData are clips of image 208: rows 4 to 6 form the lower frame chosen through
	 * motion1, so curIndex 0, 1, 2, 3 gives rows 4, 5, 4, 6; rows 0 to 3 form the upper frame
	 * chosen by curIndex2, drawn 22 pixels higher and one pixel lower when curIndex is above 0.
	 */
	public void drawLoadEff(int x, int y, int curIndex, int curIndex2,int lev) {
		byte[][] imgData = {{0,0,23,24},{23,5,19,19},{42,8,23,16},{65,3,20,21},{0,24,28,25},{28,25,28,24},{56,25,28,24}};
		byte[] motion1 = { 0, 1, 0, 2 };
		Tools.addObject(208, x, y, imgData[4+motion1[curIndex]], 36,(byte)0, lev);
		switch (curIndex2) {
		case 0:
			Tools.addObject(208, x
					+ (curIndex == 1 ? 2 : 2), y - 22
					+ (curIndex > 0 ? 1 : 0), imgData[curIndex2], 36,(byte)0, lev);
			break;
		case 1:
			Tools.addObject(208, x
					+ (curIndex == 1 ? 5 : 5), y - 22
					+ (curIndex > 0 ? 1 : 0), imgData[1], 36,(byte)0, lev);
			break;
		case 2:
			Tools.addObject(208, x
					+ (curIndex == 1 ? 3 : 3), y - 22
					+ (curIndex > 0 ? 1 : 0), imgData[2], 36,(byte)0, lev);
			break;
		case 3:
			Tools.addObject(208, x+4, y - 22 + (curIndex > 0 ? 1 : 0), imgData[3], 36,(byte)0, lev);
			break;
		}
	}

	/**
	 * Colour codes come from the '#' markup parsed by getChangeString; 'B' gives 0xFF0000 and
	 * every other code the same yellow as 'A'.
	 */
	public static int getColor(char c) {
		switch (c) {
		case 'A':
			return 0xFFEA5F;
		case 'B':
			return 0xFF0000;
		default:
			return 0xFFEA5F;
		}

	}

	/**
	 * Strips '#' colour markup, where '#' plus the next character sets the colour of what follows,
	 * into one-character strings in talk with matching codes in colDat. For "ab#Bcd" the length is
	 * 6 - 2 = 4: "a" and "b" get 'A', "c" and "d" get 'B'. Each '#' must be followed by a code
	 * character; a '#' at the very end makes charAt throw.
	 */
	public static void getChangeString(String str) {
		int strLen = str.length(), tempLen = strLen;
		for (int i = 0; i < strLen; i++)
			if (str.charAt(i) == '#')
				tempLen -= 2;
		// talk and colDat are shared by dialogue and info pop-ups, so parsing a pop-up replaces
		// any dialogue text held here.
		talk = new String[tempLen];
		colDat = new char[tempLen];
		tempLen = 0;
		char col = 'A';
		for (int i = 0; i < strLen; i++) {
			char c = str.charAt(i);
			if (c == '#') {
				i++;
				col = str.charAt(i);
			} else {
				talk[tempLen] = c + "";
				colDat[tempLen++] = col;
			}
		}
	}

	static String[] talk;
	static char[] colDat;
	/**
	 * Dialogue pages are 9 characters wide and 2 lines tall, so one page holds 18 characters.
	 */
	final static byte COL_MAX = 9;
	final static byte ROW_MAX = 2;
	/**
	 * The literal string "null" means no speaker, both here and in drawTalk.
	 */
	static String speaker;
	/**
	 * startIndex is the first character of the current page, endIndex how far typing has reached;
	 * characters from startIndex up to endIndex are drawn.
	 */
	static int startIndex, endIndex, speekFlag;
	/**
	 * Portrait number 1 to 11; anything else is replaced by 12 when the box is drawn.
	 */
	static int iconID;
	static int iconPos;
	
	/**
	 * Set by OK or 5 in ST_TALK and consumed by the next drawTalk, so a press is handled once per
	 * frame.
	 */
	static boolean talkkeyPressed;

	/**
	 * With a speaker, "name：" is prefixed to the text and endIndex starts after it, so the name
	 * appears at once while the rest types out; for title "A" and text "hi" the buffer is "A：hi"
	 * with endIndex 2.
	 */
	public static void initTalk(int icon, int pos, String title, String text) {
		iconID = icon;
		iconPos = pos;
		startIndex = 0;
		endIndex = 0;
		setST(ST_TALK);
		speaker = title;
		if (!speaker.equals("null")) {
			speaker += "：";
			text = speaker + text;
			endIndex = speaker.length();
			speekFlag = startIndex;
		}
		getChangeString(text);
	}

	public static void drawTalk(int x, int y,int lev) {
		int max = talk.length;
		// A press while the page is still typing completes the page; a press on a full page moves
		// startIndex to endIndex so the next page starts empty; a press when everything is shown
		// ends the talk. With 30 characters: typing runs to 18, a press moves to page two, typing
		// runs to 30, and the next press ends it.
		if (talkkeyPressed) {
			talkkeyPressed = false;
			if (endIndex >= max) {
				endTalk();
				return;
			}
			if (endIndex < startIndex + COL_MAX * ROW_MAX) {
				endIndex = Math.min(startIndex + COL_MAX * ROW_MAX, max);
			} else {
				startIndex = endIndex;
			}
		}
		drawTalkBox(x, y + SCREEN_HEIGHT, lev);
		int start, end;
		int tx = x + 44, ty = y + SCREEN_HEIGHT - 45;
		// On the first page the speaker name is drawn again one layer higher in its own colour,
		// covering the same positions in the typed text.
		if (!speaker.equals("null") && startIndex == 0) {
			for (int i = 0; i < speaker.length(); i++)
				Tools.addObject((byte)4, speaker.substring(i, i+1), tx + i
						* strHeight, ty - 3, 20,
				2162474,lev+1);
		}
		int count = 0;
		start = startIndex;
		// Rows hold up to 9 characters, 20 pixels apart; characters are stepped by strHeight
		// horizontally.
		do {
			end = Math.min(start + COL_MAX, endIndex);
			for (int i = start; i < end; i++)
				Tools.addObject((byte)4, talk[i], tx + (i - start)
						* strHeight, ty + 20 * count-3, 20, getColor(colDat[i]),lev);
			start = end;
			count++;
		} while (end < endIndex);
		// Reveals one more character per frame until the page is full or the text ends.
		if (endIndex < Math.min(startIndex + COL_MAX * ROW_MAX, max))
			endIndex++;
	}

	public static void endTalk() {
		setST(ST_PLAY);
	}

	public static void drawTalkBox(int x, int y,int lev) {
		Tools.addObject(193, x, y, 36,(byte)0, lev);
		// Portraits are 30-pixel-wide cells, so iconID 3 takes source x 60 and the fallback 12
		// takes x 330.
		if (iconID <= 0 || iconID > 11)
			iconID = 12;
		Tools.addObject(45, x+11, y-11, 30*(iconID-1), 0, 30, 34, 36,(byte)0, lev);
	}

	/**
	 * Column width for both wipes: 240 / 15 + 1 gives 17 columns, covering the full width.
	 */
	static byte size = 15;
	/**
	 * Reveals the game column by column: column i starts at frame i, then each frame moves 3
	 * pixels right and narrows from 12 by 3, e.g. column 0 at frame 2 is at x 6 with width 6.
	 * Columns not yet started cover their full 15 pixels. After frame 17 + 5 = 22 the state
	 * becomes ST_PLAY; the cover is white on rank 26 and black otherwise.
	 */
	static void drawStartEffect() {
		byte hyp = (byte) (SCREEN_WIDTH / size + 1);
		byte speed = 3;
		int col = GameEngine.gameRank == 26 ? 0xffffff : 0x000000;
		if (index <= hyp + size / speed) {
			for (int i = 0; i < hyp; i++)
				if (index >= i)
					Tools.addObject((byte)1, GameMap.setOffX+speed*(index-i)+i*size, GameMap.setOffY, Math.max(0,12-(index-i)*speed),
							SCREEN_HEIGHT, true, 20, col, 9999);
				else
					Tools.addObject((byte)1, GameMap.setOffX+i*size, GameMap.setOffY, size,
							SCREEN_HEIGHT, true, 20, col, 9999);
			index++;
		} else {
			setST(ST_PLAY);
		}
	}

	/**
	 * Mirror of the start wipe: column i begins growing at frame i by 3 pixels per frame up to 15,
	 * e.g. column 4 at frame 6 is 6 wide, so after frame 22 the screen is black.
	 */
	void drawPassEffect() {
		byte hyp = (byte) (SCREEN_WIDTH / size + 1);
		byte speed = 3;
		for (int i = 0; i < hyp; i++) {
			Tools.addObject((byte)1, GameMap.setOffX+i*size, GameMap.setOffY,
					Math.max(0, Math.min(size, (index - i) * speed)), SCREEN_HEIGHT, true, 20, 0, 9999);
		}
		index++;
		// Once black, the next state follows the hero's state: dead menu at zero hp, ending screen
		// when the game is finished, otherwise the next load.
		if (index > hyp + size / speed) {
			if(GameEngine.sprite[0].hp <= 0){
				setST(ST_DEADMENU);
			}else if(GameEngine.gameFinish){
				setST(ST_PASS_GAME);
			}else{
				setST(ST_LOAD);
			}
		}
	}

	/**
	 * Stacked rounded shapes form the border: when chosen, an outline 2 pixels outside plus a
	 * yellow ring 1 pixel outside, then the dark-red frame, a yellow ring and an orange fill inset
	 * by 2; w and h need to be at least 4 for the fill to have size.
	 */
	public static void drawRect(int x, int y, int w, int h, String title,
			boolean isChoose, int lev) {
		if (isChoose){
			Tools.addObject((byte)1, x - 2, y - 2, w + 4, h + 4, true, 20, 0, lev);
			Tools.addObject((byte)0, x - 1, y - 1, w + 2, h + 2, 4, 4, true, 20, 0xFCF900, lev);
		}
		Tools.addObject((byte)0, x, y, w, h, 4, 4, true, 20, 0xA51A24, lev);
		Tools.addObject((byte)0, x+1, y+1, w-2, h-2, 4, 4, true, 20, 0xFFEC5F, lev);
		Tools.addObject((byte)1, x + 2, y + 2, w - 4, h - 4, true, 20, 0xff8000, lev);
		if (title != null)
			Tools.addObject((byte)4, title, x + w / 2, y
					+ h / 2, 17, 0,lev);
	}
	
	/**
	 * Same layering as drawRect with a light interior inset by 5 pixels, used for the info panels.
	 */
	public static void drawRect_2(int x, int y, int w, int h,int lev) {
		Tools.addObject((byte)0, x, y, w, h, 4, 4, true, 20, 0x690000, lev);
		Tools.addObject((byte)0, x+1, y+1, w-2, h-2, 4, 4, true, 20, 0x0FFF8000, lev);
		Tools.addObject((byte)1, x + 4, y + 4, w - 8, h - 8, true, 20, 0xFFDD77, lev);
		Tools.addObject((byte)1, x + 5, y + 5, w - 10, h - 10, true, 20, 0xB1BCEB, lev);
	}
	
	/**
	 * The comparison is by reference; the "空" literal passed from drawSave is the same interned
	 * object as this literal, so that word gets anchor 17 while the time lines get 20.
	 */
	public void drawDataStr(int x,int y,String str,int leavel) {
		Tools.addObject((byte)4, str, x, y+1, str == "空"?17:20, 0, leavel+1);
	}

	/**
	 * Save-slot cursor 0 to 3, wrapping at both ends in ST_READ and ST_WRITE.
	 */
	int saveIndex;
	/**
	 * Shared by ST_READ and ST_WRITE; the right panel shows the header of the highlighted slot
	 * from timeSave.
	 */
	public void drawSave(int x, int y,int lev) {
		drawMenuBg(x, y,lev);
		String[] str = { "存档1", "存档2", "存档3", "存档4" };
		for (int i = 0; i < str.length; i++) {
			drawRect(x + 12, y + 30 + i * 40, 52, 25, str[i],
					saveIndex == i, lev);
		}
		
		// Month, day, hour, minute and level come straight from the slot's five header bytes;
		// minutes print without padding, so 5 minutes shows as "5".
		String[] strTime = {"存档于",
				timeSave[saveIndex][0] + "月" + timeSave[saveIndex][1] + "日",
				timeSave[saveIndex][2] + "时" + timeSave[saveIndex][3] + "分",
				"等级:" + timeSave[saveIndex][4]};
		
		int startX = x+78;
		int startY = y+30;
		drawRect_2(startX, startY, 86, 145,lev);
		// A day byte of 0 marks an empty slot, which is how initDB creates all four.
		if(timeSave[saveIndex][1] != 0){
			for (int i = 0; i < strTime.length; i++) {
				drawDataStr(startX+6, startY+20 + 20 * i, strTime[i],lev);
			}
		}else{
			drawDataStr(startX+40, startY+20, "空",lev);
		}
		
		drawYesNo(gameStatus == ST_READ ? "读档" : "存档", "返回",lev);
	}

	private static final String[] strAbout = { 
		"新西游记2-", 
		"爆笑狂想曲(颂歌)", 
		"版本号：V1.0",
		"晨星工作室版权所有", 
		"客服电话:",
		"010-55501234", 
		"邮箱:service@", 
		"studio.example" };
	/**
	 * Per-line index into cols for the about text; 1 picks the red, 0 the black.
	 */
	byte[] aboutCols = {1,1,0,1,0,1,1,1,1,1,1};

	private void drawAbout(int x,int y,int lev) {
		drawMenuBg(x, y,lev);
		pages = (strAbout.length - 1) / rowNumber + 1;
		if (index >= pages || index < 0) {
			index = (index + pages) % pages;
		}
		int start = index * rowNumber;
		for (int i = 0; i < rowNumber; i++) {
			if (start + i >= strAbout.length) {
				break;
			}
			Tools.addObject((byte)4, strAbout[start + i], x + 8, y
					+ 30 + i * 25, 36,cols[aboutCols[i+index*rowNumber]],1);
		}
		// 第二页的邮箱前缀以红色覆盖
		if (index == 1)
			Tools.addObject((byte)4, "service", x + 8+2*strHeight, y
					+ 30, 36, 0xFF0000,1);
		// Page number drawn as "current/total" starting at x + 77.
		draw2Num((short) 110, index+1, Math.max(1, pages), x + 88-11, y
				+ 180 - 10, lev,-1);		
		// (gameIndex / 2) % 2 flips every two ticks, so the arrows blink between two clips of
		// image 0.
		Tools.addObject(0, x + 88-20, y+180, 0, 
				(GameMIDlet.gameIndex / 2) % 2 == 0 ? 11 : 0, 7, 11, 40, (byte)0, lev);
		Tools.addObject(0, x + 88+20, y+180, 7, 
				(GameMIDlet.gameIndex / 2) % 2 == 0 ? 11 : 0, 7, 11, 36, (byte)0, lev);
		
		drawYesNo("", "返回",lev);
	}

	private static final String[] strHelp = { "【描述】", "上回我们说到性格", "怪异的西天取经团",
			"体遭遇狮驼岭一劫", "幸得悟空相救脱难", "这回他们来到了白", "骨精的地盘…", "【规则】",
			"消灭敌人，提升人", "物等级，升级装备", "救出师父", "【操作】", "方向键左/数字键4:", "向左移动",
			"方向键右/数字键6:", "向右移动", "方向键上/数字键2:", "跳", "方向键下/数字键8:", "下蹲",
			"数字键1:向左跳", "数字键3:向右跳", "数字键5、", "导航键中心键：", "攻击/对话",
			"数字键7:切换必杀", "数字键9:必杀", "左软键:", "确定/中途菜单", "右软键:", "取消/返回" };
	/**
	 * Colour table for help and about lines: 0 gives black, 1 the dark red 0xA70009.
	 */
	int[] cols = { 0, 0xA70009 , };
	
	int[] helpColor = {0,1,1,1,1,1,1,0,1,1,1,0,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
	private int pages;
	int rowNumber = 6;
	/**
	 * 31 help lines at 6 per page give 30 / 6 + 1 = 6 pages, the last with one line.
	 */
	private void drawHelp(int x,int y,int lev) {
		drawMenuBg(x, y,lev);
		pages = (strHelp.length - 1) / rowNumber + 1;
		if (index >= pages || index < 0) {
			index = (index + pages) % pages;
		}
		int start = index * rowNumber;
		for (int i = 0; i < rowNumber; i++) {
			if (start + i >= strHelp.length) {
				break;
			}
			Tools.addObject((byte)4, strHelp[start + i], x + 8, y
					+ 30 + i * 25, 36, cols[helpColor[i+index*rowNumber]],1);
		}
		draw2Num((short) 110, index+1, Math.max(1, pages), x + 88-11, y
				+ 180 - 10, lev,-1);
		Tools.addObject(0, x + 88-20, y+180, 0, 
				(GameMIDlet.gameIndex / 2) % 2 == 0 ? 11 : 0, 7, 11, 40, (byte)0, lev);
		Tools.addObject(0, x + 88+20, y+180, 7, 
				(GameMIDlet.gameIndex / 2) % 2 == 0 ? 11 : 0, 7, 11, 36, (byte)0, lev);
		
		drawYesNo("", "返回",lev);
	}

	public void drawSetup(int x,int y, int lev) {
		drawMenuBg(x, y,lev);
		Tools.addObject((byte)4, "声音设置", 88+x, 30+y, 17, 0,lev);
		int startX = x + 88-55;
		int startY = y + 30+80;
		int w = 10;
		int h = 50;
		// Six bars of heights 0, 10 .. 50; bar i is filled when i <= volume / 20, so volume 60
		// fills bars 0 to 3, the first of which has no height.
		for (int i = 0; i < 6; i++) {
			if (i <= SoundPlayerUtil.volume / 20) {
				Tools.addObject((byte)1, startX + 20 * i, startY, 10, i * w,true, 36, 0xFF6C00, lev);
			}
			Tools.addObject((byte)1, startX + 20 * i, startY, 10,
					i * w, false, 36, 0xA51A24, lev);
		}
		drawYesNo("", "返回", lev);
	}
	
	/**
	 * True from an OK or 5 press until the next key release of any key.
	 */
	public static boolean confirmKey = false;
	/**
	 * Slot chosen in ST_READ before loading; -1 until a slot is picked.
	 */
	int loadRecord = -1;
	/**
	 * State saved by hideNotify and restored by the right soft key in ST_PAUSE.
	 */
	byte pauseSt;
	
	public void keyPressed(int keyCode) {
		// Set before the pop-up check, so OK or 5 marks confirmKey even when it only closes a
		// pop-up.
		if(keyCode == KEY_OK || keyCode == KEY_5){
			confirmKey = true;
		}
		// While a pop-up is showing, the key only closes it and completes a pending event through
		// finish, so the same press never also acts on the menu beneath.
		if(isInfo){
			finish();
			isInfo =false;
			return;
		}
		// Every key reaches the engine in every state, before the state-specific handling below.
		engine.checkInput(keyCode);
		
		press(keyCode);
		switch (gameStatus) {
		case ST_M:
			Extra.ctrl(keyCode);
			break;
		case ST_SP:
			Tools.removeImage(192);
			setST(ST_CP);
			break;
		case ST_CP:
			Tools.removeImage(20);
			setST(ST_ASK_SOUND);
			break;
		case ST_OPEN:
			setST(ST_MENU);
			break;
		case ST_MENU:
			switch (keyCode) {
			case KEY_4:
			case KEY_LEFT:
				// Left and right wrap over the seven entries: left from 0 goes to 6.
				index = (index == 0 ? menu.length - 1 : index - 1);
				leftKey = true;
				break;
			case KEY_6:  
			case KEY_RIGHT:
				index = (index == menu.length - 1 ? 0 : index + 1);
				rightKey = true;
				break;
			case KEY_LS:
			case KEY_5:
			case KEY_OK:
				// Actions follow the cursor position: 0 load, 1 new game, 2 help, 3 about, 4
				// download, 5 sound, 6 exit.
				switch (index) {
				case 0:
					setST(ST_READ);
					saveIndex = 0;
					break;
				// A new game resets the engine and loads with isChangMap set; ST_LOAD then runs
				// engine.initGame to completion.
				case 1:
					isNewGame = true;
					engine.allInit();
					setST(ST_LOAD);
					GameEngine.isChangMap = true;
					break;
				case 2:
					setST(ST_HELP);
					break;
				case 3:
					setST(ST_ABOUT);
					break;
				case 4:
					GameMIDlet.instance.download();
					break;
				case 5:
					setST(ST_SETUP);
					break;
				// All images are released before the exit confirmation.
				case 6:
					Tools.removeAllImage();
					setST(ST_CLOSE_0);
					break;
				}
				break;
			}
			break;
		case ST_MIDMENU:
			switch (keyCode) {
			case KEY_UP:
			case KEY_2:
				midIndex = (midIndex == 0 ? midMenu.length - 1 : midIndex - 1);
				break;
			case KEY_DOWN:
			case KEY_8:
				midIndex = (midIndex == midMenu.length - 1 ? 0 : midIndex + 1);
				break;
			case KEY_RS:
				setST(ST_PLAY);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_5:
				switch (midIndex) {
				case 0:
					setST(ST_属性);
					break;
				case 1:
					setST(ST_装备);
					equipIndex = 0;
					break;
				case 2:
					setST(ST_背包);
					packIndex = 0;
					start = 0;
					break;
				case 3:
					setST(ST_技能);
					skillIndex = 0;
					break;
				case 4:
					initTaskText();
					setST(ST_任务);
					break;
				case 5:
					setST(ST_系统);
					systemIndex = 0;
					break;
				}
				break;
			}
			break;
		// Volume moves in steps of 20 so the bar count in drawSetup changes by one per press; the
		// right soft key returns to whichever state opened the screen.
		case ST_SETUP:
			switch (keyCode) {
			case KEY_LEFT:
			case KEY_4:
				SoundPlayerUtil.setVolume(SoundPlayerUtil.volume - 20);
				break;
			case KEY_RIGHT:
			case KEY_6:
				SoundPlayerUtil.setVolume(SoundPlayerUtil.volume + 20);
				break;
			case KEY_RS:
				setST(lastStatus);
				break;
			}
			break;
		case ST_PAUSE:
			switch (keyCode) {
			case KEY_RS:
				// Written directly rather than through setST, so the saved state resumes with its
				// own index and lastStatus intact.
				gameStatus = pauseSt;
				SoundPlayerUtil.playCurMusic();
				break;
			}
			break;
		case ST_READ:
			switch (keyCode) {
			case KEY_UP:
			case KEY_2:
				saveIndex = (saveIndex == 0 ? 3 : saveIndex - 1);
				break;
			case KEY_DOWN:
			case KEY_8:
				saveIndex = (saveIndex == 3 ? 0 : saveIndex + 1);
				break;
			case KEY_OK:
			case KEY_LS:
			case KEY_5:
				// Only a slot with a non-zero day byte can be loaded; loadRecord remembers it for
				// the loading phase.
				if(timeSave[saveIndex][1] != 0){
					loadRecord = saveIndex;
					isNewGame = true;
					GameEngine.isChangMap = true;
					setST(ST_LOAD);
				}
				break;
			case KEY_RS:
				setST(lastStatus);
				break;
			}
			break;
		case ST_WRITE:
			switch (keyCode) {
			case KEY_UP:
			case KEY_2:
				saveIndex = (saveIndex == 0 ? 3 : saveIndex - 1);
				break;
			case KEY_DOWN:
			case KEY_8:
				saveIndex = (saveIndex == 3 ? 0 : saveIndex + 1);
				break;
			case KEY_OK:
			case KEY_LS:
			case KEY_5:
				// The pop-up reports whether writeDB succeeded; the screen stays on the slot list.
				setInfo(writeDB(saveIndex) ? "保存成功" : "保存失败", 1);
				break;
			case KEY_RS:
				setST(ST_系统);
				break;
			}
			break;
		// Help and about pages clamp at both ends rather than wrapping; leaving resets index to
		// the first page.
		case ST_HELP:
		case ST_ABOUT:
			switch (keyCode) {
			case KEY_4:
			case KEY_LEFT:
				if (index > 0) {
					index--;
				}
				break;
			case KEY_6:
			case KEY_RIGHT:
				if (index < pages - 1) {
					index++;
				}
				break;
			case KEY_RS:
				index = 0;
				setST(lastStatus);
				break;
			}
			break;
		case ST_PLAY:
			engine.ctrl(keyCode);
			// The game's own handler gets the key first; the left soft key opens the mid menu only
			// while Script.isNormal is set.
			if (Script.isNormal) {
				switch (keyCode) {
				case KEY_LS:
					setST(ST_MIDMENU);
					midIndex = 0;
					break;
				}
			}
			break;
		case ST_CHOOSE:
			switch (keyCode) {
			case KEY_LS:
			case KEY_5:
			case KEY_OK:
				setST(ST_PLAY);
				break;
			case KEY_RS:
				// Cancelling is allowed only when the caller enabled it, and leaves choice at -1.
				if(canUseRS){
					setST(ST_PLAY);
					choice = -1;
				}
				break;
			case KEY_UP:
			case KEY_2:
				// The choice clamps at both ends of option instead of wrapping.
				choice = Math.max(choice - 1, 0);
				break;
			case KEY_DOWN:
			case KEY_8:
				choice = Math.min(choice+1, option.length-1);
				break;
			}
			break;
		case ST_PASS_GAME:
			setST(ST_MENU);
			Tools.removeAllImage();
			break;
		case ST_TALK:
			switch(keyCode){
			case KEY_OK:
			case KEY_5:
				talkkeyPressed = true;
				break;
			}
			break;
		case ST_ASK_SOUND:
			switch(keyCode){
			case KEY_LS:
			case KEY_OK:
			case KEY_5:
				setST(ST_LOADOPEN);
				break;
			case KEY_RS:
				// Refusing sound sets volume 0; both answers continue to the resource loading
				// screen.
				SoundPlayerUtil.setVolume(0);
				setST(ST_LOADOPEN);
				break;
			}
			break;
		case ST_属性:
			switch (keyCode) {
			case KEY_RS:
				setST(ST_MIDMENU);
				break;
			}
			break;
		case ST_装备:
			switch (keyCode) {
			case KEY_RS:
				setST(ST_MIDMENU);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_5:
				GameSprite role = GameEngine.sprite[0];
				// An empty slot opens the pack filtered to that slot's type; a filled slot is
				// taken off into the pack.
				if(role.equips[equipIndex] == -1){
					setST(ST_分类装备);
					packIndex = start = 0;
				}else{
					// The worn piece comes off only if the pack has room for it; resetProp then
					// recomputes the hero's stats without it.
					if(!GameEngine.packIsFull(GameEngine.PT_EQUIP, role.equips[equipIndex])){
						GameEngine.getItem(GameEngine.PT_EQUIP, role.equips[equipIndex], 1);
						role.equips[equipIndex] = -1;
						role.resetProp();
					}else{
						setInfo("背包已满", 1);
					}
				}
				break;
			case KEY_DOWN:
			case KEY_8:
				equipIndex = (equipIndex + 1)%3;
				break;
			case KEY_UP:
			case KEY_2:
				// Adding 3 before subtracting keeps the modulo non-negative, so moving up from
				// slot 0 lands on slot 2.
				equipIndex = (equipIndex + 3 - 1)%3;
				break;
			}
			break;
		case ST_查看:
			switch (keyCode) {
			case KEY_RS:
				setST(ST_背包选项);
				break;
			}
			break;
		// The pack has 40 slots (0 to 39) shown in rows of five, four rows at a time from row
		// start.
		case ST_分类装备:
			switch (keyCode) {
			case KEY_RS:
				setST(ST_装备);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_5:
				// Empty slots are ignored; items and equipment of another slot type are refused
				// with a pop-up.
				if(GameEngine.pack[packIndex][2] == 0)
					return;
				if(GameEngine.pack[packIndex][0] == GameEngine.PT_ITEM || GameEngine.equips[GameEngine.pack[packIndex][1]].type != equipIndex){
					setInfo("无法装备", 1);
					return;
				}
				// On success the screen returns to the equipment view; on a level shortfall equip
				// shows its own pop-up and the pack stays open.
				if(equip(GameEngine.sprite[0], equipIndex, GameEngine.pack[packIndex][1]))
					setST(ST_装备);
				break;
			case KEY_6:
			case KEY_RIGHT:
				// Keeping start at least packIndex / 5 - 3 holds the cursor row inside the four
				// visible rows, e.g. packIndex 22 is on row 4, so start becomes at least 1.
				packIndex =Math.min(39, packIndex+1);
				start = Math.max(start, packIndex/5-3);
				break;
			case KEY_4:
			case KEY_LEFT:
				packIndex =  Math.max(0, packIndex-1);
				// Moving back keeps start at most the cursor row, scrolling up when the cursor
				// passes the top visible row.
				start = Math.min(start, packIndex/5);
				break;
			case KEY_8:
			case KEY_DOWN:
				packIndex = packIndex+5 <=39? packIndex+5:packIndex;
				start = Math.max(start, packIndex/5-3);
				break;
			case KEY_2:
			case KEY_UP:
				packIndex = packIndex-5 >= 0? packIndex-5:packIndex;
				start = Math.min(start, packIndex/5);
				break;
			}
			break;
		case ST_背包:
			switch (keyCode) {
			case KEY_RS:
				setST(ST_MIDMENU);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_5:
				// The option menu opens only on a slot with a count above zero.
				if(GameEngine.pack[packIndex][2] > 0){
					setST(ST_背包选项);
					packIndex2 = 0;
				}
				break;
			case KEY_6:
			case KEY_RIGHT:
				packIndex =Math.min(39, packIndex+1);
				start = Math.max(start, packIndex/5-3);
				break;
			case KEY_4:
			case KEY_LEFT:
				packIndex =  Math.max(0, packIndex-1);
				start = Math.min(start, packIndex/5);
				break;
			case KEY_8:
			case KEY_DOWN:
				packIndex = packIndex+5 <=39? packIndex+5:packIndex;
				start = Math.max(start, packIndex/5-3);
				break;
			case KEY_2:
			case KEY_UP:
				packIndex = packIndex-5 >= 0? packIndex-5:packIndex;
				start = Math.min(start, packIndex/5);
				break;
			}
			break;
		case ST_技能:
			switch (keyCode) {
			case KEY_RS:
				setST(ST_MIDMENU);
				break;
			case KEY_8:
			case KEY_DOWN:
				skillIndex = (skillIndex+1)%2;
				break;
			case KEY_2:
			case KEY_UP:
				skillIndex = (skillIndex+2-1)%2;
				break;	
			}
			break;
		// The shop charges twice the item's price, the same figure drawSell shows.
		case ST_买卖:
			switch (keyCode) {
			case KEY_RS:
				setST(ST_PLAY);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_5:
				// The cursor can sit on any of the 10 cells, including ones past the end of the
				// shop list, where confirming does nothing.
				if(sellIndex >= sellItems.length)
					return;
				Item item = GameEngine.items[sellItems[sellIndex]]; 
				if(GameEngine.money < item.price*2){
					setInfo("金钱不足",1);
					return;
				}
				// Items with a limit of LIMIT_主动使用 or LIMIT_无法使用 go into the pack; LIMIT_立即使用
				// items are used at once; any other limit value matches no case, so nothing is
				// bought or charged.
				switch(item.limit){
				case Item.LIMIT_主动使用:
				case Item.LIMIT_无法使用:
					if(GameEngine.packIsFull(GameEngine.PT_ITEM, sellItems[sellIndex])){
						setInfo("背包已满", 1);
						return;
					}
					GameEngine.getItem(GameEngine.PT_ITEM, sellItems[sellIndex], 1);
					setInfo("得到" + item.name, 1);
					GameEngine.money -= item.price * 2;
					break;
				// An item that gives experience is refused once the hero is at GameSprite.levMax,
				// before any money is taken.
				case Item.LIMIT_立即使用:
					if(item.exp > 0 && GameEngine.sprite[0].level >= GameSprite.levMax){
						setInfo("等级已达上限", 1);
						return;
					}
					GameEngine.sprite[0].useItem(item);
					setInfo(item.dis, 1);
					GameEngine.money -= item.price * 2;
					break;
				}
				
				break;
			case KEY_2:
			case KEY_UP:
				sellIndex =  sellIndex-5 >= 0? sellIndex-5:sellIndex;
				break;
			case KEY_8:
			case KEY_DOWN:
				sellIndex =  sellIndex+5 <=9? sellIndex+5:sellIndex;
				break;
			case KEY_4:
			case KEY_LEFT:
				sellIndex =  Math.max(0, sellIndex-1);
				break;
			case KEY_6:
			case KEY_RIGHT:
				sellIndex =Math.min(9, sellIndex+1);
				break;
			}
			break;
		case ST_黑屏:
			switch (keyCode) {
			case KEY_LS:
				setST(ST_PLAY);
				break;
			}
			break;
		case ST_ASK:
			switch (keyCode) {
			case KEY_RS:
				setST(ST_系统);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_5:
				setST(ST_MENU);
				break;
			}
			break;
		// Four options cycling mod 4: 0 view, 1 equip, 2 refine, 3 sell.
		case ST_背包选项:
			switch (keyCode) {
			case KEY_RS:
				setST(ST_背包);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_5:
				switch(packIndex2){
				case 0:
					setST(ST_查看);
					break;
				case 1:
					// Equipment goes into the slot given by its own type; items are ignored here.
					if(GameEngine.pack[packIndex][0] == GameEngine.PT_EQUIP){
						if(equip(GameEngine.sprite[0], GameEngine.equips[GameEngine.pack[packIndex][1]].type, GameEngine.pack[packIndex][1]))
							setST(ST_背包);
					}	
					break;
				case 2:
					// Equipment ids come in runs of three refinement steps: id % 3 is the count
					// shown as "n/2", and a successful refine swaps in id + 1, so only counts 0
					// and 1 can be refined further, and TYPE_EXTRA pieces not at all.
					if(GameEngine.pack[packIndex][0] == GameEngine.PT_EQUIP){
						if(GameEngine.equips[GameEngine.pack[packIndex][1]].type != Equip.TYPE_EXTRA){
							if(GameEngine.pack[packIndex][1]%3 < 2){
								initRefine(GameEngine.pack[packIndex][1]);
							}
						}
					}
					break;
				// Selling is blocked on rank 27; otherwise one piece is sold at its listed price,
				// half of what the shop charges.
				case 3:
					if(GameEngine.gameRank == 27){
						setInfo("暂时无法卖出!", 1);
						return;
					}
					int price = 0;
					switch(GameEngine.pack[packIndex][0]){
					case GameEngine.PT_EQUIP:
						price = GameEngine.equips[GameEngine.pack[packIndex][1]].price;
						break;
					case GameEngine.PT_ITEM:
						price = GameEngine.items[GameEngine.pack[packIndex][1]].price;
						break;
					}
					GameEngine.money += price;
					GameEngine.dropItem(GameEngine.pack[packIndex][0], GameEngine.pack[packIndex][1], 1);
					setInfo("获得金钱" + price, 1);
					setST(ST_背包);
					break;
				}
				break;
			case KEY_8:
			case KEY_DOWN:
				packIndex2 = (packIndex2+1)%4;
				break;
			case KEY_2:
			case KEY_UP:
				packIndex2 = (packIndex2+4-1)%4;
				break;
			}
			break;
		// While the refine bar is running, every key is ignored.
		case ST_合成:
			if(refineStart)
				return;
			switch (keyCode) {
			case KEY_RS:
				setST(ST_背包选项);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_5:
				// Stones and money are checked here; the roll itself happens in drawRefine when
				// the bar fills.
				if(hasDiamond < refineNum){
					setInfo("女娲石不足！", 1);
					return;
				}
				if(GameEngine.money < refineMoney){
					setInfo("金钱不足！", 1);
					return;
				}
				refineStart = true;
				break;
			}
			break;
		case ST_任务:
			switch (keyCode) {
			case KEY_RS:
				setST(ST_MIDMENU);
				break;
			case KEY_4:
			case KEY_LEFT:
				if (index > 0) {
					index--;
				}
				break;
			case KEY_6:
			case KEY_RIGHT:
				if (index < taskpages - 1) {
					index++;
				}
				break;
			}
			break;
		// Rows act as 0 save, 1 load, 2 help, 3 sound, 4 back to main menu, 5 exit.
		case ST_系统:
			switch (keyCode) {
			case KEY_RS:
				setST(ST_MIDMENU);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_5:
				switch(systemIndex){
				case 0:
					setST(ST_WRITE);
					saveIndex = 0;
					break;
				case 1:
					setST(ST_READ);
					saveIndex = 0;
					break;
				case 2:
					setST(ST_HELP);
					break;
				case 3:
					setST(ST_SETUP);
					break;
				case 4:
					setST(ST_ASK);
					break;
				case 5:
					Tools.removeAllImage();
					setST(ST_CLOSE_0);
					break;
				case 6:
					GameMIDlet.instance.download();
					break;
				}
				break;
			case KEY_8:
			case KEY_DOWN:
				// Wraps with midMenu.length, the same six entries as systemMenu.
				systemIndex = (systemIndex == midMenu.length - 1 ? 0 : systemIndex + 1);
				break;
			case KEY_2:
			case KEY_UP:
				systemIndex = (systemIndex == 0 ? midMenu.length - 1 : systemIndex - 1);
				break;
			}
			break;
		// The cursor toggles between 0 (load a save) and 1 (main menu); images are released before
		// either.
		case ST_DEADMENU:
			switch(keyCode){
			case KEY_8:
			case KEY_DOWN:
				if(index<1){
					index++;
				}else{
					index = 0;
				}
				break;
			case KEY_2:
			case KEY_UP:
				if(index>0){
					index--;
				}else{
					index =1;
				}
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_5:
				Tools.removeAllImage();
				switch (index){
				case 0:
					setST(ST_READ);
					break;
				case 1:
					setST(ST_MENU);
					break;
				}
				index = 0;
				break;
			}
			break;
		// The right soft key goes one step deeper towards quitting; OK returns to the state before
		// the exit prompt.
		case ST_CLOSE_0:
			switch(keyCode){
			case KEY_RS:
				setST(ST_CLOSE_1);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_5:
				setST(lastStatus);
				break;
			}
			break;
		// Either key quits; OK starts the download first.
		case ST_CLOSE_1:
			switch(keyCode){
			case KEY_RS:
				GameMIDlet.quitApp();
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_5:
				GameMIDlet.instance.download();
				GameMIDlet.quitApp();
				break;
			}
			break;
		case ST_CLOSE_2:
			switch(keyCode){
			case KEY_RS:
				setST(ST_MENU);
				break;
			case KEY_LS:
			case KEY_OK:
			case KEY_5:
				GameMIDlet.instance.download();
				break;
			}
			break;
		// Each page change or exit releases preview images 214 to 217 through Tools.removeImage.
		case ST_MOREGAME:
			switch(keyCode){
			case KEY_RS:
				Tools.removeImage(214);
				Tools.removeImage(215);
				Tools.removeImage(216);
				Tools.removeImage(217);
				setST(ST_MENU);
				break;
			case KEY_LEFT:
			case KEY_4:
				if(index > 0){
					index--;
				}
				Tools.removeImage(214);
				Tools.removeImage(215);
				Tools.removeImage(216);
				Tools.removeImage(217);
				break;
			case KEY_RIGHT:
			case KEY_6:
				if(index < gamename.length-1){
					index++;
				}
				Tools.removeImage(214);
				Tools.removeImage(215);
				Tools.removeImage(216);
				Tools.removeImage(217);
				break;
			case KEY_LS:
				GameMIDlet.instance.download(index);
				break;
			}
			break;
		case ST_BUY:
			switch(keyCode){
			case KEY_RS:
				setST(ST_PLAY);
				break;
			case KEY_LS:
			case KEY_5:
			case KEY_OK:
				// An entry acts only when MyMessage.canSendAgian allows that product; entries
				// already owned do nothing.
				if(MyMessage.canSendAgian(MyMessage.PPid[buyMotion[index]])){
					switch(index){
					// Entry 1 is offered only below level 40, entries 4 and 5 only with room in
					// the pack for equipment 0.
					case 1:
						if(GameEngine.sprite[0].level < 40){
							msg.toSendState(buyMotion[index]);
						}else{
							setInfo("等级已达上限！", 1);
						}
						break;
					case 4:
					case 5:
						if(!GameEngine.packIsFull(GameEngine.PT_EQUIP, 0)){
							msg.toSendState(buyMotion[index]);
						}else{
							setInfo("背包已满！", 1);
						}
						break;
					default:
						msg.toSendState(buyMotion[index]);
						break;
					}
				}
				break;
			case KEY_8:
			case KEY_DOWN:
				index = index==buyMotion.length-1?0:index+1;
				break;
			case KEY_2:
			case KEY_UP:
				index = index==0?buyMotion.length-1:index-1;
				break;
			}
			break;
		// All keys go to the purchase screen of msg.
		case ST_PAY:
			msg.ctrlPP(keyCode);
			break;
		}

	}

	/**
	 * Any release clears confirmKey, not just OK or 5; the engine sees releases only in ST_PLAY.
	 */
	public void keyReleased(int keyCode) {
		confirmKey = false;
		release(keyCode);
		if (gameStatus == ST_PLAY)
			engine.ctrlReleased(keyCode);
	}

	/**
	 * Lower layers are drawn first, so higher layers end up on top.
	 */
	private void drawAll(Graphics g) {
		sort();
		for (int i = 0; i < Tools.max_obj; i++) {
			Tools.drawMe(g, Tools.drawObj[i]);
		}
		// Resetting the count empties the queue so each frame starts from scratch.
		Tools.max_obj = 0;
	}

	/**
	 * Insertion sort of the queued object ids by Tools.drawLevel; it is stable, so equal layers
	 * keep their queue order and a later-queued object draws over an earlier one. Levels 5, 2, 5,
	 * 1 come out as 1, 2, 5, 5 with the two 5s in their original order.
	 */
	private void sort() {
		int cout = 0;
		for (int i = 1; i < Tools.max_obj; i++) {
			if (Tools.drawLevel[Tools.drawObj[i]] < Tools.drawLevel[Tools.drawObj[i - 1]]) {
				int temp = Tools.drawObj[i];
				int j = i - 1;
				// The shift runs at least once because the check above already found this object
				// lower than its predecessor.
				do {
					Tools.drawObj[j + 1] = Tools.drawObj[j];
				} while (--j >= 0
						&& Tools.drawLevel[temp] < (Tools.drawLevel[Tools.drawObj[j]]));
				Tools.drawObj[j + 1] = temp;
			}
		}
	}
	
	public void showNotify() {
		// Key bits are cleared because releases that happen while the canvas is hidden are not
		// delivered.
		keys = 0;
		SoundPlayerUtil.pauseCurMusic();
		repaint();
	}

	public void hideNotify() {
		keys = 0;
		// Hiding pauses the game unless it is already paused or on the purchase screen; pauseSt
		// keeps the state for resuming.
		if (gameStatus != ST_PAUSE && gameStatus != ST_PAY) {
			SoundPlayerUtil.pauseCurMusic();
			pauseSt = gameStatus;
			gameStatus = ST_PAUSE;
		}
		repaint();
	}

	/**
	 * Bitmask of held keys, one bit per key from getKeyIndex.
	 */
	static int keys;

	/**
	 * Each known key gets its own power of two; '*', '#' and any other code return 0, so press,
	 * release and isPressed ignore them.
	 */
	public static int getKeyIndex(int key) {
		switch (key) {
		case KEY_UP:
			return 1;
		case KEY_DOWN:
			return 2;
		case KEY_LEFT:
			return 4;
		case KEY_RIGHT:
			return 8;
		case KEY_OK:
			return 64;
		case KEY_LS:
			return 16;
		case KEY_RS:
			return 32;
		case KEY_0:
			return 128;
		case KEY_1:
			return 256;
		case KEY_2:
			return 512;
		case KEY_3:
			return 1024;
		case KEY_4:
			return 2048;
		case KEY_5:
			return 4096;
		case KEY_6:
			return 8192;
		case KEY_7:
			return 16384;
		case KEY_8:
			return 32768;
		case KEY_9:
			return 65536;
		}
		return 0;
	}

	public static boolean isPressed(int key) {
		return (keys & getKeyIndex(key)) != 0;
	}

	public static void press(int key) {
		keys |= getKeyIndex(key);
	}

	public static void release(int key) {
		keys &= ~getKeyIndex(key);
	}

	/**
	 * Drawn at absolute coordinates with no camera offset.
	 */
	private void drawAskSound() {
		drawCleanScreen(0);
		Tools.addObject(191, 64+43, 128+105, 20, (byte)0, 10);
		Tools.addObject((byte)4, "开启声音？", SCREEN_WIDTH/2, 269, 17, 0xffffff, 10);
		Tools.addObject((byte)4, "是", 10, 314, 36, 0xffffff, 10);
		Tools.addObject((byte)4, "否", 230, 314, 40, 0xffffff, 10);
	}

	/**
	 * Used as both line height and the horizontal step between dialogue characters.
	 */
	public static int strHeight = 18;
	public static int strWidth = FONT_SMALL.stringWidth("字");

	/**
	 * State of the choice box: choice is the highlighted row, or -1 after a cancel; a title of
	 * "null" hides the prompt bar.
	 */
	static int choice;
	static String title;
	static String[] option;
	static boolean canUseRS;
	public static final int chooseMax = 7;

	static void toChooseStatus(String _title, String[] _options,boolean _canUseRS) {
	}

	public void drawShowChoose(int x, int y) {
		// The box fits seven characters plus 30 pixels of padding and 25 pixels per option,
		// centred on screen; with 3 options h is 105 and the box starts 160 - 52 = 108 below y.
		int w = 7 * strWidth + 30;
		int h = option.length * 25 + 30;
		int startX = x + SCREEN_WIDTH / 2 - w / 2;
		int startY = y + SCREEN_HEIGHT / 2 - h / 2;
		drawFrame(startX, startY, w, h,5000);
		drawRect(startX + 15, startY + 15 + 25 * choice, w - 30, 25, null,false,5000);
		for (int i = 0; i < option.length; i++) {
			Tools.addObject((byte)4, option[i], x
					+ SCREEN_WIDTH / 2, startY + i * 25 + 15 + 12, 17,
					i == choice ? 0xffffff : 0,5000);
		}
		if(!title.equals("null")){
			drawRect(x, y + SCREEN_HEIGHT-54, SCREEN_WIDTH, 54, null,false,5000);
			drawString(title, x + 12, y + SCREEN_HEIGHT - 45+(25-strHeight)/2-3, 0xffffff,5000,9,20);
		}
		
	}

	/**
	 * One handle shared by all persistence methods, opened and closed around each operation.
	 * initDB creates records 1 to 4 for the save slots and record 5 for the purchase data;
	 * RecordStore ids start at 1, which is why slot n is record n + 1.
	 */
	static RecordStore db;
	
	/**
	 * Errors on close are printed and swallowed.
	 */
	private static void closeDB(){
		try{
			db.closeRecordStore();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static void openDB(){
		try{
			// The second argument creates the store when it does not exist yet.
			db = RecordStore.openRecordStore("XY2",true);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Overwrites record 5 with the purchase data.
	 */
	public static void writeSmsDB(){
		openDB();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			dos.write(MyMessage.PPData);
			byte[] data = baos.toByteArray();
			db.setRecord(5, data, 0, data.length);
			baos.close();
			dos.close();

		} catch (InvalidRecordIDException ex) {
			try {
				// When record 5 does not exist, addRecord appends instead; it gets the next free
				// id, which is 5 only if records 1 to 4 exist.
				db.addRecord(MyMessage.PPData, 0, MyMessage.PPData.length);
			} catch (RecordStoreException ex1) {
				System.out.println("writeSmsDB addRecord error!");
			}
		} catch (Exception ex) {
			
		} finally {
			closeDB();
		}
	}
	
	/**
	 * Fills MyMessage.PPData in place from record 5; if the record is missing, the current data is
	 * written as a new record.
	 */
	public void readSmsDB(){
		openDB();
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(db.getRecord(5)));
			dis.read(MyMessage.PPData);
			dis.close();

		} catch (InvalidRecordIDException ex) {
			try {
				db.addRecord(MyMessage.PPData, 0, MyMessage.PPData.length);
			} catch (RecordStoreException ex1) {
				System.out.println("readSmsDB addRecord error!");
			}
		} catch (Exception ex) {
			
		} finally {
			closeDB();
		}
		
	}
	
	/**
	 * Both flags are true when MyMessage.canSendAgian returns false for their product; hasGodHelp
	 * makes refining succeed at rate 100 in initRefine.
	 */
	public void initSmsDat(){
		hasGodHelp = !MyMessage.canSendAgian(80);
		twiceExp = !MyMessage.canSendAgian(0);
	}

	/**
	 * Per slot: month, day, hour, minute and hero level, the same five bytes that start each save
	 * record; a day of 0 marks an empty slot.
	 */
	static byte[][] timeSave = new byte[4][5];

	Calendar cal;
	/**
	 * The record layout written here must be read back in exactly this order by readDB: header,
	 * engine position fields, map flag, tasks, script variables, money, pack, hero stats,
	 * equipment, skills.
	 */
	public boolean writeDB(int recordId) {
		openDB();
		cal = Calendar.getInstance();
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			timeSave[recordId][0] = (byte) (cal.get(Calendar.MONTH) + 1);
			timeSave[recordId][1] = (byte) cal.get(Calendar.DAY_OF_MONTH);
			timeSave[recordId][2] = (byte) cal.get(Calendar.HOUR_OF_DAY);
			timeSave[recordId][3] = (byte) cal.get(Calendar.MINUTE);
			timeSave[recordId][4] = (byte)GameEngine.sprite[0].level;
			dos.write(timeSave[recordId]);

			// Position, direction and visibility come from the currently controlled sprite, while
			// the stats further down come from sprite 0.
			dos.writeInt(GameEngine.taskRate);
			dos.writeInt(GameEngine.gameRank);
			dos.writeInt(GameEngine.spriteIndex);
			dos.writeInt(GameEngine.sprite[GameEngine.spriteIndex].x);
			dos.writeInt(GameEngine.sprite[GameEngine.spriteIndex].y);
			dos.writeInt(GameEngine.sprite[GameEngine.spriteIndex].dir);
			dos.writeBoolean(GameEngine.sprite[GameEngine.spriteIndex].visible);

			dos.writeInt(GameMap.flagMap);
			dos.writeInt(GameMap.flagX);
			dos.writeInt(GameMap.flagY);
			
			// The task list is length-prefixed with an int, each entry a short.
			int[] task = GameEngine.getTaskTxt();
			if(task != null){
				dos.writeInt(task.length);
				for(int i = 0;i < task.length;i++)
					dos.writeShort(task[i]);
			}else{
				dos.writeInt(0);
			}
			
			// Script variables and the pack have no length prefix, so their array sizes must match
			// between saving and loading.
			for (int i = 0; i < Script.scriptVar.length; i++)
				dos.writeShort(Script.scriptVar[i]);
			dos.writeInt(GameEngine.money);
			for (int i = 0; i < GameEngine.pack.length; i++) {
				for (int j = 0; j < GameEngine.pack[i].length; j++)
					dos.writeShort(GameEngine.pack[i][j]);
			}

			GameSprite role = GameEngine.sprite[0];
			dos.writeInt(role.level);
			dos.writeInt(role.hp_max);
			dos.writeInt(role.mp_max);
			dos.writeInt(role.hp); 
			dos.writeInt(role.mp);
			dos.writeInt(role.attack);
			dos.writeInt(role.defend);
			dos.writeInt(role.flash);
			dos.writeInt(role.exp);
			dos.writeInt(role.exp_max);
			
			for (int j = 0; j < role.equips.length; j++)
				dos.writeByte(role.equips[j]);

			// Skills carry a one-byte count; 0 stands for no skills and is read back as null.
			if (role.skills != null) {
				int len = role.skills.length;
				dos.writeByte(len);
				dos.write(role.skills);
			} else {
				dos.writeByte(0);
			}

			byte[] data = baos.toByteArray();
			try {
				// Slot n is record n + 1, the numbering initDB sets up.
				db.setRecord(recordId + 1, data, 0, data.length);
			} catch (Exception ex) {
				// After a failed write the slot header is re-read so timeSave shows what the
				// record still holds instead of the time just set.
				closeDB();
				readDB(recordId, true);
				return false;
			}
			closeDB();
			baos.close();
			dos.close();

		} catch (Exception e) {
			closeDB();
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Reads the slot header into timeSave first; with isLoad true it stops there, which is how the
	 * four headers are loaded at startup for the save screens. A full read restores the engine's
	 * staging fields rather than the sprites themselves.
	 */
	public boolean readDB(int recordId,boolean isLoad) {
		openDB();
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(
					db.getRecord(recordId + 1));
			DataInputStream dis = new DataInputStream(bais);
			dis.read(timeSave[recordId]);
			// Day 0 means the slot was never written, so there is nothing to load.
			if (timeSave[recordId][1] == 0) {
				bais.close();
				dis.close();
				db.closeRecordStore();
				return false;
			}
			if (isLoad) {
				bais.close();
				dis.close();
				db.closeRecordStore();
				return true;
			}
			if (timeSave[recordId][1] == 0) {
				bais.close();
				dis.close();
				db.closeRecordStore();
				return false;
				
			}

			GameEngine.taskRate = dis.readInt();
			// The loaded rank is also set as the next rank.
			GameEngine.nextRank = GameEngine.gameRank = dis.readInt();
			GameEngine.spriteIndex = (byte) dis.readInt();
			GameEngine.playX = dis.readInt();
			GameEngine.playY = dis.readInt();
			GameEngine.playDir = dis.readInt();
			GameEngine.isVisible = dis.readBoolean();

			GameMap.flagMap = dis.readInt();
			GameMap.flagX = dis.readInt();
			GameMap.flagY = dis.readInt();
			
			GameEngine.taskLog.removeAllElements();
			// Task ids come back as decimal strings in taskLog.
			int len = dis.readInt();
			if(len > 0){
				for(int i = 0; i < len;i++)
					GameEngine.taskLog.addElement(""+dis.readShort());
			}
			
			for (int i = 0; i < Script.scriptVar.length; i++) {
				Script.scriptVar[i] = dis.readShort();
			}
			GameEngine.money = dis.readInt();
			
			// packIndex is rebuilt as the number of slots whose count is above zero.
			GameEngine.packIndex = 0;
			for (int i = 0; i < GameEngine.pack.length; i++) {
				for (int j = 0; j < GameEngine.pack[i].length; j++)
					GameEngine.pack[i][j] = dis.readShort();
				if(GameEngine.pack[i][2] > 0)
					GameEngine.packIndex++;
			}

			GameEngine.level = dis.readInt();
			GameEngine.hp_max = dis.readInt();
			GameEngine.mp_max = dis.readInt();
			GameEngine.hp = dis.readInt();
			GameEngine.mp = dis.readInt();
			GameEngine.attack = dis.readInt();
			GameEngine.defend = dis.readInt();
			GameEngine.flash = dis.readInt();
			GameEngine.exp = dis.readInt();
			GameEngine.exp_max = dis.readInt();
			for (int j = 0; j < GameEngine.roleEquips.length; j++)
				GameEngine.roleEquips[j] = dis.readByte();

			// A count of 0 restores no skill array, mirroring writeDB.
			len = dis.readByte();
			if (len == 0) {
				GameEngine.roleSkill = null;
			} else {
				GameEngine.roleSkill = new byte[len];
				dis.read(GameEngine.roleSkill);
			}
			dis.close();
			bais.close();
			closeDB();
			return true;
		} catch (Exception e) {
			closeDB();
			System.out.println("READ ERROR!");
			return false;
		}
	}

	/**
	 * A store that already holds any record is left alone; otherwise the four empty slot headers
	 * are added first, then the purchase record as id 5.
	 */
	public void initDB() {
		openDB();
		try {
			if (db.getNumRecords() >= 1) {
				closeDB();
				return;
			}
			byte[] data = new byte[] { 0, 0, 0, 0, 0 };
			db.addRecord(data, 0, data.length);
			db.addRecord(data, 0, data.length);
			db.addRecord(data, 0, data.length);
			db.addRecord(data, 0, data.length);
			db.addRecord(MyMessage.PPData, 0, MyMessage.PPData.length);
			
			db.closeRecordStore();
			return;
		} catch (Exception ex) {
			closeDB();
			return;
		}
	}

	/**
	 * Script event waiting for the current pop-up to be closed, with the command to finish it.
	 */
	static Event event;
	static String command;

	/**
	 * Any earlier pending event is completed before the new one is stored.
	 */
	public static void sender(Event e, String cmd) {
		finish();
		event = e;
		command = cmd;
	}

	/**
	 * setEnd runs once per stored event; the fields are cleared afterwards, so further calls do
	 * nothing.
	 */
	public static void finish() {
		if (event == null)
			return;
		event.setEnd(command);
		event = null;
		command = null;
	}

	public void drawProp(int x, int y,int lev) {
		GameSprite role = GameEngine.sprite[0];
		drawMenuBg(x, y,lev);
		drawTitle(x + 88-30, y+9, 0, lev);
		
		//role image
		Tools.addObject(47,x+17, y+36, 0, 0, 40, 44, 20,(byte)0,lev);
		
		Tools.addObject(114, x+17, y+87, 0, 52, 32, 13, 20,(byte)0,lev);
		drawNumber((short) 115,
				role.level, x + 17+34, y+87+2, 1, lev, true);

		// Shown as four labelled rows 17 pixels apart, each number in a small box.
		int[] prop = {role.allAtt,role.allDef,role.allFlash,role.allCollect};
		for (int i = 0; i < prop.length; i++) {
			Tools.addObject(114, x+17+53,y+36+17*i, 0, 13*i, 32, 13, 20,(byte)0,lev);
			drawRect(x+17+91, y+35+17*i, 50, 14,null,false,lev);
			drawNumber((short) 115,
					prop[i],
					x+17+104, y+37+17*i, 1, lev, true);
			
		}
		
		drawRect(x+11,y+121,154,65,null,false,lev);
		for(int i = 0;i<3;i++){
			Tools.addObject(42, x+17+1, y+126+20*i, 0, 11*i, 33, 11, 20, (byte)0, lev);
			Tools.addObject(43, x+17+35, y+125+20*i,0,0, 110, 12, 20, (byte)0, lev);
		}
		
		// Bar widths scale to 102 pixels, e.g. hp 30 of allHp 120 gives 102 * 30 / 120 = 25.
		Tools.addObject(43, x+17+35+4, y+125+2, 4, 13, 102*role.hp/role.allHp, 8, 20, (byte)0, lev);
		Tools.addObject(43, x+17+35+4, y+125+2+20, 4, 22, 102*role.mp/role.mp_max, 8, 20, (byte)0, lev);
		Tools.addObject(43, x+17+35+4, y+125+2+40, 4, 31, 102*role.exp/role.exp_max, 8, 20, (byte)0, lev);
		
		draw2Num((short) 44,role.hp,role.allHp, x+155, y+87+33, lev,1);
		draw2Num((short) 44,role.mp,role.mp_max, x+155, y+87+33+20, lev,1);
		draw2Num((short) 44,role.exp,role.exp_max, x+155, y+87+33+40, lev,1);
		
		drawYesNo("", "返回",lev);
	}
	
	/**
	 * The digit image holds ten digits and a slash in 11 equal cells; anchor 1 ends the text at x,
	 * anchor 0 centres the slash on x, anchor -1 starts it at x.
	 */
	public static void draw2Num(short img,int num1,int num2,int x,int y,int lev,int anchor){
		int offX;
		int numWidth = Tools.getImage(img).getWidth()/11;
		int numHeight = Tools.getImage(img).getHeight();
		
		switch(anchor){
		// num2 is drawn right to left from x, then the slash, then num1 to its left, so the whole
		// "a/b" ends at x.
		case 1:
			offX = drawNumber(img, num2, x, y, 1, lev, false);
			Tools.addObject(img, x-offX, y, numWidth * 10, 0, numWidth, numHeight, 24,(byte)0, lev);
			drawNumber(img, num1,
							x-offX-numWidth, y, 1, lev, false);
			break;
		case 0:
			drawNumber(img, num1,
					x-numWidth/2-1, y, 1, lev, false);
			Tools.addObject(img, x-numWidth/2, y, numWidth * 10, 0, numWidth, numHeight, 20,(byte)0, lev);
			drawNumber(img, num2,
							x+numWidth-numWidth/2+1, y, 1, lev, true);
			break;
		// With 8-pixel cells and spacing 1, drawing 3 of 12 puts "3" at x, the slash at x + 9 and
		// "12" from x + 17.
		case -1:
			offX = drawNumber(img, num1, x, y, 1, lev, true);
			Tools.addObject(img, x+offX, y, numWidth * 10, 0, numWidth, numHeight, 20,(byte)0, lev);
			drawNumber(img, num2,
							x+offX+numWidth, y, 1, lev, true);
			break;
		}
	}

	public static void drawItemName(int type,int id,int x,int y,int lev,int anchor){
		switch (type) {
		case -1:
			Tools.addObject((byte)4, "空", x, y, anchor, 0,lev);
			break;
		case GameEngine.PT_EQUIP:
			// Equipment names are coloured by refinement count id % 3; ids of 60 and up use the
			// last colour.
			Tools.addObject((byte)4,
					GameEngine.equips[id].name, x, y, anchor, equipCol[(id < 60 ?id % 3:2)],lev);
			break;
		case GameEngine.PT_ITEM:
			Tools.addObject((byte)4,
				 GameEngine.items[id].name, x, y, anchor, 0,lev);
			break;
		}
	}
	
	static int[] equipCol = {0,0x00FF00,0x8100D3};
	
	/**
	 * Selected equipment slot 0 to 2; ST_分类装备 also uses it as the equipment type to filter the
	 * pack by.
	 */
	int equipIndex;
	public static final byte infoOffY = 24;

	public void drawEquip(int x,int y,int lev) {
		GameSprite role = GameEngine.sprite[0];
		drawMenuBg(x, y,lev);
		drawTitle(x + 88-30, y+9, 2, lev);
		//role image
		Tools.addObject(47,x+13+4, y+36, 0, 0, 40, 44, 20,(byte)0,lev);
		
		int fx = x+72+8;
		int fy = y+36;
		int fw = 90;
		int fh = 135;
		drawRect_2(fx, fy, fw, fh,lev);
		// -1 selects the "空" name for an empty slot.
		int lim = role.equips[equipIndex] == -1?-1:0;
		drawItemName(lim, role.equips[equipIndex], fx+fw/2, fy+10+12, lev, 17);
		drawEquipInfo(fx+8, fy+35, lev, role.equips[equipIndex]);
		int adx = 7;
		int ady = 90;
		// Slot rows are 26 pixels apart from y + 90, each with a label cut from 13-pixel rows of
		// image 25.
		for(int i = 0;i<role.equips.length;i++){
			final boolean curselect = i == equipIndex; 
			drawMenu装备选择框(x+adx, y+ady+i*26, curselect,lev);
			if(role.equips[i]!=-1)
				drawItemIcon(x+adx+1, y+ady+i*26+1 ,GameEngine.PT_EQUIP, role.equips[i],0,lev);
			Tools.addObject(25, x+adx+34, y+ady+i*26+4, 0, i*13, 25, 13, 20,(byte)0,lev);
		}
		
		drawYesNo(role.equips[equipIndex] == -1?"装备":"卸下", "返回",lev);
	}

	/**
	 * Lists only non-zero stats, 20 pixels apart, each with a label row of image 23 in the order
	 * attack, defence, HP, MP, flash; equipment of type 2 has no refinement row.
	 */
	public void drawEquipInfo(int x,int y,int lev,int id){
		if(id == -1)
			return;
		int offY = 0;
		Equip equip = GameEngine.equips[id];
		int[] motion = {equip.att,equip.def,equip.HP,equip.addMP,equip.flash};
		for(int i = 0;i<motion.length;i++){
			if(motion[i] != 0){
				Tools.addObject(23,x, y+offY, 0, i*13, 29,13,20,(byte)0, lev);
				drawNumber((short) 110, motion[i],
						x+30, y+offY+1, 0, lev, true);
				offY+=20;
			}
		}
		if(equip.type != 2){
			Tools.addObject(23,x, y+offY, 0, 65, 29, 13, 20,(byte)0,lev);
			draw2Num((short) 110, 
					id%3, 2, x+30, y+offY+1, lev,-1);
		}
	}
	
	/**
	 * The highlight outline spans both the 22-pixel icon box and the 47-pixel label box beside it.
	 */
	public void drawMenu装备选择框(int x,int y,boolean isChoose,int layer){
		if(isChoose) {
			Tools.addObject((byte)1, x-2, y-2, 73, 25, false, 20, 0, layer);
			Tools.addObject((byte)0, x-1, y-1, 71, 23, 4, 4, false, 20, 0x57F9FF, layer);
			
		}
		Tools.addObject((byte)0, x, y, 22, 22, 4, 4, true, 20, 0xA51A24, layer);
		Tools.addObject((byte)0, x+1, y+1, 20, 20, 4, 4, true, 20, 0xFF8000, layer);
		Tools.addObject((byte)0, x+23, y, 47, 22, 4, 4, true, 20, 0xA51A24, layer);
		Tools.addObject((byte)0, x+1+23, y+1, 45, 20, 4, 4, true, 20, 0xFF8000, layer);
	}
	
	public static void drawItemIcon(int x,int y,int type,int id,int num,int lev){
		int icon;
		switch(type){
		case GameEngine.PT_EQUIP:
			icon = GameEngine.equips[id].icon;
			// Equipment icons sit ten per row in 20-pixel cells, so icon 23 is at x 60, y 40; item
			// icons are a single row.
			Tools.addObject(26, x , y , 20 * (icon%10), 20 * (icon/10), 20, 20, 20,(byte)0,lev);
			break;
		case GameEngine.PT_ITEM:
			icon = GameEngine.items[id].icon;
			Tools.addObject(49, x , y , 20*icon, 0, 20, 20, 20,(byte)0,lev);
			break;
		}
		// A count is overlaid only when num is above zero; equipment views pass 0.
		if(num > 0){
			drawNumber((short) 50, num,
					x+2, y+2, 0, lev, true);
		}
		
	}
	
	/**
	 * First visible pack row, shared by both pack screens and the navigation in keyPressed.
	 */
	static int start = 0;
	static int end = 0;
	int packIndex;
	int packIndex2;
	int skillIndex;
	/**
	 * Shows 20 of the 40 slots from row start: slot i sits in column i % 5 and row i / 5 - start,
	 * e.g. with start 2 slot 17 is in column 2, row 1. equipType -1 means no filter.
	 */
	public void drawPack(int x,int y,int lev,int equipType){
		drawMenuBg(x, y,lev);
		drawTitle(x + 88-30, y+9, 1, lev);
		int startX = x+30;
		int startY = y+50;
		
		// With a filter, items and equipment of another type get the shade image 19.
		for(int i = start*5;i<start*5+20;i++){
			drawRect(startX+i%5*24, startY+(i-start*5)/5*24, 22, 22, null, packIndex == i,lev);
			if(GameEngine.pack[i][2] > 0){
				drawItemIcon(startX+i%5*24+1, startY+(i-start*5)/5*24+1, GameEngine.pack[i][0],
						 GameEngine.pack[i][1], GameEngine.pack[i][2],lev);
				// 不符合当前装备位的物品加阴影
				if(equipType != -1 && (GameEngine.pack[i][0] == GameEngine.PT_ITEM || GameEngine.equips[GameEngine.pack[i][1]].type != equipType)){
					Tools.addObject(19,startX+i%5*24+1, startY+(i-start*5)/5*24+1, 20, (byte)0, lev);
				}
			}
		}
		// The scroll thumb follows the cursor row out of the 8 pack rows.
		drawScrollBar(x + 154, y + 50, 24*4-2, packIndex / 5, 8,lev);
		
		Tools.addObject(58,x+20, y+184,20, (byte)0, lev);
		drawNumber((short) 110, GameEngine.money,
				x+20+15, y+184+1, 1, lev, true);
		drawRect(x+88-45, y+155, 90, 25, null,false,lev);
		// An empty slot shows "空" through type -1 regardless of the stale id it holds.
		short type = GameEngine.pack[packIndex][2]==0?-1:GameEngine.pack[packIndex][0];
		drawItemName(type, GameEngine.pack[packIndex][1], x+88, y+155+12, lev, 17);
				
		drawYesNo("确定", "返回",lev);
	}

	/**
	 * Draws the pack first, then the option box over it.
	 */
	public void drawPack2(int x,int y,int lev){
		drawPack(x, y, lev, -1);
		
		int w = 80;
		int h = 120;
		int startX = x + 88 - w / 2;
		int startY = y + 102-h/2;
		drawFrame(startX, startY, w, h,lev);
		for(int i = 0;i < 4;i++){
			drawRect(startX + w / 2-20, startY+11+26*i, 40, 20, null, i == packIndex2, lev);
			int colType = 0;
			switch(i){
			case 1:
				colType = GameEngine.pack[packIndex][0] == GameEngine.PT_ITEM?1:0;
				break;
			case 2:
				 // colType 1 picks the greyed label in the same cases keyPressed refuses: equip
				 // and refine for items, refine for TYPE_EXTRA or fully refined equipment.
				 colType = (GameEngine.pack[packIndex][0] == GameEngine.PT_ITEM || GameEngine.equips[GameEngine.pack[packIndex][1]].type == Equip.TYPE_EXTRA || GameEngine.pack[packIndex][1]%3 == 2 ) ? 1:0;
				break;
			}
			Tools.addObject(24, startX + w / 2-12, startY+11+26*i+5, 23*colType, 11*i, 23, 11, 20,(byte)0,lev);
		}
	}
	
	/**
	 * One description per skill; its length sets how many skill rows drawSkill shows.
	 */
	String[] skillDis = {
			"唐僧说天气，说你想说，想说就说。。。",
			"召唤疯狂的沙僧使用无敌旋风，杀杀杀！"
	};

	/**
	 * Skills 0 and 1 with their icons (24-pixel cells of image 189); the one under skillIndex
	 * shows its description and whether the hero has learnt it.
	 */
	public void drawSkill(int x, int y, int lev) {
		drawMenuBg(x, y, lev);
		drawTitle(x + 88 - 30, y + 9, 4, lev);
		int startX = x + 30;
		int startY = y + 40;
		for (int i = 0; i < skillDis.length; i++) {
			drawRect(startX, startY + i * 30, 26, 26, null, skillIndex == i, lev);
			Tools.addObject(189, startX + 1, startY + i * 30 + 1, 0, i * 24, 24, 24, 20, (byte)0, lev);
		}
		// The skill counts as learnt when any entry of the hero's skills equals the cursor; a null
		// array means none.
		boolean learnt = false;
		byte[] skills = GameEngine.sprite[0].skills;
		for (int i = 0; skills != null && i < skills.length; i++)
			learnt |= skills[i] == skillIndex;
		drawRect_2(startX - 4, startY + 65, 126, 105, lev);
		// The description wraps every 6 characters.
		drawString(skillDis[skillIndex], startX + 7, startY + 71, 0, lev, 6, 20);
		Tools.addObject((byte)4, learnt ? "已习得" : "未习得", startX + 7, startY + 146, 20, 0xA70009, lev);
		drawYesNo("", "返回", lev);
	}
	
	public void drawItemDis(int x,int y,int lev){
		drawMenuBg(x, y,lev);
		int startX = x+15;
		int startY = y+40;
		switch(GameEngine.pack[packIndex][0]){
		case GameEngine.PT_EQUIP:
			drawEquipString(startX, startY, lev, GameEngine.pack[packIndex][1]);
			break;
		case GameEngine.PT_ITEM:
			drawString(GameEngine.items[GameEngine.pack[packIndex][1]].dis, startX, startY, 0, lev, 8, 20);
			break;
		}
		drawItemName(GameEngine.pack[packIndex][0], GameEngine.pack[packIndex][1], x+88, y+20, lev, 17);
		
		drawYesNo("", "返回",lev);
	}
	
	/**
	 * Each stat the piece has is compared with the piece worn in the slot of the same type, or
	 * with nothing when that slot is empty; a stat only the worn piece has is not listed.
	 */
	public void drawEquipString(int x,int y,int lev,int id){
		if(id == -1)
			return;
		int offY = 0;
		Equip equip = GameEngine.equips[id];
		int[] motion = {equip.att,equip.def,equip.HP,equip.flash,equip.addMP};
		int[] comResult = new int[motion.length];
		if(GameEngine.sprite[0].equips[equip.type] != -1){
			Equip roleEquip = GameEngine.equips[GameEngine.sprite[0].equips[equip.type]];
			int[] tempMotion = {roleEquip.att,roleEquip.def,roleEquip.HP,roleEquip.flash,roleEquip.addMP};
			for(int i = 0;i<motion.length;i++){
				comResult[i] = motion[i]- tempMotion[i];
			}
		}else{
			for(int i = 0;i<motion.length;i++){
				comResult[i] = motion[i];
			}
		}
		
		String[] name = {"攻击","防御","气血","暴击","集气"};
		for(int i = 0;i<motion.length;i++){
			// The marker uses frame x 0 for a gain and 8 for a loss, e.g. attack 30 against a worn
			// 25 is +5; equal values get no marker.
			if(motion[i] != 0){
				Tools.addObject((byte)4, name[i] + ":"+ motion[i], x, y+offY, 20,(i == 0? 0:0x5B85EC), lev);
				if(comResult[i] != 0)
					Tools.addObject(213, x+90, y+offY+2, comResult[i]>0?0:8, 0, 8,11, 20,(byte)0, lev);
				offY+=20;
			}
		}
		// Refinement count shown as id % 3 out of 2, except for type 2.
		if(equip.type != 2){
			Tools.addObject((byte)4, "强化次数:"+id%3+"/2", x, y+offY, 20,0xA70009, lev);
			offY+=20;
		}
		Tools.addObject((byte)4, "装备等级:"+equip.lev, x, y+offY, 20,0x8166, lev);
	}
	/**
	 * Item ids offered by the current shop; sellIndex may point past the end of this list.
	 */
	static byte[] sellItems;
	static int sellIndex;
	/**
	 * Keeps the caller's array as given and opens the shop with the first cell selected.
	 */
	static void initSellItem(byte[] items){
		sellItems = items;
		sellIndex = 0;
		setST(ST_买卖);
	}
	
	public void drawSell(int x,int y,int lev){
		drawMenuBg(x, y,lev);
		int len = sellItems.length;
		String name = "空";
		if(sellIndex < len)
			name = GameEngine.items[sellItems[sellIndex]].name;
		drawRect(x+88-35, y+9, 70, 25, name,false,lev);
		int startX = x+30;
		int startY = y+40;
		
		// Always ten cells in two rows of five; cells past the list stay empty.
		for(int i = 0;i<10;i++){
			drawRect(startX+i%5*24, startY+i/5*24, 22, 22, null, sellIndex == i,lev);
			if(i < len)
				drawItemIcon(startX+i%5*24+1, startY+i/5*24+1, GameEngine.PT_ITEM, sellItems[i], 0, lev);
		}
		
		drawRect_2(startX-4, startY +55, 126, 80, lev);
		
		if(sellIndex < len){
			// The displayed price is doubled, matching the charge in keyPressed.
			Tools.addObject((byte)4, "价格："+(GameEngine.items[sellItems[sellIndex]].price*2), startX+7, startY +55+6, 20, 0, lev);
			drawString(GameEngine.items[sellItems[sellIndex]].dis, startX+7, startY +55+30, 0, lev, 6, 20);
		}
		
		Tools.addObject(58,x+20, y+184,20, (byte)0, lev);
		drawNumber((short) 110, GameEngine.money,
				x+20+15, y+184+1, 1, lev, true);
		
		drawYesNo("购买", "返回",lev);
	}
	/**
	 * Task text broken into lines of at most TASKROW_MAX characters, with the colour code in force
	 * at each line's end.
	 */
	private static String[] taskText;
	private static Character[] taskColor;
	final static int TASKROW_MAX = 7;
	private int taskpages;
	
	/**
	 * Each active task's text from tasks[id][1] has its '#' colour codes removed and is cut into
	 * lines of 7, starting a new line for each task; 10 characters give lines of 7 and 3.
	 */
	public static void initTaskText() {
		int[] task = GameEngine.getTaskTxt();
		// With no tasks, a single placeholder line is shown.
		if (task == null) {
			taskText = new String[] { "无任务" };
			taskColor = new Character[] { new Character('A') };
			return;
		}
		Vector buff = new Vector();
		Vector colBuff = new Vector();
		for (int i = 0; i < task.length; i++) {
			StringBuffer sb = new StringBuffer();
			String str = GameEngine.tasks[task[i]][1];
			int strLen = str.length();
			char col = 'A';
			for (int j = 0; j < strLen; j++) {
				char c = str.charAt(j);
				if (c == '#') {
					j++;
					col = str.charAt(j);
				} else
					sb.append(c);
				if (sb.length() == TASKROW_MAX) {
					buff.addElement(sb.toString());
					colBuff.addElement(new Character(col));
					sb = new StringBuffer();
				}
			}
			if (sb.length() != 0) {
				buff.addElement(sb.toString());
				colBuff.addElement(new Character(col));
			}
		}
		taskText = new String[buff.size()];
		buff.copyInto(taskText);
		taskColor = new Character[colBuff.size()];
		colBuff.copyInto(taskColor);
	}
	/**
	 * Five task lines per page, so 12 lines give (12 - 1) / 5 + 1 = 3 pages; out-of-range pages
	 * wrap back in.
	 */
	final int TASK_ROW = 5;
	private void drawTask(int x,int y,int lev) {
		drawMenuBg(x, y,lev);
		drawTitle(x + 88-30, y+9, 3, lev);
		
		int startX = x+15;
		int startY = y+40;
		int w = 146;
		int h = 150;
		drawRect(startX, startY, w , h , null, false, lev);
		taskpages = (taskText.length - 1) / TASK_ROW + 1;
		if (index >= taskpages || index < 0) {
			index = (index + taskpages) % taskpages;
		}
		int start = index * TASK_ROW;
		for (int i = 0; i < TASK_ROW; i++) {
			if (start + i >= taskText.length) {
				break;
			}
			Tools.addObject((byte)4, taskText[start + i], startX + 5, startY
					+ i * 25 + 5+1, 20, 0,0xffffff, lev);
		}
		
		draw2Num((short) 110, 
				index+1, Math.max(1, taskpages), x + 88-11, startY + 140 - 10, lev,-1);
		Tools.addObject(0, x + 88-20, startY+140, 0, 
				(GameMIDlet.gameIndex / 2) % 2 == 0 ? 11 : 0, 7, 11, 40, (byte)0, lev);
		Tools.addObject(0, x + 88+20, startY+140, 7, 
				(GameMIDlet.gameIndex / 2) % 2 == 0 ? 11 : 0, 7, 11, 36, (byte)0, lev);
		
		drawYesNo("", "返回",lev);
	}

	/**
	 * Progress of the refine bar, 0 to 10 steps; each step is 82 / 10 pixels wide, so step 5 draws
	 * 41.
	 */
	int refineIndex = 7;
	boolean refineStart;
	/**
	 * Shows the piece, the stones needed, cost, success rate and what the player holds; once
	 * started, the bar grows one step per frame and the roll happens after step 10.
	 */
	public void drawRefine(int x,int y,int lev) {
		drawMenuBg(x, y,lev);
		drawTitle(x + 88-30, y+9, 6, lev);
		
		Tools.addObject(116, x + 88-28, y+42, 0, 0, 25, 13, 17, (byte)0, lev);
		Tools.addObject(116, x + 88+28, y+42, 25, 0, 25, 13, 17, (byte)0, lev);
		
		drawRect(x+88-28-11,y+60,22,22,null,false,lev);
		drawItemIcon(x+88-28-11+1,y+60+1,0,GameEngine.pack[packIndex][1],0,lev);
		drawRect(x+88+28-11,y+60,22,22,null,false,lev);
		// Type 1, id 4 is the stone counted by hasDiamond, shown with the required number.
		drawItemIcon(x+88+28-11+1,y+60+1,1,4,refineNum,lev);
		
		Tools.addObject(117, x + 88,y+60+2, 17, (byte)0, lev);
		
		Tools.addObject(118, x + 40, y+100, 0, 0, 100, 13, 20,(byte)0,lev);
		drawNumber((short) 110, refineMoney,
				x+40+90, y+100+1, 0, lev, false);
		
		Tools.addObject(118,  x + 40, y+115, 0, 13, 100, 13, 20,(byte)0,lev);
		
		drawNumber((short) 110, refineRate,
				x+40+90, y+115+1, 0, lev, false);
		Tools.addObject(119, x + 88-44,y+150, 0, 0, 88, 14, 20,(byte)0,lev);
		Tools.addObject(119, x + 88-44+3,y+150+3, 3, 15, refineIndex*82/10, 8, 20,(byte)0,lev);
		Tools.addObject(58,x+20, y+184,20, (byte)0, lev);
		drawNumber((short) 110, GameEngine.money,
				x+20+15, y+184+1, 1, lev, true);
		Tools.addObject(49, x+20+102, y+182-2, 80, 0, 20, 20, 20,(byte)0,lev);
		drawNumber((short) 110, hasDiamond,
				x+20+120, y+184+1, 1, lev, true);
		drawYesNo("确定", "返回",lev);
		// setST runs before refine, so the result pop-up appears over the pack screen.
		if(refineStart){
			refineIndex++;
			if(refineIndex>10){
				setST(ST_背包);
				refine();
			}
		}
	}
	
	int refineRate;
	int refineNum;
	int refineMoney;
	int hasDiamond;
	/**
	 * Stone count, rate, amount and cost are fixed when the screen opens. For equipment level 10
	 * with id % 3 = 1: rate (100 - 20) / 2 = 40, stones (5 + 1) * 2 = 12, money 2 * 10 * 10 * 2 =
	 * 400.
	 */
	public void initRefine(int id){
			hasDiamond = GameEngine.getItemNum(GameEngine.PT_ITEM, 4);
			refineIndex = 0;
			refineStart = false;
			// With hasGodHelp the rate is 100 regardless of level or refinement count.
			if(hasGodHelp){
				refineRate=100;
			}
			else {
				refineRate = (100-GameEngine.equips[id].lev*2)/(id%3+1);
			}
			refineNum = (GameEngine.equips[id].lev/2+1)*(id%3+1);
			refineMoney = 2*GameEngine.equips[id].lev*GameEngine.equips[id].lev*(id%3+1);
			setST(ST_合成);
	}
	
	/**
	 * The stones and the money are used up whether the roll succeeds or fails.
	 */
	public void refine(){
		
		// The roll succeeds when Event.getRandom(0, 100) is below refineRate; on success the pack
		// slot gets the next refinement step, id + 1.
		if(Event.getRandom(0, 100) < refineRate){
			setInfo("合成成功！", 1);
			GameEngine.changeEquip(0, GameEngine.pack[packIndex][1]+1, packIndex);
		}
		else{
			setInfo("合成失败！", 1);
		}
		GameEngine.dropItem(1, 4, refineNum);
		GameEngine.money -= refineMoney;
		
	}
	
	/**
	 * Requires packIndex to point at the pack slot holding equipID, since a worn piece is swapped
	 * into that slot; both callers set it so. Returns false only when the hero's level is below
	 * the piece's level.
	 */
	public boolean equip(GameSprite role,int equipPos,short equipID){
		if(role.level >= GameEngine.equips[equipID].lev){
			if(role.equips[equipPos] != -1){
				GameEngine.changeEquip(0, role.equips[equipPos], packIndex);
			}else{
				// With the slot empty, one copy of the new piece is simply taken from the pack.
				GameEngine.dropItem(0,equipID,1);
			}
			role.equips[equipPos] = (byte)equipID;
			role.resetProp();
		}else{
			setInfo("等级不足",1);
			return false;
		}
		return true;
	}
	
	/**
	 * Spreads startup loading over 41 frames: item, equipment, property and task data at frames
	 * 15, 20, 25 and 30, the message object at 35, and the store at 38.
	 */
	public void drawLoadOpen(Graphics g) {
		switch (index) {
		case 15:
			GameEngine.loadItem();
			break;
		case 20:
			GameEngine.loadEquip();
			break;
		case 25:
			GameEngine.loadProp();
			break;
		case 30:
			GameEngine.loadTasks();
			break;
		case 35:
			msg = new MyMessage();
			break;
		case 38:
			initDB();
			// Only the slot headers are read, so the save screens can show them.
			readDB(0,true);
			readDB(1,true);
			readDB(2,true);
			readDB(3,true);
			readSmsDB();
			initSmsDat();
			break;
		}
		
		GameMap.setOff(0,0);
		drawCleanScreen(0);
		// The bar grows with the frame counter, e.g. frame 20 gives 20 * 176 / 40 = 88 pixels.
		Tools.addObject(20, 32, 135, 0, 0, index*176/40, 49, 20, (byte)0, 3);
		
		index++;
		// After frame 40 the music starts and the opening animation begins.
		if (index > 40) {
			SoundPlayerUtil.playmusic(0,-1);
			setST(ST_OPEN);
		}
	}
	
	public static byte infoType;
	static boolean isInfo;
	
	public static void drawInfoBox(int x, int y,int h,int lev){
		Tools.addObject((byte)1,x , y, 240, h, true, 36, 0xA51A24, lev);
		Tools.addObject((byte)1,x , y, 240, h, false, 36, 0x690000, lev);
		Tools.addObject((byte)1,x+1 , y-1, 238, h-2, false, 36, 0xFF6C00, lev);
	}
	
	/**
	 * The pop-up text goes through getChangeString, so it replaces the dialogue buffer; it stays
	 * until the next key press.
	 */
	public static void setInfo(String str,int type){
		isInfo = true;
		infoType = (byte)type;
		getChangeString(str);
	}
	
	/**
	 * Characters per pop-up row.
	 */
	public final static int INFO_MAX = 10;
	
	public void drawInfo(Graphics g) {
		
			int len = talk.length;
			// Rows are 10 characters each, rounded up, so 14 characters give 2 rows and a box 50
			// pixels tall.
			int row = len/INFO_MAX + (len % INFO_MAX == 0 ? 0: 1);
			int h = row * 25;
			int startX = GameMap.setOffX;
			int startY = GameMap.setOffY + 160;
			drawInfoBox(startX, startY+h/2, h,15000);
			// A single row is centred by its own length; several rows share the left edge of a
			// full 10-character row.
			int strX = startX + (120-strWidth*(row>1?INFO_MAX:len)/2);
			int strY = startY-h/2+13-strHeight/2;
			for (int i = 0; i < row; i++) {
				// Characters coded 'B' are green, all others yellow.
				for (int j = 0; i * INFO_MAX + j < len && j < INFO_MAX; j++) {
					Tools.addObject((byte)4, talk[i * INFO_MAX + j],
							strX + j * strWidth, strY + 25 * i, 20,
							colDat[i * INFO_MAX + j] == 'B' ? 0x00FF00 : 0xFEFF00,15000);
				}
			}
	}
	/**
	 * Breaks every maxNum characters into rows 25 pixels apart; an empty string still runs the
	 * loop once and draws one empty row.
	 */
	public static void drawString(String str, int x, int y, int col,int lev,int maxNum,int anchor) {

		int start = 0;
		int count = 0;
		int len = str.length();
		int end;

		do {
			end = Math.min(start + maxNum, len);
			String content = str.substring(start, end);
			Tools.addObject((byte)4, content, x, y + count * 25,
					anchor, col,lev);
			start = end;
			count++;
		} while (end < len);
	}

	public static int drawNumber(short imgIndex, int number, int x, int y,
			int spacing, int level,boolean isLeftPoint) {

		int digitCounter = 0;
		// Ten digits are enough for any non-negative int.
		int[] digits = new int[10];

		do {
			digits[digitCounter] = number % 10;
			number /= 10;
			digitCounter++;
		} while (number > 0);
		// Digit cells are one eleventh of the image width, the eleventh cell being the slash used
		// by draw2Num.
		int numWidth = Tools.getImage(imgIndex).getWidth()/11;
		int numHeight = Tools.getImage(imgIndex).getHeight();
		
		// Left alignment draws the most significant digit at x moving right; otherwise digits go
		// least significant first, leftwards, ending at x.
		if(isLeftPoint){
			for (int i = digitCounter - 1; i >= 0; i--) {
				Tools.addObject(imgIndex,x, y, digits[i] * numWidth, 0, numWidth, numHeight, 20,(byte)0, level);
				x += spacing + numWidth;
			}
		}else{
			for (int i = 0; i <= digitCounter - 1; i++) {
				Tools.addObject(imgIndex,x-numWidth, y, digits[i] * numWidth, 0, numWidth, numHeight, 20,(byte)0, level);
				x -= spacing + numWidth;
			}
		}
		
		// Returns the width used, e.g. 305 with 8-pixel cells and spacing 1 gives 3 * 9 = 27.
		return (spacing + numWidth)*digitCounter;
	}
	
	static void drawScrollBar(int x, int y, int h, int curLine, int allLines, int drawLevel) {
		Tools.addObject((byte)0, x, y, 9, h, 2, 2, true, 20, 0xffffff, drawLevel);
		Tools.addObject((byte)0, x, y, 8, h - 1, 2, 2, false, 20, 0xA51A24, drawLevel);
		
		Tools.addObject(180, x, y, 0, 0, 9,9, 20, (byte)0, drawLevel);
		Tools.addObject(180, x, y+h, 0, 0, 9,9, 36, (byte)2, drawLevel);
		
		// The thumb moves over h - 28 pixels in proportion to curLine; for the pack (h 94, 8 rows)
		// row 0 is at y + 9 and row 7 at y + 75.
		int startY = y+9+(h-18-10)*curLine/(allLines - 1);
		Tools.addObject(180, x, startY, 0, 9,9,10, 20, (byte)0, drawLevel);
	}

	public static void drawFrame(int x, int y, int w, int h,int lev) {
		Tools.addObject((byte)0,x, y, w - 1, h - 1, 6, 6, false, 20, 0x690000, lev);
		Tools.addObject((byte)0,x+1, y+1, w - 2, h - 2, true, 20, 0xFF6C00, lev);
		Tools.addObject((byte)1,x+3, y+3, w - 7, h - 7, false, 20, 0xA51A24, lev);
		Tools.addObject((byte)1,x+4, y+4, w - 8, h - 8, true, 20, 0xffffff, lev);
		
		// The four corners use image 18 with transform values 0 to 3, one per corner.
		Tools.addObject(18, x , y , 20, (byte)0, lev);
		Tools.addObject(18, x + w, y , 24, (byte)1, lev);
		Tools.addObject(18, x , y + h , 36,(byte) 2, lev);
		Tools.addObject(18, x + w, y + h , 40, (byte)3, lev);
	}

	/**
	 * Labels for the left and right soft keys at the bottom corners of the screen.
	 */
	public void drawYesNo(String str1, String str2, int lev) {
		if (str1 != "")
			Tools.addObject((byte)4, str1, GameMap.setOffX + 5, GameMap.setOffY + 320 - 1, 36, 0xFFEA5F, lev);
		if (str2 != "")
			Tools.addObject((byte)4, str2, GameMap.setOffX + 240 - 5, GameMap.setOffY + 320 - 1, 40, 0xFFEA5F, lev);
	}

	public static String[] changeString(String str, int maxChar) {

		// Rounds up, so 20 characters at 8 per chunk give 3 chunks of 8, 8 and 4.
		byte len = (byte) (str.length() / maxChar + (str.length() % maxChar == 0 ? 0 : 1));
		String[] data = new String[len];
		for (int i = 0; i < len; i++) {
			data[i] = str.substring(i * maxChar, Math.min(i * maxChar
					+ maxChar, str.length()));
		}
		return data;
	}

	public static String[] blackWord;
	/**
	 * The cutscene strip starts 80 pixels down and is 72 tall; text scrolls below it.
	 */
	public static int cgImgID,cgStartY = 80, cgAreaH = 72;
	
	/**
	 * Set from the purchase data by initSmsDat.
	 */
	static boolean hasGodHelp;//神仙庇护
	static boolean twiceExp;
	
	/**
	 * Purchase, shop and more-games states belong to the same state switch as the ones declared
	 * above.
	 */
	protected final static byte ST_PAY = 99;
	protected final static byte ST_BUY = 98;
	protected final static byte ST_MOREGAME = 115;
	
	public static void toBlackStatus(int cgName, String content) {
		index = 0;
		setST(ST_黑屏);
		// The literal "null" means the cutscene has no scrolling text.
		if(content.equals("null")){
			blackWord = null;
		}else{
			blackWord = changeString(content, 8);
		}
		cgImgID = cgName;
	}

	/**
	 * The strip of image 204 is tiled 240 / width + 2 times and shifted by gameIndex % 240 to
	 * scroll; four figures each cycle through an eight-frame list by index.
	 */
	private void drawBlack(int x,int y) {
		Tools.addObject((byte)1, x, y, 240, 320, true, 20, 0, 0);
		int h = 0;
		if (cgImgID != -1) {
			int imgW = Tools.getImage(204).getWidth();
			int times = SCREEN_WIDTH / imgW + 2;
			int startPos = GameMIDlet.gameIndex%240;
			for(int i = 0;i<times;i++){
				Tools.addObject(204, x-startPos+i*imgW, y+cgStartY, 20, (byte)0, 20);
			}
			
			int sy = y+cgStartY+6;
			int curIndex;
			byte[] motion = {4,5,6,7,8,9,10,11};
			curIndex = motion[index%motion.length];
			int lx = GameSprite.indent[0][curIndex][0];
			int dy = GameSprite.indent[0][curIndex][3];
			Tools.drawFrame(61, x+120-lx , sy+ dy
					,GameSprite.frameDat[0][curIndex], GameSprite.clipDat[0], false,20);
			
			motion = new byte[]{0,0,1,1,2,2,3,3};
			curIndex = motion[index%motion.length];
			lx = GameSprite.indent[1][curIndex][0];
			dy = GameSprite.indent[1][curIndex][3];
			Tools.drawFrame(62, x+90-lx,sy+dy
					,GameSprite.frameDat[1][curIndex],GameSprite.clipDat[1], false,20);
			
			motion = new byte[]{2,3,4,5,6,7,8,9};
			curIndex = motion[index%motion.length];
			lx = GameSprite.indent[2][curIndex][0];
			dy = GameSprite.indent[2][curIndex][3];
			Tools.drawFrame(73, x+60-lx,sy+dy
					,GameSprite.frameDat[2][curIndex], GameSprite.clipDat[2], false,20);
			
			motion = new byte[]{2,3,4,5,6,7,8,9};
			curIndex = motion[index%motion.length];
			lx = GameSprite.indent[3][curIndex][0];
			dy = GameSprite.indent[3][curIndex][3];
			Tools.drawFrame(85, x+30-lx,sy+dy
					,GameSprite.frameDat[3][curIndex], GameSprite.clipDat[3], false,20);
			h = cgStartY + cgAreaH;
		}
		// Text scrolls up 2 pixels per frame from below the screen; without text index never
		// advances, so only the left soft key ends the scene.
		if (blackWord != null) {
			Tools.addObject((byte)1, x, y, 240, h + 20, true, 20, 0, 10);
			Tools.addObject((byte)1, x, y+320-10, 240, 30, true, 20, 0, 10);
			// Frames until the scene ends, e.g. 3 lines with the strip shown (h = 152): (75 + 320
			// - 152 + 20) / 2 = 131.
			int fin = (blackWord.length * 25 + 320 - h +20) / 2;
			for (int i = 0; i < blackWord.length; i++) {
				Tools.addObject((byte)4, blackWord[i], x + 120, y + 320 + 20
						+ i * 25 - index*2, 17,0, 16775337, 2);
			}
			index++;
			if(index >= fin){
				setST(ST_PLAY);
			}
		}
		Tools.addObject((byte)4, "跳过", x+12, y+320-10+strHeight/2, 36, 0xFFFFFF, 20);

	}
	
	/**
	 * Product indices into MyMessage.PPName and PPid listed on the shop screen; keyPressed adds
	 * checks for positions 1, 4 and 5.
	 */
	byte[] buyMotion = {4, 3, 2, 6, 7, 8};
	
	/**
	 * Products that MyMessage.canSendAgian no longer allows get the "(已开通)" suffix.
	 */
	public void drawBuy(int x,int y,int lev) {
		drawMenuBg(x, y,lev);
		for(int i = 0;i<buyMotion.length;i++){
			drawRect(x + 88 - 80, y+25+i*26, 160, 24, MyMessage.PPName[buyMotion[i]]+(!MyMessage.canSendAgian(MyMessage.PPid[buyMotion[i]])?"(已开通)":"" ), index == i,lev);
		}
		
		drawYesNo("查看", "返回",lev);
	}
	
	/**
	 * Converts a product id to its index before opening the purchase screen.
	 */
	static void toPayState(int id){
		msg.toSendState(MyMessage.getPPIndex(id));
	}
	
	/**
	 * Three pages; previews are image 214 for page 0, 216 for page 1 and 215 for page 2.
	 */
	String[] gamename = {"决战光明顶", "台球高手","重机枪狂扫"};
	public void drawMoreGame(int x,int y){
		drawCleanScreen(0);
		Tools.addObject((byte)4, gamename[index], x+120, y+15, 17, 0xFFFFFF,1);
		switch(index){
		case 0:
			Tools.addObject(214, x+50, y+30, 20, (byte)0, 1);
			break;
		case 1:
			Tools.addObject(216, x+50, y+30, 20, (byte)0, 1);
			break;
		case 2:
			Tools.addObject(215, x+50, y+30, 20, (byte)0, 1);
			break;
		}
		Tools.addObject(217, x+40, y+30+165+10, 20, (byte)0, 1);
		// The arrows show only where another page exists in that direction.
		if(index != 2)
		Tools.addObject((byte)4, ">>", x+240-20, y+160-10, 17, 0xFFFFFF,1);
		if(index != 0)
		Tools.addObject((byte)4, "<<", x+20, y+160-10, 17, 0xFFFFFF,1);
		
		drawYesNo("立即下载", "返回菜单", 1);
	}
	
	
	/**
	 * Created at frame 35 of drawLoadOpen; the shop and purchase screens use it.
	 */
	static MyMessage msg;
	
	/**
	 * Static handle to the canvas, set in the constructor.
	 */
	static MyGameCanvas me;
	
}
