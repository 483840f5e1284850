/**
 * Holds one actor on the map: position, stats, animation state and equipment totals. Each tick
 * run() counts down its timers, steers scripted auto-moves, kills actors that fall below the
 * limit, then picks the mode's move method (for some modes after an AI method). The move method
 * chooses a frame from a per-state motion array and moves the sprite through roleMove (tile
 * collision) or floatMove (none). State and direction changes go through setStates and setDir,
 * which only write the next* fields; checkNextState at the start of each move method commits them.
 * Clip, frame and indent tables are static per mode, loaded lazily by the constructor and released
 * by free() for modes 4 and up.
 */
public class GameSprite {
	
	/**
	 * Gives access to engine.map for collision tests and to the readClipData/readFrameData loaders
	 * used by the constructor.
	 */
	GameEngine engine;

	/**
	 * ROLE_MAX sizes the per-mode caches and equals the 44 entries of roleImage and of the table
	 * in getRightMode, so every mode 0..43 has a slot.
	 */
	static byte ROLE_MAX =(byte) 44;
	/**
	 * Static caches indexed by mode and shared by every sprite of that mode: clipDat holds clip
	 * rectangles whose first four bytes drawMirror reads, frameDat holds per-frame data handed to
	 * Tools.drawFrame, and indent holds per-frame draw offsets read by getSize. Each is filled by
	 * the first constructor that needs it.
	 */
	static byte[][][] clipDat = new byte[ROLE_MAX][][];
	static byte[][][] frameDat = new byte[ROLE_MAX][][];
	static byte[][][] indent = new byte[ROLE_MAX][][];
	public static final byte RoadLine = 5;
	boolean autoMove;
	/**
	 * Target of setNextPoint; while autoMove is set, run steers x toward toX and snaps to both
	 * once within step.
	 */
	int toX, toY;
	public byte mirror;

	public byte step;
	public static final int tileW = 24;// 移动的宽

	/**
	 * speedY is accumulated with ay by getdistance and capped at 15; speedX is rewritten from the
	 * held keys by dealKey.
	 */
	public byte speedX, speedY, ax, ay;// 左右速度|上下速度|左右加速度|上下加速度
	public static final byte g = 10;

	int x, y;// 在地图上的坐标

	/**
	 * disX and disY are the displacement getdistance computes for this tick, used by roleMove in
	 * the states where the sprite follows its own velocity.
	 */
	public int disX;// 移动的X距离

	public int disY;// 移动的Y距离

	/**
	 * sx and sy are recomputed at the end of each run from x, y and the lx/rx/dy/offX/offY
	 * offsets; paint draws at these rather than at x, y.
	 */
	int sx;// 在sceen上的坐标

	int sy;// 在sceen上的坐标

	// 基本属性
	public int level = 1, hp, hp_max, mp, mp_max, collect, attack, defend,
			flash;
	/**
	 * Totals of base stats plus equipped items, rebuilt by resetProp; healing is capped at allHp
	 * and the boss health bar divides by it.
	 */
	public int allAtt, allDef,allFlash, allHp, allCollect;
	/**
	 * getExp and getMoney are the rewards this sprite gives on death, set from the Data tables by
	 * initProp.
	 */
	int getExp;
	int getMoney;
	public int exp;// 经验

	public int exp_max;
	/**
	 * Three equipment slots holding indexes into GameEngine.equips; -1 marks an empty slot, which
	 * the set* totals skip.
	 */
	public byte[] equips = { -1, -1, -1 };
	/**
	 * May be null; ctrl checks it before cycling skillIndex or starting a skill, and move0's skill
	 * states index it with skillIndex.
	 */
	public byte[] skills;
	/**
	 * index counts ticks within the current state and is reset by setStates; curIndex is the frame
	 * picked from the state's motion array, and -1 makes paint draw nothing.
	 */
	int curIndex, index;// 当前的帧数
	boolean isMirror, isDead, isMotion = false;
	/**
	 * Set by toStopStatus when a sprite in ST_DEAD lands; move24 turns it into isDead on its next
	 * tick.
	 */
	boolean nextIsDead;
	boolean isPass;
	/**
	 * Current hit box as x, y, width, height in map coordinates, written by setAttArea every tick;
	 * width and height of 0 mean no active hit.
	 */
	short[] attArea = new short[4];
	/**
	 * Applies gravity and derives this tick's move: ay is added to speedY, which is clamped to 15,
	 * and disY subtracts half of ay. Example from a jump at speedY -24 with ay 4: speedY becomes
	 * -20 and disY -22; at the cap, speedY 15 gives disY 13.
	 */
	public void getdistance() {
		speedY += ay;
		speedY = (byte) Math.min(15, speedY);
		disX = speedX;
		disY = speedY - ay / 2;
	}

	/**
	 * Commits what setStates and setDir queued. Each move method calls it first, so a state set
	 * during one tick takes effect at the start of the next move call. index is zeroed on a real
	 * change, and setStates has zeroed it already, so queuing the current state again also
	 * restarts its animation.
	 */
	public void checkNextState() {
		if (nextStates != curStates) {
			index = 0;
			curStates = nextStates;
		}
		if (dir != nextDir) {
			dir = nextDir;
		}
		if (faceDir != nextFaceDir) {
			faceDir = nextFaceDir;
		}
	}

	/**
	 * Behaviour state codes kept in curStates/nextStates; the same numbers are reused as plain
	 * values in getRightMode's table and in the dragon's head state.
	 */
	public static final byte ST_STOP = 0;
	public static final byte ST_MOVE = 1;
	public static final byte ST_JUMP = 2;
	public static final byte ST_ATTACK = 3;
	public static final byte ST_DECLINE = 4;
	public static final byte ST_DEAD = 5;
	public static final byte ST_LEVELUP = 6;
	public static final byte ST_CUSHION = 7;
	public static final byte ST_SQUAT = 8;
	public static final byte ST_SKILL = 9;
	public static final byte ST_CALL = 10;
	public static final byte ST_JUMP_ATT = 14;
	public static final byte ST_INJURE = 15;
	public static final byte ST_DISAPPEAR = 16;
	public static final byte ST_APPEAR = 17;
	public static final byte ST_NULL = 18;
	public static final byte ST_DOWN = 19;
	public static final byte ST_UP = 20;
	public static final byte ST_WAIT = 21;
	public static final byte ST_INJURE2 = 22;
	public static final byte ST_REST = 23;
	public static final byte ST_FLOAT = 24;
	public static final byte ST_SKILL1 = 25;
	public static final byte ST_SKILL2 = 26;
	public static final byte ST_SKILL3 = 27;
	public static final byte ST_SMALLER = 28;
	public static final byte ST_SMALL = 29;
	public static final byte ST_BIGGER = 30;
	public static final byte ST_REBORN = 31;
	public static final byte ST_FLY = 32;

	// 方向
	public static final byte DIR_UP = 0;
	/**
	 * Direction codes are also indexes into DIR, and step() reverses a direction with (dir + 2) %
	 * 4, so LEFT and RIGHT must stay two apart.
	 */
	public static final byte DIR_RIGHT = 1;
	public static final byte DIR_DOWN = 2;
	public static final byte DIR_LEFT = 3;

	int curStates, nextStates, dir, nextDir;// 当前行为|将要进入的行为|方向|将要进入的方向

	/**
	 * faceDir decides mirroring in setMirror and the image flip in paint; like dir it is queued
	 * through nextFaceDir.
	 */
	int faceDir, nextFaceDir;

	// 各动作模式对应的图片编号
	public static short[] roleImage = {
			61, 62, 73, 85, 98, 102, 103, 104, 105, 106,
			63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 74, 75,76,78,79,80,81,82,83,84,	86,87,88,89,91,92,93,95,96,97,
			120,99,100,101,
			 };

	/**
	 * Image id taken from roleImage[mode] by the constructor after any mode substitution.
	 */
	short imgIndex;
	short w, h;// 宽|高

	/**
	 * Names accepted by getDir; each name's position equals its DIR_ code.
	 */
	public static final String[] DIR = { "up", "right", "down", "left" };

	/**
	 * Maps a direction name to its code by position in DIR and hands any other text to Event.sToi.
	 * A null argument throws at dir.equals.
	 */
	public static int getDir(String dir) {
		for (int i = 0; i < DIR.length; i++) {
			if (dir.equals(DIR[i])) {
				return i;
			}
		}
		return Event.sToi(dir);
	}

	/**
	 * Translates a source mode number into the internal mode by table lookup. The ST_ constants
	 * here serve only as numbers; the 44 entries are a reordering of 0..43, so source 0 becomes 18
	 * and source 18 becomes 0. A value outside 0..43 throws ArrayIndexOutOfBoundsException.
	 */
	public int getRightMode(int srcMode) {
		byte[] mode = { ST_NULL, ST_WAIT, ST_DOWN, ST_UP, ST_DECLINE, ST_DEAD,
				ST_LEVELUP, ST_CUSHION, ST_SQUAT, ST_SKILL, ST_CALL, 11, 12,
				13, ST_JUMP_ATT, ST_INJURE, ST_DISAPPEAR, ST_APPEAR, ST_STOP,
				ST_INJURE2, 38, ST_FLOAT, 23, ST_MOVE, ST_SKILL1, ST_SKILL2,
				ST_SKILL3, ST_SMALLER, ST_SMALL, ST_BIGGER, ST_JUMP, ST_ATTACK,
				ST_REBORN,ST_FLY ,33,34,35,36,37,39,40,41,42,43

		};
		return mode[srcMode];
	}

	/**
	 * Builds a sprite from script data. The mode decides size, step and which move and draw
	 * routines run and paint use; the three data files of that mode are read only if no earlier
	 * sprite of the same mode read them. type 0 skips initProp and keeps default stats, but
	 * resetProp still runs so the all* totals are set before the first tick.
	 */
	public GameSprite(GameEngine engine, int spId, String name, int state,
			int srcMode, int x, int y, int dir, boolean visible,
			boolean isPass, int type) {
		ID = spId;
		this.name = name;
		this.x = x;
		this.y = y;
		mode = getRightMode(srcMode);
		this.nextDir = dir;
		this.dir = dir;
		this.faceDir = dir;
		this.nextFaceDir = dir;
		this.visible = visible;
		this.isPass = isPass;
		this.type = type;
		// In rank 61 the mode-0 sprite is replaced by mode 40, which moves through
		// roleCtrl/moveRole and draws with drawRole.
		if (mode == 0 && GameEngine.gameRank == 61) {
			mode = 40;
		}
		this.engine = engine;
		index = 0;
		// imgIndex and setModeType depend on the final mode, so they follow the rank check.
		imgIndex = roleImage[mode];
		setModeType();
		// File names are built from the mode: mode 23 reads c23.dat, f23.dat and s23.dat.
		if (clipDat[mode] == null)
			clipDat[mode] = this.engine
					.readClipData("c" + mode + ".dat");
		if (frameDat[mode] == null)
			frameDat[mode] = this.engine
					.readFrameData("f" + mode + ".dat");
		if (indent[mode] == null)
			indent[mode] = this.engine
					.readClipData("s" + mode + ".dat");

		// Gravity added to speedY by getdistance on each tick.
		ay = 4;
		isConAtt = false;
		isDead = false;
		nextIsDead = false;
		// The start position is the patrol centre for AI_1 and AI_3 and the respawn point used by
		// backToLife.
		startPosX = x; // 起始X
		startPosY = y; // 起始Y

		// type counts from one, so type 1 reads row 0 of the Data tables.
		if (type > 0) {
			initProp(type - 1);
		}
		resetProp();
		// Mode 33 moves and draws as a head and two hands whose positions initDragon derives from
		// x, y.
		if (mode == 33) {
			initDragon(x, y);
		}
		// superTime and injureTime block injure while positive; backTime pauses the AI and makes
		// paint blink.
		superTime = 0;
		injureTime = 0;
		backTime = 0;
	}

	int ID;
	int type;
	String name;
	// 动作等级
	int mode;

	/**
	 * Copies level, attack, defend, flash and the money reward from Data.props row propType, and
	 * HP and the exp reward from Data.hpExp. mp starts at 0 of 100, so the skill key works only
	 * after mp is filled.
	 */
	public void initProp(int propType) {
		level = Data.props[propType][0];
		attack = Data.props[propType][1];
		defend = Data.props[propType][2];
		flash = Data.props[propType][3];
		getMoney = Data.props[propType][4];

		getExp = Data.hpExp[propType][1];
		hp = hp_max = Data.hpExp[propType][0];
		mp_max = 100;
		mp = 0;
		collect = 3;
		exp = 0;
		exp_max = getStandardExpMax(type, level);
	}

	/**
	 * Sets hit size w×h, walking step and melee trigger range attBound per mode, starting from
	 * 16×16, step 6 and range 40. Mode 39 changes only step and keeps 16×16; the default branch
	 * covers every mode without a case, such as 4..15. setMirror runs last because mirroring
	 * depends on mode.
	 */
	public void setModeType() {
		w = 16;
		h = 16;
		step = 6;
		attBound = 40;
		switch (mode) {
		case 0:
			w = 19;
			h = 36;
			break;
		case 1:
			w = 19;
			h = 42;
			break;
		case 2:
			w = 19;
			h = 34;
			break;
		case 3:
			w = 19;
			h = 38;
			break;
		case 16:
			w = 19;
			h = 37;
			step = 4;
			break;
		case 22:
			w = 139;
			h = 88;
			step = 4;
			break;
		case 23:
			w = 25;
			h = 52;
			step = 6;
			break;
		case 24:
			w = 25;
			h = 53;
			step = 4;
			break;
		case 25:
			w = 21;
			h = 33;
			step = 4;
			break;
		case 26:
			w = 35;
			h = 26;
			step = 3;
			attBound = 20;
			break;
		case 27:
			w = 38;
			h = 33;
			step = 5;
			break;
		case 28:
			w = 25;
			h = 49;
			step = 4;
			break;
		case 29:
			w = 40;
			h = 60;
			step = 5;
			break;
		case 30:
			w = 35;
			h = 26;
			step = 3;
			attBound = 28;
			break;
		case 31:
			w = 91;
			h = 59;
			step = 1;
			break;
		case 32:
			w = 20;
			h = 52;
			step = 6;
			break;
		case 34:
			w = 40;
			h = 35;
			step = 4;
			break;
		case 35:
			w = 37;
			h = 28;
			step = 4;
			break;
		case 36:
			w = 40;
			h = 69;
			step = 0;
			break;
		case 37:
			w = 28;
			h = 59;
			step = 4;
			break;
		case 38:
			w = 26;
			h = 45;
			step = 4;
			break;
		case 39:step = 2;
			break;
		case 40:
			w = 30;
			h = 10;
			step = 4;
			break;
		default:
			w = 19;
			h = 43;
			step = 4;
			break;
		}
		setMirror();
	}

	/**
	 * For modes 4 and up except 40 the image is flipped when facing right; for modes 0..3 and 40
	 * it is flipped when facing left. run calls this every tick after the move, so a committed
	 * faceDir shows the same tick.
	 */
	public void setMirror() {
		if (mode >= 4 && mode != 40) {
			isMirror = faceDir == DIR_RIGHT;
		} else {
			isMirror = faceDir == DIR_LEFT;
		}
	}

	/**
	 * Reads held keys for the sprite the player controls, only while it is alive, not auto-moving
	 * and the script is in normal state; ST_INJURE2 is left alone so knockback is not cancelled.
	 * Start-from-stop checks require both curStates and nextStates to be STOP, so a state queued
	 * earlier is not overwritten.
	 */
	public void dealKey() {
		if (hp>0&&GameEngine.spriteIndex==ID&&!autoMove&&Script.isNormal) {
			if(curStates == ST_INJURE2||nextStates == ST_INJURE2)return;
			if(curStates == ST_STOP&&nextStates == ST_STOP){
				if (MyGameCanvas.isPressed(MyGameCanvas.KEY_4)
						||MyGameCanvas.isPressed(MyGameCanvas.KEY_LEFT)) {
					setDir(DIR_LEFT);
					setStates(ST_MOVE);
				} else if (MyGameCanvas.isPressed(MyGameCanvas.KEY_6)
						||MyGameCanvas.isPressed(MyGameCanvas.KEY_RIGHT)) {
					setDir(DIR_RIGHT);
					setStates(ST_MOVE);
				}	
			}
			if(curStates == ST_STOP&&nextStates == ST_STOP||curStates == ST_MOVE&&nextStates == ST_MOVE){
				if (MyGameCanvas.isPressed(MyGameCanvas.KEY_8)
						||MyGameCanvas.isPressed(MyGameCanvas.KEY_DOWN)) {
					setStates(ST_SQUAT);
				}
			}
			if(curStates == ST_SQUAT&& !(MyGameCanvas.isPressed(MyGameCanvas.KEY_8)
					||MyGameCanvas.isPressed(MyGameCanvas.KEY_DOWN))){
				setStates(ST_STOP);
			}
				
			// In flight, holding down or up sets a vertical speed of 20 or -20 and holding neither
			// stops vertical motion; move0's FLY state moves by speedX/speedY.
			if(curStates == ST_FLY){
				if (MyGameCanvas.isPressed(MyGameCanvas.KEY_8)
						||MyGameCanvas.isPressed(MyGameCanvas.KEY_DOWN)) {
					speedY = 20;
				} else if (MyGameCanvas.isPressed(MyGameCanvas.KEY_2)
						||MyGameCanvas.isPressed(MyGameCanvas.KEY_UP)) {
					speedY = -20;
				}else speedY = 0;
			}
			// speedX follows the held horizontal key in every state; holding one also clears
			// jumpKey, which returns a diagonal jump to key control in move0.
			if (MyGameCanvas.isPressed(MyGameCanvas.KEY_4)
					||MyGameCanvas.isPressed(MyGameCanvas.KEY_LEFT)) {
				speedX = (byte) -step;
				jumpKey = false;
			} else if (MyGameCanvas.isPressed(MyGameCanvas.KEY_6)
					||MyGameCanvas.isPressed(MyGameCanvas.KEY_RIGHT)) {
				speedX = step;
				jumpKey = false;
			} else speedX=0;
		}
	}

	int hitNum;

	byte offX;// 图像绘制偏移

	byte offY;// 图像绘制偏移

	/**
	 * Applies a hit. Nothing happens while injureTime or superTime is positive; the player mode 0
	 * then gets 15 ticks of injureTime, during which paint blinks. Damage is att scaled by a
	 * percent from Event.getRandom(90, 110), minus defend, at least 1, doubled when isFlash.
	 * Example: att 50 at 100% against defend 20 gives 30, or 60 flashed; att 10 against defend 20
	 * gives 1.
	 */
	public void injure(int att, int attMode,boolean isFlash,boolean leftHit) {
		if (injureTime > 0 || superTime > 0)
			return;
		if (mode == 0) injureTime =15;
		// hitNum also counts hits on mode 31, which takes no damage; AI_金角大王 reads
		// sprite[3].hitNum.
		hitNum++;
		GameEngine.AddBlastEffectList(
				x + Event.getRandom(w / 3, w * 2 / 3), y
						- Event.getRandom(h / 3, h * 2 / 3), 1, 0);
		// Mode 31 only flags the hit; move31 turns isHit into a one-pixel draw offset for that
		// tick.
		if (mode == 31) {
			isHit = true;
			return;
		}
		
		int value=Math.max(1, att * Event.getRandom(90, 110) / 100 - defend)*(isFlash?2:1);
		GameEngine.addNumEff(isFlash?22:41, value,
				x+w / 2, y-h - 10);
		// hp is clamped at 0; the death state comes later, from dead() at the end of a hurt
		// animation or from move0's hp check.
		hp = Math.max(0, hp - value);
		// attMode picks the reaction, and leftHit pushes the sprite right (+5) or left (-5).
		// ATT_普通 relaunches a sprite already in ST_INJURE2 and otherwise plays ST_INJURE; ATT_挑起
		// launches at vertical speed -12 and ATT_击飞 at -10. Other values deal damage with no state
		// change.
		switch (attMode) {
		case ATT_普通:
			if (curStates == ST_INJURE2) {
				setStates(ST_INJURE2);
				speedX = (byte) (leftHit ? 5 : -5);
				speedY = -12;
			} else
				setStates(ST_INJURE);
			break;
		case ATT_挑起:
			setStates(ST_INJURE2);
			speedX = (byte) (leftHit ? 5 : -5);
			speedY = -12;
			break;
		case ATT_击飞:
			setStates(ST_INJURE2);
			speedX = (byte) (leftHit ? 5 : -5);
			speedY = -10;
			break;
		default:
			break;
		}
	}

	/**
	 * Called at the end of hurt and knocked-down animations: a living sprite returns to STOP,
	 * otherwise it enters DEAD, whose per-mode handling sets isDead.
	 */
	public void dead() {
		if (hp > 0) {
			setStates(ST_STOP);
		} else
			setStates(ST_DEAD);
	}

	byte[] motion;

	/**
	 * Per-tick logic of the player mode. Input is read first, then gravity, then a zero-hp sprite
	 * is forced into DEAD, and only then are queued states committed, so key changes from this
	 * tick apply now. Grounded states call roleMove(0, 10) to press the sprite onto the floor; if
	 * the floor is missing, roleMove switches it to DECLINE.
	 */
	public void move0() {
		dealKey();
		getdistance();
		if (hp <=0&&curStates != ST_DEAD ) {
			hp = 0;

			setStates(ST_DEAD);
		}
		checkNextState();
		switch (curStates) {
		case ST_STOP:
			// Idle cycle of 8 ticks; index wraps to 0.
			motion = new byte[] { 0, 0, 1, 1, 0, 0, 2, 2 };
			curIndex = motion[index];
			roleMove(0, 10);
			if (++index == motion.length)
				index = 0;
			break;
		case ST_MOVE:
			motion = new byte[] { 4, 5, 6, 7, 8, 9, 10, 11 };
			curIndex = motion[index];
			// The controlled sprite moves by its input velocity; a scripted or auto-moving one
			// walks step pixels in dir.
			if (GameEngine.spriteIndex == ID&&!autoMove) {
				roleMove(disX, disY);
			}else
				roleMove(dir == DIR_LEFT?-step:step, 10);
			if (++index >= motion.length)
				index = 0;
			break;
		case ST_JUMP:
			// Frame 35 while rising or at the apex, 37 once falling.
			curIndex = speedY <= 0 ? 35 : 37;
			// After a diagonal jump (jumpKey set) the sprite keeps drifting step pixels in dir
			// until a horizontal key is held.
			if (GameEngine.spriteIndex == ID&&!autoMove && !jumpKey)
				roleMove(disX, disY);
			else
				roleMove(dir == DIR_LEFT?-step:step, disY);
			break;
		// Combo of 25 frames. At index 5, 10, 14 and 19 the chain ends unless ctrl set isConAtt
		// during that stage; continuing clears the flag, so each stage needs a new press. Example:
		// a single press plays frames 12, 13, 14, 16, 15 and stops.
		case ST_ATTACK:
			motion = new byte[] { 12, 13, 14, 16, 15, 17, 18, 19, 20, 21, 18,
					22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 31 };
			curIndex = motion[index];
			roleMove(0, 10);
			if (++index >= motion.length) {
				setStates(ST_STOP);
				break;
			} else if ((index == 5 || index == 10 || index == 14 || index == 19)) {
				if (!isConAtt) {
					setStates(ST_STOP);
					break;
				} else
					isConAtt = false;
			}
			break;
		case ST_DECLINE:
			curIndex = 37;
			if (GameEngine.spriteIndex == ID&&!autoMove)
				roleMove(disX, disY);
			else
				roleMove(0, 10);
			break;
		case ST_DEAD:
			curIndex = 46;
			roleMove(disX, disY);
			// After 10 ticks of the death state the canvas is switched to the pass effect. index keeps
			// growing, so this call repeats every tick.
			if (++index >= 10) {
				MyGameCanvas.setST(MyGameCanvas.ST_PASS_EFFECT);
			}
			break;
		// Lasts 8 ticks (index 0..7); drawLevUp draws its six frames during index 0..5.
		case ST_LEVELUP:
			curIndex = 0;
			floatMove(0, 0);
			drawLevUp(x + w / 2, y, 45, index);
			if (++index > 7)
				setStates(ST_STOP);
			break;
		// Frame 3 also halves the hit height in getSize.
		case ST_SQUAT:
			curIndex = 3;
			roleMove(0, 10);
			break;
		case ST_JUMP_ATT:
			motion = new byte[] { 12, 13, 14, 16, 15 };
			curIndex = motion[index];
			if (GameEngine.spriteIndex == ID&&!autoMove&&!jumpKey)
				roleMove(disX, disY);
			else
				roleMove(dir == DIR_LEFT?-step:step, 10);
			if (++index == motion.length)
				setStates(ST_JUMP);
			break;
		// A knocked-down player resolves at once through dead().
		case ST_DOWN:
			curIndex = 0;
			roleMove(disX, disY);
			dead();
			break;
		case ST_UP:
			motion = new byte[] { 47, 0 };
			curIndex = motion[index];
			roleMove(0, 10);
			if (++index >= motion.length) {
				setStates(ST_STOP);
			}
			break;
		case ST_INJURE2:
			curIndex = 43;
			roleMove(disX, disY);
			break;
		// -1 frames are skipped by paint, so the sprite blinks while shrinking before settling in
		// SMALL; BIGGER plays the same frames in reverse back to STOP.
		case ST_SMALLER:
			motion = new byte[] { 0, -1, 49, -1, 50, -1, 51 };
			curIndex = motion[index];
			roleMove(0, 10);
			if (++index >= motion.length)
				setStates(ST_SMALL);
			break;
		case ST_SMALL:
			curIndex = 51;
			roleMove(0, 10);
			break;
		case ST_BIGGER:
			motion = new byte[] { 51, -1, 50, -1, 49, -1, 0 };
			curIndex = motion[index];
			roleMove(0, 10);
			if (++index >= motion.length)
				setStates(ST_STOP);
			break;
		// Rises 20 px per tick without terrain checks until y is at most GameMap.setOffY + 40,
		// then flies.
		case ST_REBORN:
			curIndex = 0;
			floatMove(0, -20);
			if (y <= GameMap.setOffY + 40) {
				setStates(ST_FLY);
			}
			break;
		// Flight lasts 100 ticks using speedX from dealKey and a speedY of ±20 or 0; paint starts
		// blinking the cloud at index 70.
		case ST_FLY:
			curIndex = 0;
			floatMove(speedX, speedY);
			if (++index >= 100) {
				setStates(ST_STOP);
			}
			break;
		// Skill wind-up of 9 frames with getSize run on each; from index 3 the start effect is
		// drawn, variant 7 for skill 0 and 8 otherwise, then SKILL2 follows.
		case ST_SKILL1:
			motion = new byte[] { 0, 39, 40, 41, 42, 41, 42, 41, 42 };
			curIndex = motion[index];
			getSize(curIndex);
			roleMove(0, 5);
			if (index > 2) {
				GameEngine.drawSkillStart(
						 x + (dir == DIR_LEFT ? -25: 20), y,
						skills[skillIndex] == 0 ? 7 : 8, dir == DIR_LEFT,
						index + 1,60);
			}
			if (++index == motion.length)
				setStates(ST_SKILL2);
			break;
		// Skill hold. At index 1 the helper of the current skill is placed: skill 0 puts
		// GameEngine.tang 30 px left of GameMap.setOffX facing right; skill 1 puts GameEngine.sha
		// 240 px right of it when facing left, else 30 px left, facing the player's way. The state
		// ends when GameEngine.skillTime is 0, which move1 sets when its light finishes;
		// superTime, set to 999 by ctrl, is then cleared.
		case ST_SKILL2:
			motion = new byte[] {0,0,1,1,0,0,2,2};
			curIndex = motion[index%motion.length];
			roleMove(0, 5);
			switch (skills[skillIndex]) {
			case 0:
				if (index == 1) {
					GameEngine.tang.visible = true;
					GameEngine.tang.setStates(ST_SKILL1);
					GameEngine.tang.x = GameMap.setOffX-30;
					GameEngine.tang.y = y;
					GameEngine.tang.setDir(DIR_RIGHT);
				}
				break;
			case 1:
				if (index == 1) {
					GameEngine.sha.visible = true;
					GameEngine.sha.setStates(ST_SKILL1);
					GameEngine.sha.setDir(dir);
					if (dir == DIR_LEFT) {
						GameEngine.sha.x = GameMap.setOffX+240;
					}	
					else GameEngine.sha.x = GameMap.setOffX-30;
					GameEngine.sha.y = y;
				}
				break;
			default:
				break;
			}
			index++;
			if (GameEngine.skillTime==0)
					{
				setStates(ST_STOP);
				superTime = 0;
			}
			break;
		default:
			break;
		}
	}

	

	/**
	 * ST_SKILL1 moves this sprite 10 px per tick to the right without terrain checks until x
	 * passes GameMap.setOffX + 80, then a speech phase and a run-off phase follow.
	 */
	public void move1() {
		checkNextState();
		switch (curStates) {
		case ST_STOP:
			motion = new byte[] { 4, 4, 5, 5 };
			curIndex = motion[index];
			roleMove(0, 10);
			if (++index >= motion.length)
				index = 0;
			break;
		case ST_MOVE:
			motion = new byte[] { 0, 0, 1, 1, 2, 2, 3, 3 };
			curIndex = motion[index%motion.length];
			roleMove(dir == DIR_LEFT?-step:step, 10);
			if (++index >= motion.length)
				index = 0;
			break;
		case ST_DECLINE:
			curIndex = 3;
			roleMove(0, 5);
			break;
		case ST_SKILL1:
			motion = new byte[] {0,0,1,1,2,2,3,3};
			curIndex = motion[index%motion.length];
			getSize(curIndex);
			index++;
			x += 10;
			if (x > GameMap.setOffX + 120 - 40) {
				setStates(ST_SKILL2);
			}
			break;
		// Eight ticks of speech effect chosen from talkmotion; lightIndex is reset before SKILL3
		// so drawLight starts from its first step.
		case ST_SKILL2:
			motion = new byte[] { 4, 4, 5, 5 };
			curIndex = motion[index%motion.length];
			getSize(curIndex);
			byte[] talkmotion={10,10,10,10, 5,5,5, 5};
			GameEngine.drawSkillStart(
					 x + (dir == DIR_LEFT ? -65: 20), y,
					talkmotion[index],dir == DIR_LEFT,index,60);
			if (++index >= talkmotion.length) {
				setStates(ST_SKILL3);
			lightIndex = 0;
			}
			break;
		// Runs right until past GameMap.setOffX + 240, then draws the light each tick. drawLight
		// advances lightIndex, so it reaches 11 after eleven draws, when all four light columns
		// have finished; the sprite hides, engine.lightHit() runs and skillTime is cleared, which
		// ends move0's SKILL2.
		case ST_SKILL3:
			x += 10;
			motion = new byte[] {0,0,1,1,2,2,3,3};
			curIndex = motion[index%motion.length];
			getSize(curIndex);
			index++;
			if (x > GameMap.setOffX + 240) {
				drawLight(60);
				if(lightIndex==11)
				{
					visible = false;
					engine.lightHit();//伤害触发
				GameEngine.skillTime=0;		
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Walk and idle like the other simple modes; ST_SKILL plays four frames once and returns to
	 * STOP.
	 */
	public void move2() {
		checkNextState();
		switch (curStates) {
		case ST_STOP:
			motion = new byte[] { 0, 0, 1, 1 };
			curIndex = motion[index];
			roleMove(0, 10);
			if (++index >= motion.length)
				index = 0;
			break;
		case ST_MOVE:
			motion = new byte[] { 2, 3, 4, 5, 6, 7, 8, 9 };
			curIndex = motion[index%motion.length];
			roleMove(dir == DIR_LEFT?-step:step, 10);
			if (++index >= motion.length)
				index = 0;
			break;
		case ST_DECLINE:
			curIndex = 10;
			roleMove(0, 10);
			break;
		case ST_SKILL:
			motion=new byte[]{10,11,12,13};
			curIndex=motion[index%motion.length];
			roleMove(0, 10);
			if(++index>=motion.length)setStates(ST_STOP);
			break;
		default:
			break;
		}
	}

	public void move3() {
		checkNextState();
		switch (curStates) {
		case ST_STOP:
			motion = new byte[] { 0, 0, 1, 1 };
			curIndex = motion[index];
			roleMove(0, 10);
			if (++index >= motion.length)
				index = 0;
			break;
		case ST_MOVE:
			motion = new byte[] { 2, 3, 4, 5, 6, 7, 8, 9 };
			curIndex = motion[index%motion.length];
			roleMove(dir == DIR_LEFT?-step:step, 10);
			if (++index >= motion.length)
				index = 0;
			break;
		case ST_DECLINE:
			curIndex = 9;
			roleMove(0, 10);
			break;
		// Dashes 15 px per tick in dir without terrain checks until it passes sprite[0]: 20 px
		// beyond it going left, 40 px beyond going right.
		case ST_SKILL1:
			motion = new byte[] { 2, 3, 4, 5, 6, 7, 8, 9};
			curIndex = motion[index%motion.length];
			index++;
			if(dir==DIR_LEFT){this.x -= 15;
			if (this.x<GameEngine.sprite[0].x-20)
				setStates(ST_SKILL2);}
			else {this.x += 15;
			if (this.x>GameEngine.sprite[0].x+40)
				setStates(ST_SKILL2);}
			break;
		// Three frames, then the sprite hides, sets GameEngine.skillTime to 22 and fires a
		// roleShot from its centre carrying sprite[0].allAtt as damage.
		case ST_SKILL2:
			motion=new byte[]{10,11,12};
			curIndex=motion[index%motion.length];
			getSize(curIndex);
			if(++index==motion.length){visible=false;
			GameEngine.skillTime=22;	
			GameEngine.addShot(GameEngine.roleShot,3, x + w / 2, y -34+5,
					 (dir == DIR_LEFT ? -10: 10), 0, GameEngine.sprite[0].allAtt);}
			break;
		default:
			break;
		}
	}

	/**
	 * Fallback for modes without their own routine: a single frame, walking step pixels in dir
	 * while in MOVE.
	 */
	public void move4() {
		checkNextState();
		switch (curStates) {
		case ST_STOP:
			curIndex = 0;
			roleMove(0, 10);
			break;
		case ST_MOVE:
			curIndex = 0;
			roleMove(dir == DIR_LEFT?-step:step, 10);
			break;
		case ST_DECLINE:
			curIndex = 0;
			roleMove(0, 10);
			break;
		default:
			break;
		}
	}

	public void move16() {
		checkNextState();
		switch (curStates) {
		case ST_STOP:
			curIndex = 0;
			roleMove(0, 10);
			break;
		case ST_MOVE:
			motion = new byte[] { 1, 0, 2, 0 };
			curIndex = motion[index];
			roleMove(dir == DIR_LEFT?-step:step, 10);
			if (++index >= motion.length)
				index = 0;
			break;
		default:
			break;
		}
	}
	/**
	 * Heart position fixed when showHeart runs (x+25, y-52) and moved only by move22's SKILL1,
	 * independent of later sprite motion.
	 */
	short[] heartPos=new short[2];
	boolean showHeart;
	public void showHeart(){
		showHeart=true;
		heartPos[0]=(short)(x+25);
		heartPos[1]=(short)(y-52);
	}
	public void drawHeart(int lev){
		if(!showHeart)return;
		Tools.addObject(77, heartPos[0], heartPos[1], 36, (byte) 0, lev);
	}
	/**
	 * Mode 22 never touches terrain; floatMove only keeps it within the map.
	 */
	public void move22() {
		checkNextState();
		switch (curStates) {
		case ST_STOP:
			 motion = new byte[]{0,0,1,1};
			 curIndex = motion[index%motion.length];
			 floatMove(0, 0);
			 // index runs 0..19 here, so three shots (left, right and upward) fire once every 20
			 // ticks, on the last tick of each cycle.
			 if (index%20==19) {
					GameEngine.addShot(GameEngine.enemyShot, 5, x + w / 2,
							y - 110, -10, 0, 0);
					GameEngine.addShot(GameEngine.enemyShot, 5, x + w / 2,
							y - 110, 10, 0, 0);
					GameEngine.addShot(GameEngine.enemyShot, 6, x + w / 2,
							y - 110, 0, -10, 0);
				}
			 if(++index>=20)index = 0;
			 break;
		case ST_MOVE:
			 motion = new byte[]{0,0,1,1};
			 curIndex = motion[index];
			 floatMove(0, -step);
			 if(++index>=motion.length)
				 index = 0;
			 break;
		// Rises step*8 px per tick for 6 ticks; with mode 22's step 4 that is 192 px. SKILL2
		// descends the same distance.
		case ST_ATTACK:
			curIndex = 1;
			floatMove(0, -step*8);
			if(++index >= 6)
				setStates(ST_STOP);
			break;
		// Random blasts over a 110×88 area each tick; after index 30 the sprite blinks on even
		// gameIndex, and at 50 it is marked dead, which lets run pay the reward.
		case ST_DEAD:
			curIndex = 1;
			if(index>30&&GameMIDlet.gameIndex % 2==0)curIndex =-1;
			floatMove(0, 0);
			GameEngine.AddBlastEffectList(
					x + Event.getRandom(0, 110), y
							- Event.getRandom(0, 88), 3, 0);
			if (++index >= 50) {
				isDead = true;
			}
			break;
		// A 38-tick heart attack: the heart rises 8 px per tick for 8 ticks (64 px), a blast fires
		// every 4 ticks from index 8 to 28, then it drops for 8 ticks back to where it started.
		case ST_SKILL1:
			curIndex = 1;
			floatMove(0,0);
			if(index == 0)showHeart();
			if (index < 8){
				 heartPos[1]-=8;
			}
			else if(index>29&&index<38){
				heartPos[1]+=8;
			}
			if (index >= 8&&index<=29&&index%4==0) {
				GameEngine.AddBlastEffectList(
						heartPos[0] + 9, heartPos[1]-9, 5, 0);
			}
			if(++index >= 38){
				showHeart=false;
				setStates(ST_STOP);
			}
			break;
		case ST_SKILL2:
			curIndex = 0;
			floatMove(0, step*8);
			if(++index >= 6)
				setStates(ST_STOP);
			break;
		default:
			break;
		}
	}

	/**
	 * Chooses mode 23's phases together with move23 and sprite[3]. From STOP it vanishes and
	 * resets sprite[3].hitNum so hits are counted anew. While floating, more than 9 hits on
	 * sprite[3] make it drop (DECLINE) with 99 ticks of superTime; otherwise, after 50 ticks of
	 * floating with the player to its left, it casts SKILL and sets sprite[3] to ATTACK. The
	 * player being to its right restarts that count.
	 */
	public void AI_金角大王() {
		if (hp <= 0 || ID == GameEngine.spriteIndex||autoMove||!Script.isNormal||backTime>0)
			return;
		int rx = GameEngine.sprite[GameEngine.spriteIndex].x + GameEngine.sprite[GameEngine.spriteIndex].w / 2;
		int ry = GameEngine.sprite[GameEngine.spriteIndex].y;
		int ex = x + w / 2, ey = y;
		int nextPos = ex + (dir == DIR_LEFT ? -step : step);
		switch (curStates) {
		case ST_STOP:
			GameEngine.sprite[3].hitNum = 0;
			setStates(ST_DISAPPEAR);
			break;
		// A charge stops short of a hazard by switching to REST.
		case ST_ATTACK: {
			if (nextAreaIsDanger(nextPos, y + 10))
			setStates(ST_REST);
			break;
		}
		case ST_FLOAT:
			if (GameEngine.sprite[3].hitNum > 9) {
				setStates(ST_DECLINE);
				superTime=99;
				break;
			} else if (rx < ex) {
				if (index >= 50) {
					setStates(ST_SKILL);
					GameEngine.sprite[3]
							.setStates(ST_ATTACK);
				}
			} else
				index = 0;
			
			break;
		default:
			break;
		}
	}

	/**
	 * A fall of mode 23 ends in WAIT rather than STOP (see toStopStatus); WAIT leads into a
	 * 20-tick charge at twice step, then a 17-tick REST and back to STOP, where the AI starts the
	 * next vanish.
	 */
	public void move23() {
		getdistance();
		checkNextState();
		switch (curStates) {
		case ST_STOP:
			motion = new byte[] { 0, 0, 1, 1, 2, 2, 1, 1 };
			curIndex = motion[index];
			roleMove(0, 10);
			if(++index >= motion.length)
				index = 0;
				break;
		case ST_ATTACK:
			motion = new byte[] { 3, 4, 5, 6};
			curIndex = motion[index%motion.length];
			roleMove(dir == DIR_LEFT?-step*2:step*2, 10);
			if (++index >= 20){
				superTime=0;
				setStates(ST_REST);
			}
			break;
		case ST_DECLINE:
			curIndex = 14;
			roleMove(0, 10);
			break;
		case ST_DEAD:
			motion = new byte[] { 15, 16, 17,17,17 };
			curIndex = motion[index];
			roleMove(0, 10);
			if (++index >= motion.length) {
				isDead=true;
			}
			break;
		case ST_SKILL:
			motion = new byte[] { 0, 7, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
					9, 9, 9, 9 };
			curIndex = motion[index%motion.length];
			floatMove(0,0);
			if (++index >= motion.length)
				setStates(ST_FLOAT);
			break;
		case ST_INJURE:
			motion = new byte[] { 14, 14, 0, 0, 0 };
			curIndex = motion[index];
			roleMove(0, 10);
			if (++index >= motion.length)
				dead();
			break;
		case ST_DOWN:
			motion = new byte[] { 15, 16};
			curIndex = motion[index];
			roleMove(0, 10);
			if (++index >= motion.length) {
				dead();
			}
			break;
		case ST_INJURE2:
			curIndex = 14;
			roleMove(disX, disY);
			break;
		// After five frames it reappears; superTime 99 keeps it unhittable through APPEAR.
		case ST_DISAPPEAR:
			motion = new byte[] { 7, 10, 11, 12, 13 };
			curIndex = motion[index];
			floatMove(0,0);
			if (++index >= motion.length) {
				setStates(ST_APPEAR);
				superTime=99;
			}
			break;
		// On the first tick it is placed 50 px right of and 55 px above sprite[3], facing left,
		// before floating begins.
		case ST_APPEAR:
			motion = new byte[] { 13,12, 11, 10, 7};
			curIndex = motion[index];
			if(index==0){
				x = GameEngine.sprite[3].x +
				50;
				y = GameEngine.sprite[3].y - 55;
				this.nextDir = DIR_LEFT;
				this.dir = DIR_LEFT;
			}
			floatMove(0,0);
			if (++index >= motion.length) {
				setStates(ST_FLOAT);
				superTime=0;
			}
			break;
		case ST_WAIT:
			 motion = new byte[]{15,16,16,17,17
				 ,16,16,17,17,16,16,17,17};
			 curIndex = motion[index%motion.length];
			 roleMove(0, 10);
			 if(++index>=motion.length)setStates(ST_ATTACK);
			 break;
		case ST_REST:
			 motion = new byte[]{15,16,16,17,17
				 ,16,16,17,17,16,16,17,17,16,16,17,17};
			 curIndex = motion[index%motion.length];
			 roleMove(0, 10);
			 if(++index>=motion.length)setStates(ST_STOP);
			 break;
		case ST_FLOAT:
			 motion = new byte[]{0,0,1,1,2,2,1,1};
			 curIndex = motion[index%motion.length];
			 floatMove(0, 0);
			 index++;
			break;
		default:
			break;
		}
	}

	/**
	 * Floating mode 24 under AI_1. Hurt states push it by speedX on the first tick only. In DEAD
	 * it floats for 3 frames, then falls through roleMove; landing sets nextIsDead via
	 * toStopStatus and the next tick turns that into isDead.
	 */
	public void move24() {
		checkNextState();
		switch (curStates) {
		case ST_STOP:
			motion = new byte[]{0,0,1,1};
			curIndex = motion[index];
			floatMove(0, 0);
			if(++index>=motion.length)index=0;
			break;
		case ST_MOVE:
			motion = new byte[]{0,0,1,1};
			curIndex = motion[index%motion.length];
			floatMove(dir == DIR_LEFT?-step:step, 0);
			if(++index>=motion.length)index=0;
			break;
		case ST_ATTACK:
			motion = new byte[]{ 0,0,0,0,0,3,4,0,6,7,8};
			curIndex = motion[index];
			floatMove(0,0);
			if(++index>=motion.length)setStates(ST_WAIT);
			break;
		case ST_DEAD:
			motion = new byte[]{10,11,12,13,13};
			curIndex = motion[index];
			if(index<3){floatMove(0, 0);index++;}
			else roleMove(0, 10);
			if(nextIsDead){nextIsDead=false;isDead=true;}
			break;
		case ST_INJURE:
		case ST_INJURE2:
			motion = new byte[]{9,9,0,0,0};
			curIndex = motion[index];
			floatMove(speedX, 0);
			if(index == 1)speedX = 0;
			if(++index>=motion.length)dead();
			break;
		// WAIT and REST both last 16 ticks before STOP.
		case ST_WAIT:
		case ST_REST:
			motion = new byte[]{0,0,1,1};
			curIndex = motion[index%motion.length];
			floatMove(0, 0);
			if(++index >= 16)setStates(ST_STOP);
			break;
		default:
			break;
		}
	}

	/**
	 * Mode 25 hops: it advances only on frame 2, and offY lifts the drawn image by 10, 15 and 10
	 * px over those ticks; run clears offY each tick, so a lift applies only to the tick that sets
	 * it. Its attack is a hopping lunge at index 5..7.
	 */
	public void move25() {
		getdistance();
		checkNextState();
		byte[] adjustY;
		switch (curStates) {
		case ST_STOP:
			motion = new byte[]{0,0,1,1};
			curIndex = motion[index];
			roleMove(0, 10);
			if(++index>=motion.length)index=0;
			break;
		case ST_MOVE:
			motion = new byte[]{1,1,1,2,2,2};
			curIndex = motion[index%motion.length];
			adjustY = new byte[]{0,0,0,-10,-15,-10};
			offY = adjustY[index];
			roleMove(curIndex==2?(dir == DIR_LEFT?-step:step):0, 10);
			if(++index>=motion.length)index=0;
			break;
		case ST_ATTACK:
			motion = new byte[]{0,0,0,0,0,3,3,3,4,4,4};
			adjustY = new byte[]{0,0,0,0,0,-10,-15,-10,0,0,0};
			offY = adjustY[index];
			curIndex = motion[index];
			roleMove(index>=5&&index<=7?(dir == DIR_LEFT?-step:step):0, 10);
			if(++index>=motion.length)setStates(ST_WAIT);
			break;
		case ST_DECLINE:
			curIndex = 2;
			roleMove(0, 10);
			break;
		// Modes without a death animation hide (-1) and are marked dead at once.
		case ST_DEAD:
			curIndex = -1;
			isDead = true;
			break;
		case ST_INJURE:
			motion = new byte[]{5,5,4,4,4};
			curIndex = motion[index];
			roleMove(0, 10);
			if(++index>=motion.length)dead();
			break;
		case ST_DOWN:
			curIndex = 6;
			roleMove(0, 10);
			if(++index>=10)dead();
			break;
		case ST_WAIT:
		case ST_REST:
			motion = new byte[]{0,0,1,1};
			curIndex = motion[index%motion.length];
			roleMove(0, 10);
			if(++index>=16)setStates(ST_STOP);
			break;
		case ST_INJURE2:
			curIndex = 5;
			roleMove(disX, disY);
			break;
		default:
			break;
		}
	}

	/**
	 * Used for modes 26 and 30. The attack plays three frames in place, and setAttArea gives a
	 * 22×33 hit box for the whole attack.
	 */
	public void move26() {
		getdistance();
		checkNextState();
		switch (curStates) {
		case ST_STOP:
			curIndex = 0;
			roleMove(0, 10);
			break;
		case ST_MOVE:
			motion = new byte[]{0,1,2};
			curIndex = motion[index%motion.length];
			roleMove(dir == DIR_LEFT?-step:step, 10);
			if(++index>=motion.length)index=0;
			break;
		case ST_ATTACK:
			motion = new byte[]{0,1,2};
			curIndex = motion[index];
			roleMove(0, 10);
			if(++index>=motion.length)setStates(ST_WAIT);
			break;
		case ST_DECLINE:
			curIndex = 0;
			roleMove(0, 10);
			break;
		case ST_DEAD:
			curIndex = -1;
			isDead = true;
			break;
		case ST_INJURE:
			motion = new byte[]{3,3,0,0,0};
			curIndex = motion[index];
			roleMove(0, 10);
			if(++index>=motion.length)dead();
			break;
		case ST_DOWN:
			curIndex = 4;
			roleMove(0, 10);
			if(++index>=10)dead();
			break;
		case ST_WAIT:
		case ST_REST:
			curIndex = 0;
			roleMove(0, 10);
			if(++index>=16)setStates(ST_STOP);
			break;
		case ST_INJURE2:
			curIndex = 3;
			roleMove(disX, disY);
			break;
		default:
			break;
		}
	}

	/**
	 * After a five-tick wind-up the attack dashes at twice step for 12 ticks, leaving a blast
	 * every other tick, flagged by facing.
	 */
	public void move27() {
		getdistance();
		checkNextState();
		switch (curStates) {
		case ST_STOP:
			motion = new byte[]{0,0,1,1};
			curIndex = motion[index];
			roleMove(0, 10);
			if(++index>=motion.length)index=0;
			break;
		case ST_MOVE:
			motion = new byte[]{2,2,3,3,4,4,5,5};
			curIndex = motion[index];
			roleMove(dir == DIR_LEFT?-step:step, 10);
			if(++index>=motion.length)index=0;
			break;
		case ST_ATTACK:
			motion = new byte[]{0,0,0,0,0,2,3,4,5,2,3,4,5,2,3,4,5};
			curIndex = motion[index];
			if(index>4){
				if(index%2==0)
					GameEngine.AddBlastEffectList(x + w / 2, y, 6, dir == DIR_LEFT?1:0);
				roleMove(2*(dir == DIR_LEFT?-step:step), 10);
			}else roleMove(0, 10);
			if(++index>=motion.length)setStates(ST_WAIT);
			break;
		case ST_DECLINE:
			curIndex = 0;
			roleMove(0, 10);
			break;
		case ST_DEAD:
			motion = new byte[]{8,9};
			curIndex = motion[index];
			roleMove(0, 10);
			if(++index>=motion.length)isDead = true;
			break;
		case ST_INJURE:
			motion = new byte[]{6,6,0,0,0};
			curIndex = motion[index];
			roleMove(0, 10);
			if(++index>=motion.length)dead();
			break;
		case ST_DOWN:
			curIndex = 7;
			roleMove(0, 10);
			if(++index>=10)dead();
			break;
		case ST_WAIT:
		case ST_REST:
			motion = new byte[]{0,0,1,1};
			curIndex = motion[index];
			roleMove(0, 10);
			if(++index>=motion.length)setStates(ST_STOP);
			break;
		case ST_INJURE2:
			curIndex = 6;
			roleMove(disX, disY);
			break;
		default:
			break;
		}
	}

	/**
	 * ATTACK returns straight to STOP rather than WAIT; WAIT and REST last 10 ticks.
	 */
	public void move28() {
		getdistance();
		checkNextState();
		switch (curStates) {
		case ST_STOP:
			curIndex = 5;
			roleMove(0, 10);
			break;
		case ST_MOVE:
			motion = new byte[]{0,1,2,3,4,5};
			curIndex = motion[index];
			roleMove(dir == DIR_LEFT?-step:step, 10);
			if(++index>=motion.length)index=0;
			break;
		case ST_ATTACK:
			motion = new byte[]{5,6,6,6,7,8,5,5,5,5,5,5,5,5};
			curIndex = motion[index];
			roleMove(0, 10);
			if(++index>=motion.length)setStates(ST_STOP);
			break;
		case ST_DECLINE:
			curIndex = 5;
			roleMove(0, 10);
			break;
		case ST_DEAD:
			curIndex = -1;
			isDead = true;
			break;
		case ST_INJURE:
			motion = new byte[]{9,9,5,5,5};
			curIndex = motion[index];
			roleMove(0, 10);
			if(++index>=motion.length)dead();
			break;
		case ST_DOWN:
			curIndex = 10;
			roleMove(0, 10);
			if(++index>=10)dead();
			break;
		case ST_WAIT:
		case ST_REST:
			curIndex = 5;
			roleMove(0, 10);
			if(++index>=10)setStates(ST_STOP);
			break;
		case ST_INJURE2:
			curIndex = 9;
			roleMove(disX, disY);
			break;
		default:
			break;
		}
	}

	/**
	 * Same pattern as move28 with its own frames; setAttArea gives the attack a hit box only on
	 * frame 3.
	 */
	public void move29() {
		getdistance();
		checkNextState();
		switch (curStates) {
		case ST_STOP:
			curIndex = 0;
			roleMove(0, 10);
			break;
		case ST_MOVE:
			motion = new byte[]{1,0,2,0};
			curIndex = motion[index];
			roleMove(dir == DIR_LEFT?-step:step, 10);
			if(++index>=motion.length)index=0;
			break;
		case ST_ATTACK:
			motion = new byte[]{0,0,0,0,0,3,3,0};
			curIndex = motion[index];
			roleMove(0, 10);
			if(++index>=motion.length)setStates(ST_WAIT);
			break;
		case ST_DECLINE:
			curIndex = 0;
			roleMove(0, 10);
			break;
		case ST_DEAD:
			curIndex = -1;
			isDead = true;
			break;
		case ST_INJURE:
			motion = new byte[]{4,4,0,0,0};
			curIndex = motion[index];
			roleMove(0, 10);
			if(++index>=motion.length)dead();
			break;
		case ST_DOWN:
			curIndex = 5;
			roleMove(0, 10);
			if(++index>=10)dead();
			break;
		case ST_WAIT:
		case ST_REST:
			curIndex = 0;
			roleMove(0, 10);
			if(++index>=10)setStates(ST_STOP);
			break;
		case ST_INJURE2:
			curIndex = 4;
			roleMove(disX, disY);
			break;
		default:
			break;
		}
	}

	/**
	 * Stationary mode 31. A hit recorded by injure becomes a one-pixel draw offset for this tick.
	 * ATTACK charges for 12 ticks and then fires leftward: shot 7 carrying attack once
	 * Script.scriptVar[60] is at least 3, otherwise shot 4 with zero damage.
	 */
	public void move31() {
		checkNextState();
		if(isHit){
			isHit = false;
			offX = 1;
		}
		switch (curStates) {
		case ST_STOP:
			curIndex = 0;
			floatMove(0, 0);
			break;
		case ST_ATTACK:
			motion = new byte[]{1,1,2,2,1,1,2,2,1,1,2,2};
			curIndex = motion[index];
			floatMove(0, 0);
			if(++index>=motion.length){
				if(Script.scriptVar[60]>=3)
					GameEngine.addShot(GameEngine.enemyShot, 7, x-20, y-22+8, -10, 0, attack);
				else
					GameEngine.addShot(GameEngine.enemyShot, 4, x-20, y-22+8, -10, 0, 0);
				setStates(ST_STOP);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Mode 32 under AI_白骨精. SKILL lasts 25 ticks, renewing superTime to 99 at index 0, 8 and 16,
	 * then charges at twice step for 14 frames; superTime is cleared when the charge ends or when
	 * the AI stops it at a hazard.
	 */
	public void move32() {
		getdistance();
		checkNextState();
		switch (curStates) {
		case ST_STOP:
			motion = new byte[]{0,0,1,1};
			curIndex = motion[index];
			roleMove(0, 10);
			if(++index>=motion.length)index=0;
			break;
		case ST_MOVE:
			motion = new byte[]{2,2,3,3};
			curIndex = motion[index%motion.length];
			roleMove(dir == DIR_LEFT?-step:step, 10);
			if(++index>=motion.length)index=0;
			break;
		case ST_ATTACK:
			motion = new byte[]{4,5,10,11,12,13,10,11,12,13,10,11,12,13};
			curIndex = motion[index];
			roleMove(dir == DIR_LEFT?-step*2:step*2, 10);
			if(++index>=motion.length){
				superTime=0;
				setStates(ST_WAIT);
			}
			break;
		case ST_DECLINE:
			curIndex = 2;
			roleMove(0, 10);
			break;
		case ST_DEAD:
			motion = new byte[]{8,8,9,9,9,9,9,9};
			curIndex = motion[index];
			roleMove(0, 10);
			// This death state does not set isDead, so the exp (in full, as a boss's) and drop are
			// given here, once, when the last frame is reached. index then stays on that frame.
			if(index<motion.length-1){
				index++;
				// 死亡动画播完时结算经验和掉落
				if(index==motion.length-1){
					GameEngine.AddBlastEffectList(x+w/2, y, 4, 0);
					int temp=isBoss()?getExp:Math.max(0, getExp-getExp*(GameEngine.sprite[0].level-level)/10);
					GameEngine.sprite[0].getExp(temp);
					drop();
				}
			}
			break;
		case ST_SKILL:
			curIndex = 0;
			roleMove(0, 10);
			if(index==0||index==8||index==16){
				superTime=99;
				GameEngine.AddBlastEffectList(x+w/2, y-16, 0, 0);
			}
			if(++index>24)setStates(ST_ATTACK);
			break;
		case ST_INJURE:
			motion = new byte[]{6,6,7,7,0};
			curIndex = motion[index];
			roleMove(0, 10);
			if(++index>=motion.length)dead();
			break;
		case ST_DOWN:
			curIndex = 0;
			roleMove(0, 10);
			if(++index>=1)dead();
			break;
		case ST_WAIT:
		case ST_REST:
			motion = new byte[]{0,0,1,1};
			curIndex = motion[index%motion.length];
			roleMove(0, 10);
			if(++index>=16)setStates(ST_STOP);
			break;
		// INJURE2 holds its last frame until landing turns it into DOWN.
		case ST_INJURE2:
			motion = new byte[]{6,6,7,7,6};
			curIndex = motion[index];
			if(index<motion.length-1)index++;
			roleMove(disX, disY);
			break;
		default:
			break;
		}
	}

	/**
	 * Dragon parts as short arrays: [0] x, [1] y, [2] sweep direction, [3] state, [4] tick
	 * counter; for the hands, [5] picks the state after a retract (1 parks the hand in state 0,
	 * anything else resumes sweeping in state 1).
	 */
	short[] leftHand = new short[6];
	short[] rightHand = new short[6];
	short[] head = new short[5];

	/**
	 * Drives mode 33. Each sweeping hand turns at the ends of its range: the left between
	 * startPosX-120 and startPosX-25, the right between startPosX+25 and startPosX+120. While the
	 * head is in state 0, the hand on the player's side slams (state 3) when the player is within
	 * 23 px of it, and the head waits in state 3 until that hand has retracted. If both hands are
	 * parked the head is sent down (state 19, ST_DOWN).
	 */
	public void AI_龙头() {
		int rx = GameEngine.sprite[0].x + GameEngine.sprite[0].w / 2;
		int ry = GameEngine.sprite[0].y;
		if (leftHand[0] < startPosX - 120)
			leftHand[2] = DIR_RIGHT;
		else if (leftHand[0] > startPosX - 25)
			leftHand[2] = DIR_LEFT;

		if (rightHand[0] < startPosX + 25)
			rightHand[2] = DIR_RIGHT;
		else if (rightHand[0] > startPosX + 120)
			rightHand[2] = DIR_LEFT;

		switch (head[3]) {
		case 0:
			if (rx < startPosX) { // 玩家在左边
				if (Math.abs(rx - leftHand[0]) < 23 && leftHand[3] == 1) {
					leftHand[3] = 3;
					leftHand[4] = 0;
					head[3] = 3;
				}
			} else {
				if (Math.abs(rx - rightHand[0]) < 23 && rightHand[3] == 1) {
					rightHand[3] = 3;
					rightHand[4] = 0;
					head[3] = 3;
				}
			}

			if (leftHand[3] == 0 && rightHand[3] == 0) {
				head[3] = 19;
				head[4] = 0;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draw offsets set by getSize: lx or rx shifts sx left depending on mirroring and dy shifts
	 * sy; drawDragon adds them to the hand and head positions.
	 */
	int lx, rx, dy;

	/**
	 * Hand cycle: state 1 sweeps 3 px per tick; state 3 slams down 10 px per tick for 14 ticks
	 * (140 px); state 23 holds for 20 ticks; state 21 rises for 14 ticks, then returns the hand to
	 * sweeping or parked and the head to state 0, which lets AI_龙头 choose the next slam.
	 */
	public void moveLeftHand() {
		switch (leftHand[3]) {
		case 1:
			leftHand[0] += (leftHand[2] == DIR_LEFT ? -3 : 3);
			break;
		case 3:
			leftHand[1] += 10;
			if (++leftHand[4] >= 14) {
				leftHand[3] = 23;
				leftHand[4] = 0;
			}
			break;
		case 21:
			leftHand[1] -= 10;
			if (++leftHand[4] >= 14) {
				leftHand[3] = leftHand[5] == 1 ? (short) 0 : (short) 1;
				leftHand[4] = 0;
				head[3] = 0;
			}
			break;
		case 23:
			if (lx == 1)
				lx = 0;
			if (++leftHand[4] >= 20) {
				leftHand[3] = 21;
				leftHand[4] = 0;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Same cycle as moveLeftHand for the right hand, using rx.
	 */
	public void moveRightHand() {
		switch (rightHand[3]) {
		case 1:
			rightHand[0] += (rightHand[2] == DIR_LEFT ? -3 : 3);
			break;
		case 3:
			rightHand[1] += 10;
			if (++rightHand[4] >= 14) {
				rightHand[3] = 23;
				rightHand[4] = 0;
			}
			break;
		case 21:
			rightHand[1] -= 10;
			if (++rightHand[4] >= 14) {
				rightHand[3] = rightHand[5] == 1 ? (short) 0 : (short) 1;
				rightHand[4] = 0;
				head[3] = 0;
			}
			break;
		case 23:
			if (rx == 1)
				rx = 0;
			if (++rightHand[4] >= 20) {
				rightHand[3] = 21;
				rightHand[4] = 0;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Head states use the ST_ numbers: DOWN (19) lowers it 10 px per tick for 16 ticks, SKILL (9)
	 * holds for 20, REST (23) raises it back and sets both hands sweeping; DEAD (5) throws blasts
	 * for 50 ticks and then marks the sprite dead.
	 */
	public void moveHead() {
		switch (head[3]) {
		case ST_DEAD:
			GameEngine.AddBlastEffectList(
					head[0] + Event.getRandom(-58, 58), head[1]
							- Event.getRandom(0, 116), 3, 0);
			if (++head[4] >= 50) {
				head[4] = 0;
				isDead = true;
			}
			break;
		case ST_SKILL:
			if (++head[4] >= 20) {
				head[4] = 0;
				head[3] = 23;
			}
			break;
		case ST_DOWN:
			head[1] += 10;
			if (++head[4] >= 16) {
				head[4] = 0;
				head[3] = 9;
			}
			break;
		case ST_REST:
			head[1] -= 10;
			if (dy == 1)
				dy = 0;
			if (++head[4] >= 16) {
				head[4] = 0;
				head[3] = 0;
				leftHand[3] = 1;
				rightHand[3] = 1;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Places the head at the spawn point and the hands 80 px to each side and 10 px lower, both
	 * sweeping, the left heading right and the right heading left.
	 */
	public void initDragon(int x, int y) {
		head[0] = (short) x;
		head[1] = (short) y;
		head[2] = 1;
		head[3] = 0;
		head[4] = 0;

		// 左手
		leftHand[0] = (short) (x - 80);
		leftHand[1] = (short) (y + 10);
		leftHand[2] = 1;
		leftHand[3] = 1;
		leftHand[4] = 0;
		leftHand[5] = 0;

		// right
		rightHand[0] = (short) (x + 80);
		rightHand[1] = (short) (y + 10);
		rightHand[2] = 3;
		rightHand[3] = 1;

		leftHand[4] = 0;
		leftHand[5] = 0;
	}

	public void move33() {
		moveLeftHand();
		moveRightHand();
		moveHead();
	}

	/**
	 * Draws each arm as three segment images at 1/4, 2/4 and 3/4 of the way from head to hand,
	 * then the hand one level above. Example: head x 100 and hand x 20 give segment x of 73, 53
	 * and 33 after the -7 shift. The head is hidden on even gameIndex once it has been in state 5
	 * for more than 30 ticks.
	 */
	public void drawDragon(int lev) {
		for (int i = 0; i < 3; i++) {
			Tools.addObject(
					90,
					head[0]
							+ ((leftHand[0] - head[0]) * (i + 1))
							/ 4 - 7, head[1]
							+ ((leftHand[1] - head[1]) * (i + 1))
							/ 4 + 7, Data.clip_hand[1],
					36, (byte) 0, lev );
		}
		Tools.addObject(90, leftHand[0] - 23 + lx, leftHand[1] + 18,
				Data.clip_hand[0], 36, (byte) 0, lev + 1);
		for (int i = 0; i < 3; i++) {
			Tools.addObject(
					90,
					head[0]
							+ ((rightHand[0] - head[0]) * (i + 1))
							/ 4 - 7, head[1]
							+ ((rightHand[1] - head[1]) * (i + 1))
							/ 4 + 7, Data.clip_hand[1],
					36, (byte) 0, lev );
		}

		Tools.addObject(90, rightHand[0] - 23 + rx, rightHand[1] + 18,
				Data.clip_hand[0], 36, (byte) 1, lev + 1);
		if (head[3] != 5||head[4]<=30||GameMIDlet.gameIndex % 2 != 0) {
			Tools.addObject(89, head[0] - 58 + dy, head[1],
					36, (byte) 0, lev + 1);
			Tools.addObject(89, head[0], head[1] + dy,
					36, (byte) 1, lev + 1);
		}
	}

	/**
	 * Floating shooter; on attack tick 7 it fires shot 0 at 15 px per tick in its facing, carrying
	 * attack as damage.
	 */
	public void move34() {
		checkNextState();
		switch (curStates) {
		case ST_STOP:
			motion = new byte[] { 0, 1, 2,1};
			curIndex = motion[index];
			floatMove(0, 0);
			if(++index>=motion.length)index = 0;
			break;
		case ST_MOVE:
			motion = new byte[] { 0, 1, 2,1};
			curIndex = motion[index];
			floatMove(dir == DIR_LEFT?-step:step, 0);
			if(++index>=motion.length)index = 0;
			break;
		case ST_ATTACK:
			motion = new byte[] { 0,0,0,0,0,3,3, 4,4,4,4,4, 3, 0 };
			curIndex = motion[index];
			floatMove(0, 0);
			if(index == 7){
				GameEngine.addShot(GameEngine.enemyShot,
						0, x+w/2, y-19, dir == DIR_LEFT ? -15:15, 0,attack);
			}
			if(++index >= motion.length)setStates(ST_WAIT);
			break;
		case ST_DEAD:
			motion = new byte[] { 6, 7 };
			curIndex = motion[index];
			floatMove(0, 0);
				if(++index >= motion.length) {
				isDead = true;
			}
			break;
		case ST_INJURE:
		case ST_INJURE2:
			motion = new byte[] { 5, 5, 0, 0, 0};
			curIndex = motion[index];
			floatMove(speedX, 0);
			if(index == 1)speedX = 0;
			if(++index >= motion.length)dead();
			break;
		case ST_WAIT:
		case ST_REST:
			motion = new byte[] { 0,1,2,1 };
			curIndex = motion[index%motion.length];
			floatMove(0, 0);
			if(++index >= 10)setStates(ST_STOP);
			break;
		default:
			break;
		}
	}

	/**
	 * Flyer under AI_3. ATTACK dives forward and down by step and 2*step for 3 ticks. INJURE2
	 * falls under gravity through roleMove, while INJURE stays airborne through floatMove.
	 */
	public void move35() {
		checkNextState();
		switch (curStates) {
		case ST_STOP:
			motion = new byte[] { 0,1,2,1};
			curIndex = motion[index];
			floatMove(0, 0);
			if(++index>=motion.length)index = 0;
			break;
		case ST_MOVE:
			motion = new byte[] { 0,1,2,1};
			curIndex = motion[index];
			floatMove(dir == DIR_LEFT?-step:step, speedY);
			if(++index>=motion.length)index = 0;
			break;
		case ST_ATTACK:
			curIndex = 3;
			floatMove(dir == DIR_LEFT?-step:step, step * 2);
			if(++index>=3)setStates(ST_STOP);
			break;
		case ST_DECLINE:
			curIndex = 5;
			roleMove(0, 10);
			break;
		case ST_DEAD:
			curIndex = -1;
			isDead = true;
			break;
		case ST_INJURE2:
			motion = new byte[] {4,4,5,5,5};
			getdistance();
			curIndex = motion[index];
			roleMove(speedX, disY);
			if(index == 1)speedX = 0;
			if(++index >= motion.length)dead();
			break;
		case ST_INJURE:
			motion = new byte[] {4,4,5,5,5};
			getdistance();
			curIndex = motion[index];
			floatMove(speedX, 0);
			if(index == 1)speedX = 0;
			if(++index >= motion.length)dead();
			break;
		case ST_DOWN:
			curIndex = 5;
			roleMove(0, 10);
			if(++index >= 10)dead();
			break;
		case ST_WAIT:
		case ST_REST:
			motion = new byte[] { 0,1,2,1 };
			curIndex = motion[index%motion.length];
			floatMove(0, 0);
			if(++index >= 10)setStates(ST_STOP);
			break;
		default:
			break;
		}
	}
	/**
	 * Opens through five frames, holds the open frame for GameEngine.rollSpeed ticks, then closes
	 * and waits. STOP, ATTACK and WAIT show the closed frame; the ATTACK animation is advanced by
	 * drawMirror during paint.
	 */
	public void move36() {
		checkNextState();
		switch (curStates) {
		case ST_STOP:
		case ST_ATTACK:
		case ST_WAIT:
			curIndex=4;
			floatMove(0, 0);
			break;
		case ST_SKILL1:
			motion = new byte[] {4, 3, 2, 1, 0};
			curIndex=motion[index];
			floatMove(0, 0);
	
			if(++index>=motion.length)setStates(ST_SKILL2);
			break;
		case ST_SKILL2:
			curIndex=0;
			floatMove(0, 0);
			if (++index>=GameEngine.rollSpeed)setStates(ST_SKILL3);
			break;
		case ST_SKILL3:
			motion = new byte[] {0, 1, 2, 3, 4};
			curIndex=motion[index];
			floatMove(0, 0);
			if(++index>=motion.length)setStates(ST_WAIT);
			break;
		default:
			break;
		}
	}
	/**
	 * Draws the clip for cIndex from clipDat. On frame 0 it adds image 46 with a third argument of
	 * 68*mirror plus 34 on odd gameIndex, so the overlay alternates each frame. While attacking it
	 * also steps index through five frames and queues WAIT, so this state advances at paint time.
	 */
	public void drawMirror(int cx, int cy, int cIndex, int lev) {
		Tools.addObject(imgIndex, cx + offX, cy,
				GameMap.bToi(clipDat[mode][cIndex][0]),
				GameMap.bToi(clipDat[mode][cIndex][1]),
				GameMap.bToi(clipDat[mode][cIndex][2]),
				GameMap.bToi(clipDat[mode][cIndex][3]), 36, (byte) 0,
				lev);
		if (cIndex == 0)Tools.addObject(46, cx + 9, cy - 7,  68*mirror+GameMIDlet.gameIndex % 2*34, 0,34, 58,36, (byte) 0, lev);
		if (curStates == ST_ATTACK) {
			byte[] temp = { 2, 1, 0, 1, 2 };
			Tools.addObject(94, x + (dir == DIR_LEFT?(short) -66: w), y - 20, 0,
					temp[index] * 19, 66, 19, 36, dir == DIR_LEFT?(byte) 1: 0,
					lev - 1);
			if (++index >= temp.length)
				setStates(ST_WAIT);
		}
	}

	/**
	 * SKILL fires shot 1 at index 7, 60 px ahead of the centre, moving 5 px per tick.
	 */
	public void move37() {
		getdistance();
		checkNextState();
		switch (curStates) {
		case ST_STOP:
			curIndex = 0;
			roleMove(0, 10);
			break;
		case ST_MOVE:
			motion = new byte[]{2,0,0,1,1,0,0,2};
			curIndex = motion[index];
			roleMove(index%2==0?(dir == DIR_LEFT?-step:step):0, 10);
			if(++index >= motion.length)
				index = 0;
			break;
		case ST_ATTACK:
			 motion = new byte[] { 0,3,3,3,3, 4, 5,6,6,6,6};
			 curIndex = motion[index];
			 roleMove(0, 10);
			 if(++index >= motion.length)setStates(ST_WAIT);
			 break;
		case ST_DECLINE:
			curIndex = 0;
			roleMove(0, 10);
			break;
		case ST_DEAD:
			curIndex = -1;
			isDead = true;
			break;
		case ST_INJURE:
			 motion = new byte[]{7,0,0,0,0};
			 curIndex = motion[index];
			 roleMove(0, 10);
			  if(++index>=motion.length)dead();
			  break;
		case ST_SKILL:
			 motion = new byte[]{3,8, 9, 8, 9, 8, 9, 4, 5, 6,6,6,6,6,6,6};
			 curIndex = motion[index];
			 roleMove(0, 10);
			 if(index == 7){
				 GameEngine.addShot(GameEngine.enemyShot, 1, x + w / 2+(dir == DIR_LEFT?-60:60),
						y - 26+10,
						(dir == DIR_LEFT ? -5: 5), 0,attack);}
			  if(++index>=motion.length)setStates(ST_WAIT);
			  break;
		case ST_DOWN:
			curIndex = 0;
			roleMove(0, 10);
			dead();
			break;
		case ST_WAIT:
		case ST_REST:
			curIndex = 0;
			roleMove(0, 10);
			if(++index>=10)setStates(ST_STOP);
			 break;
		case ST_INJURE2:
			 curIndex = 0;
			 roleMove(disX, disY);
			  break;
		default:
			break;
		}
	}

	/**
	 * SKILL fires shot 2 from x at index 6, moving 15 px per tick in the facing direction.
	 */
	public void move38() {
		getdistance();
		checkNextState();
		switch (curStates) {
		case ST_STOP:
			curIndex = 0;
			roleMove(0, 10);
			break;
		case ST_MOVE:
			motion = new byte[]{1,2,3,4,5};
			curIndex = motion[index];
			roleMove(dir == DIR_LEFT?-step:step, 10);
			if(++index >= motion.length)
				index = 0;
			break;
		case ST_ATTACK:
			 motion = new byte[]{10,10,9,9};
			 curIndex = motion[index];
			 roleMove(0, 10);
			 if(++index >= motion.length)setStates(ST_WAIT);
			 break;
		case ST_DECLINE:
			curIndex = 7;
			roleMove(0, 10);
			break;
		case ST_DEAD:
			curIndex = -1;
			isDead = true;
			break;
		case ST_SKILL:
			motion = new byte[]{6,7, 7, 7, 7, 7,8,8,8,8,8,8,0};
			curIndex = motion[index];
			roleMove(0, 10);
			if(index == 6){
				 GameEngine.addShot(GameEngine.enemyShot, 2, x, y-26, dir == DIR_LEFT ? -15:15, 0,attack);
			}
			if(++index>=motion.length)setStates(ST_WAIT);
			break;
		case ST_INJURE:
			curIndex=12;
			roleMove(0, 10);
			if (++index >= 5)
			dead();
			break;
		case ST_DOWN:
			curIndex=13;
			roleMove(0, 10);
			if (++index >= 10)
			dead();
			break;
		case ST_WAIT:
		case ST_REST:
			curIndex=0;
			roleMove(0, 10);
			if (++index >=20)setStates(ST_STOP);
			break;
		case ST_INJURE2:
			curIndex=12;
			roleMove(disX, disY);
			break;
		default:
			break;
		}
	}

	/**
	 * Mode 39 ignores terrain; paint draws it through drawDust.
	 */
	public void move39() {
		checkNextState();
		switch (curStates) {
		case ST_STOP:
			motion = new byte[] { 0, 1 };
			curIndex = motion[index%motion.length];
			floatMove(0, 0);
			break;
		case ST_MOVE:
			motion = new byte[] { 0, 1 };
			curIndex = motion[index%motion.length];
			floatMove(dir == DIR_LEFT?-step:step, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Mode 40 moves freely by the speedX/speedY set in roleCtrl. offY = -(gameIndex%4/2) gives 0,
	 * 0, -1, -1, a one-pixel bob every four frames.
	 */
	public void moveRole(){
		checkNextState();
		switch (curStates) {
		case ST_STOP:
			curIndex=0;
			floatMove(0, 0);
			break;
		case ST_MOVE:
		    curIndex=0;
		    floatMove(speedX, speedY);
			break;
		default:
			break;
		}
		offY = (byte) -(GameMIDlet.gameIndex%4/2);
	}
	public void drawRole(int x, int y, int lev){
		Tools.addObject(120, x, y, 36, faceDir == DIR_LEFT?(byte) 1:0, lev);
	}
	/**
	 * Each press sets one axis speed to ±4 and enters MOVE; the other axis keeps its value until
	 * ctrlRelease zeroes both.
	 */
	public void roleCtrl(int key){
		switch (key) {
		case MyGameCanvas.KEY_4:case MyGameCanvas.KEY_LEFT:
			setDir(DIR_LEFT);
			speedX = -4; 
			setStates(ST_MOVE);
			break;
		case MyGameCanvas.KEY_6:case MyGameCanvas.KEY_RIGHT:
			setDir(DIR_RIGHT);
			speedX = 4;
			setStates(ST_MOVE);
			break;
		case MyGameCanvas.KEY_2:case MyGameCanvas.KEY_UP:
			speedY = -4;
			setStates(ST_MOVE);
			break;
		case MyGameCanvas.KEY_8:case MyGameCanvas.KEY_DOWN:
			speedY = 4;
			setStates(ST_MOVE);
			break;
		default:
			break;
		}
	}

	/**
	 * Scratch offsetX, offsetY, width, height shared by all sprites; each call clears it, so a
	 * frame without an entry yields an empty box.
	 */
	static short[] tempAtt=new short[4];
	/**
	 * Builds the current hit box. Outside ATTACK and JUMP_ATT only width and height are zeroed,
	 * except for modes 22 and 31, which always get a box. Offsets are given for an unmirrored
	 * sprite and reflected across it when mirrored. Example, mode 0 frame 27 at x 100, w 19:
	 * unmirrored x is 119 with width 74; mirrored x is 100 + 19 - 19 - 74 = 26, so the box ends at
	 * the sprite's left edge.
	 */
	public void setAttArea(int type, int curFrame) {
		tempAtt[0] = 0;
		tempAtt[1] = 0;
		tempAtt[2] = 0;
		tempAtt[3] = 0;
		if (curStates != ST_ATTACK&&curStates!=ST_JUMP_ATT&&mode!=22&&mode!=31) {
			attArea[3] = 0;
			attArea[2] = 0;
			return;
		}
		switch (mode) {
		case 0:
			switch (curFrame) {
			case 14:
				tempAtt[0] = 19;
				tempAtt[1] = 6;
				tempAtt[2] = 23;
				tempAtt[3] = 42;
				break;
			case 19: // 激斩
				tempAtt[0] = 19;
				tempAtt[1] = 0;
				tempAtt[2] = 35;
				tempAtt[3] = 23;
				break;
			case 22: // 振燕
				tempAtt[0] = 19;
				tempAtt[1] = -8;
				tempAtt[2] = 34;
				tempAtt[3] = 61;
				break;
			case 27: // 斩月
				tempAtt[0] = 19;
				tempAtt[1] = -12;
				tempAtt[2] = 74;
				tempAtt[3] = 40;
				break;
			case 31:
				tempAtt[0] = 0;
				tempAtt[1] = 0;
				tempAtt[2] = 96;
				tempAtt[3] = 36;
				break;
			case 33:
				tempAtt[0] = -74;
				tempAtt[1] = 0;
				tempAtt[2] = 93;
				tempAtt[3] = 36;
				break;
			}
			break;
		case 22:
			tempAtt[0] = 0;
			tempAtt[1] = 0;
			tempAtt[2] = w;
			tempAtt[3] = h;
			break;
		case 23:
			switch (curFrame) {
			case 3:
			case 4:
			case 5:
			case 6:
				tempAtt[0] = -23;
				tempAtt[1] = 0;
				tempAtt[2] = 48;
				tempAtt[3] = 46;
				break;
			}
			break;
		case 24:
			switch (curFrame) {
			case 4:
				tempAtt[0] = -40;
				tempAtt[1] = 7;
				tempAtt[2] = 54;
				tempAtt[3] = 60;
				break;
			case 7:
				tempAtt[0] = -55;
				tempAtt[1] = 3;
				tempAtt[2] = 68;
				tempAtt[3] = 26;
				break;
			}
			break;
		case 25:
			switch (curFrame) {
			case 3:
				tempAtt[0] = 0;
				tempAtt[1] = 0;
				tempAtt[2] = 22;
				tempAtt[3] = 33;
				break;
			}
			break;
		case 26:
		case 30:
			tempAtt[0] = 0;
			tempAtt[1] = 0;
			tempAtt[2] = 22;
			tempAtt[3] = 33;
			break;
		case 27:
			tempAtt[0] = 0;
			tempAtt[1] = 0;
			tempAtt[2] =  w;
			tempAtt[3] = h;
			break;
		case 28:
			switch (curFrame) {
			case 7:
				tempAtt[0] = -34;
				tempAtt[1] = 0;
				tempAtt[2] = 34;
				tempAtt[3] = 65;
				break;
			}
			break;
		case 29:
			switch (curFrame) {
			case 3:
				tempAtt[0] = -41;
				tempAtt[1] = -19;
				tempAtt[2] = 63;
				tempAtt[3] = 33;
				break;
			}
			break;
		case 31:
			tempAtt[0] = 0;
			tempAtt[1] = 0;
			tempAtt[2] = w;
			tempAtt[3] = h;
			break;
		case 32:
			switch (curFrame) {
			case 10:
			case 11:
			case 12:
			case 13:
				tempAtt[0] = 0;
				tempAtt[1] = 0;
				tempAtt[2] = 85;
				tempAtt[3] = 52;
				break;
			}

			break;
		case 35:
			switch (curFrame) {
			case 3:
				tempAtt[0] = 0;
				tempAtt[1] = 0;
				tempAtt[2] = w;
				tempAtt[3] = h;
				break;
			}
			break;
		case 37:
			switch (curFrame) {
			case 4:
				tempAtt[0] = -55;
				tempAtt[1] = 0;
				tempAtt[2] = 55;
				tempAtt[3] = 59;
				break;
			}
			break;
		case 38:
			switch (curFrame) {
			case 9:
				tempAtt[0] = -35;
				tempAtt[1] = -18;
				tempAtt[2] = 47;
				tempAtt[3] = 18;
				break;
			}
			break;
		}
		attArea[0] = (short) (isMirror ? x + w - tempAtt[0] - tempAtt[2]
				: x + tempAtt[0]);
		attArea[1] = (short) (y + tempAtt[1]);
		attArea[2] = tempAtt[2];
		attArea[3] = tempAtt[3];
	}

	/**
	 * Horizontal distance at which the AI methods start a melee attack, set per mode by
	 * setModeType; attBound2 is the range of AI_2's ranged ST_SKILL.
	 */
	int attBound = 40;
	int attBound2 = 100;
	boolean isConAtt;
	boolean isHit;

	/**
	 * Walker AI. It does nothing for the controlled sprite, while dead, auto-moving or during
	 * backTime, and holds STOP while a script runs. The player is in reach when its centre is less
	 * than attBound away horizontally and 32 vertically; otherwise the sprite walks, turning
	 * around when nextAreaIsDanger reports a wall, drop or screen edge ahead.
	 */
	public void AI_0() {
		if (hp <= 0 || ID == GameEngine.spriteIndex||autoMove||backTime>0)
			return;
		if (!Script.isNormal){
			if (curStates!=ST_STOP) {
				setStates(ST_STOP);
			}
				return;
		}
		int rx = GameEngine.sprite[GameEngine.spriteIndex].x
				+ GameEngine.sprite[GameEngine.spriteIndex].w / 2;
		int ry = GameEngine.sprite[GameEngine.spriteIndex].y;
		int ex = x + w / 2, ey = y;
		int nextPos = ex + (dir == DIR_LEFT ? -step : step);
		switch (curStates) {
		case ST_STOP:
			if (Math.abs(rx - ex) < attBound && Math.abs(ry - ey) < 32) {
				setDir(rx < ex ? DIR_LEFT : DIR_RIGHT);
				setStates(ST_ATTACK);
			} else {
				if (nextAreaIsDanger(nextPos, y+10))
					setDir(dir == DIR_LEFT ? DIR_RIGHT : DIR_LEFT);
				setStates(ST_MOVE);
			}
			break;
		case ST_MOVE:
			if (Math.abs(rx - ex) < attBound && Math.abs(ry - ey) < 32) {
				setDir(rx < ex ? DIR_LEFT : DIR_RIGHT);
				setStates(ST_ATTACK);
			}
			if (nextAreaIsDanger(nextPos, y + 10))
				setStates(ST_REST);
			break;
		case ST_ATTACK:
			if (nextAreaIsDanger(nextPos, y + 10))
				setStates(ST_WAIT);
			break;
		// On the second tick of a hurt animation the sprite turns to face the player.
		case ST_INJURE:
			if (index == 1)
				setDir(ex < rx ? DIR_RIGHT : DIR_LEFT);
			break;
		case ST_REST:
			if (Math.abs(rx - ex) < attBound && Math.abs(ry - ey) < 32) {
				setDir(rx < ex ? DIR_LEFT : DIR_RIGHT);
				setStates(ST_ATTACK);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Width of the patrol zone centred on startPosX used by AI_1 and AI_3: a sprite more than
	 * bound/2 (50 px) from its start turns back.
	 */
	int bound = 100;

	/**
	 * Patrol AI: reach and attack as in AI_0, but walking is limited to the zone around startPosX
	 * and to the map edges, where it rests; it does not test for hazards.
	 */
	public void AI_1() {
		if (hp <= 0 || ID == GameEngine.spriteIndex||autoMove||backTime>0)
			return;
		if (!Script.isNormal){
			if (curStates!=ST_STOP) {
				setStates(ST_STOP);
			}
				return;
		}
		int rx = GameEngine.sprite[GameEngine.spriteIndex].x
				+ GameEngine.sprite[GameEngine.spriteIndex].w / 2;
		int ry = GameEngine.sprite[GameEngine.spriteIndex].y;
		int ex = x + w / 2, ey = y;
		switch (curStates) {
		case ST_STOP:
			if (Math.abs(rx - ex) < attBound && Math.abs(ry - ey) < 32) {
				setDir(rx < ex ? DIR_LEFT : DIR_RIGHT);
				setStates(ST_ATTACK);
			} else {
				if (ex > startPosX + bound / 2)
					setDir(DIR_LEFT);
				else if (ex < startPosX - bound / 2)
					setDir(DIR_RIGHT);
				setStates(ST_MOVE);
			}
			break;
		case ST_MOVE:
			if (Math.abs(rx - ex) < attBound && Math.abs(ry - ey) < 32) {
				setDir(rx < ex ? DIR_LEFT : DIR_RIGHT);
				setStates(ST_ATTACK);
			}
			if ((ex > startPosX + bound / 2 && dir == DIR_RIGHT)
					|| (ex < startPosX - bound / 2 && dir == DIR_LEFT) || x<w/2||x>GameMap.mapSize[0]*tileW-w/2)
				setStates(ST_REST);
			break;
		case ST_INJURE:
			if (index == 1)
				setDir(ex < rx ? DIR_RIGHT : DIR_LEFT);
			break;
		case ST_REST:
			if (Math.abs(rx - ex) < attBound && Math.abs(ry - ey) < 32) {
				setDir(rx < ex ? DIR_LEFT : DIR_RIGHT);
				setStates(ST_ATTACK);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Adds a ranged ST_SKILL when the player is in front within attBound2 and less than 32 px
	 * vertically; melee reach is tested first.
	 */
	public void AI_2() {
		if (hp <= 0 || ID == GameEngine.spriteIndex||autoMove||backTime>0)
			return;
		if (!Script.isNormal){
			if (curStates!=ST_STOP) {
				setStates(ST_STOP);
			}
				return;
		}
		int rx = GameEngine.sprite[GameEngine.spriteIndex].x
				+ GameEngine.sprite[GameEngine.spriteIndex].w / 2;
		int ry = GameEngine.sprite[GameEngine.spriteIndex].y;
		int ex = x + w / 2, ey = y;
		int nextPos = ex + (dir == DIR_LEFT ? -step : step);
		switch (curStates) {
		case ST_STOP:
			if (Math.abs(rx - ex) < attBound && Math.abs(ry - ey) < 32) {
				setDir(rx < ex ? DIR_LEFT : DIR_RIGHT);
				setStates(ST_ATTACK);
			} else {
				if ((ex > rx && ex - rx < attBound2 && dir == DIR_LEFT)
						|| (ex < rx && rx - ex < attBound2
								&& dir == DIR_RIGHT)) {
					if (Math.abs(ry - ey) < 32) {
						setStates(ST_SKILL);
						break;
					}
				}
				if (nextAreaIsDanger(nextPos, y + 10))
					setDir(dir == DIR_LEFT ? DIR_RIGHT : DIR_LEFT);
				setStates(ST_MOVE);
			}
			break;
		case ST_MOVE:
			if (Math.abs(rx - ex) < attBound && Math.abs(ry - ey) < 32) {
				setDir(rx < ex ? DIR_LEFT : DIR_RIGHT);
				setStates(ST_ATTACK);
			} else if ((ex > rx && ex - rx < attBound2 && dir == DIR_LEFT)
					|| (ex < rx && rx - ex < attBound2 && dir == DIR_RIGHT)) {
				if (Math.abs(ry - ey) < 32) {
					setStates(ST_SKILL);
				}
			}
			if (nextAreaIsDanger(nextPos, y + 10))
				setStates(ST_REST);
			break;
		case ST_ATTACK:
			if (nextAreaIsDanger(nextPos, y + 10))
				setStates(ST_WAIT);
			break;
		case ST_INJURE:
			if (index == 1)
				setDir(ex < rx ? DIR_RIGHT : DIR_LEFT);
			break;
		case ST_REST:
			if (Math.abs(rx - ex) < attBound && Math.abs(ry - ey) < 32) {
				setDir(rx < ex ? DIR_LEFT : DIR_RIGHT);
				setStates(ST_ATTACK);
				break;
			} else if ((ex > rx && ex - rx < attBound2 && dir == DIR_LEFT)
					|| (ex < rx && rx - ex < attBound2 && dir == DIR_RIGHT)) {
				if (Math.abs(ry - ey) < 32) {
					setStates(ST_SKILL);
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Flying patrol: vertical speed steers back to startPosY by step per tick, and within step it
	 * counts as at home height. It attacks only at that height, facing the player within attBound
	 * and within 96 px vertically, and rests at patrol or map limits only at that height.
	 */
	public void AI_3() {
		if (hp <= 0 || ID == GameEngine.spriteIndex||autoMove||backTime>0)
			return;
		if (!Script.isNormal){
			if (curStates!=ST_STOP) {
				setStates(ST_STOP);
			}
				return;
		}
		int rx = GameEngine.sprite[GameEngine.spriteIndex].x
				+ GameEngine.sprite[GameEngine.spriteIndex].w / 2;
		int ry = GameEngine.sprite[GameEngine.spriteIndex].y;
		int ex = x + w / 2, ey = y;
		switch (curStates) {
		case ST_STOP:
			if (ex > startPosX + bound / 2) {
				setDir(DIR_LEFT);
			} else if (ex < startPosX - bound / 2) {
				setDir(DIR_RIGHT);
			}
			setStates(ST_MOVE);
			break;
		case ST_MOVE:
			if (Math.abs(startPosY - ey) < step) {
				ey = startPosY;
				speedY = 0;
			} else
				speedY = (byte) (ey > startPosY ? -step : step);
			if ((ex > rx && ex - rx < attBound && dir == DIR_LEFT)
					|| (ex < rx && rx - ex < attBound && dir == DIR_RIGHT)) {
				if (Math.abs(ry - ey) < 96 && ey == startPosY) {
					setStates(ST_ATTACK);
				}
			}
			if ((ex > startPosX + bound / 2 && dir == DIR_RIGHT)
					|| (ex < startPosX - bound / 2 && dir == DIR_LEFT) || x<w/2||x>GameMap.mapSize[0]*tileW-w/2)
				if (ey == startPosY)
					setStates(ST_REST);
			break;
		case ST_INJURE:
			if (index == 1)
				setDir(ex < rx ? DIR_RIGHT : DIR_LEFT);
			break;
		default:
			break;
		}
	}

	/**
	 * True when the column at x is blocked at y-10 or at y-h-10, when the ground at y would let
	 * the sprite fall and is neither ladder nor slope, or when x is within w/2 of the screen's
	 * horizontal bounds. Callers pass y+10, so the body checks fall at y and y-h and the ground
	 * check 10 px below the feet.
	 */
	public boolean nextAreaIsDanger(int x, int y) {
		return !engine.map.canRun(x, y-10)
				|| !engine.map.canRun(x, y-h-10)
				|| (engine.map.canFall(x, y)
						&& !engine.map.isLadder(x, y)
						&& !engine.map.canSlant_LEFT(x, y)
						&& !engine.map.canSlant_RIGHT(x, y))
				|| x < GameMap.sceen_minX + w / 2
				|| x > GameMap.sceen_maxX - w / 2;
	}

	boolean visible = true;

	/**
	 * 跑步公共方法
	 */
	public void run() {
		// Timers count down even while hidden or dead, so invulnerability runs out during a death.
		if(injureTime > 0)injureTime--;
		if(superTime > 0)superTime--;
		
		// A dead sprite calls backToLife after more than 100 ticks once Tools.isDraw is false for
		// a box around its start point; backToLife returns at once for bosses.
		if(isDead&&++deadTime>100&&!Tools.isDraw(startPosX - 10, startPosY + 10,w + 20, h + 20,36)){
			backToLife(false);
		}
		if(!visible||isDead){
			
			return;
		}
			
		if(backTime > 0)backTime--;
		sx = 0;
		sy = 0;
		offX = 0;
		offY = 0;
		// Auto-move steers horizontally until within step of toX; then arrival waits for y to be
		// within step as well, snaps to the target, stops and completes the script event through
		// finish().
		if (autoMove) {
		
			if (curStates == ST_STOP)
				setStates(ST_MOVE);
			if (Math.abs(x - toX) > step) {
				if (x < toX)
					setDir(DIR_RIGHT);
				else if (x > toX)
					setDir(DIR_LEFT);
			} else if (Math.abs(y - toY) <= step) {
				x = toX;
				y = toY;
				setStates(ST_STOP);
				autoMove = false;
				finish();

			}
		}	
		// Sprites for which Tools.isDraw is false over a 400×400 box around them skip the rest of
		// the tick.
		if (!Tools.isDraw(x - 200,y + 200, 400, 400,36)){
			return;
		}
		// Falling past the limit kills a living sprite: in rank 18 only the mode-0 sprite, below
		// GameMap.setOffY + SCREEN_HEIGHT + 40; elsewhere any sprite more than 40 px below
		// mapSize[1] rows of 24 px.
		switch (GameEngine.gameRank) {
		case 18:
			if (mode==0&&y > GameMap.setOffY + GameMap.SCREEN_HEIGHT + 40
					&& hp > 0) { // low to die
				hp = 0;
				setStates(ST_DEAD);
			}
			break;
		default:
			if (y > GameMap.mapSize[1] * 24 + 40
					&& hp > 0) { // low to die
				hp = 0;
				setStates(ST_DEAD);
			}
			break;
		}
		// Modes with an AI call it first, so the state it queues is committed by checkNextState in
		// the move method of the same tick.
		switch (mode) {
		case 0:
			move0();
			break;
		case 1:
			move1();
			break;
		case 2:
			move2();
			break;
		case 3:
			move3();
			break;
		case 16:
			move16();
			break;
		case 22:
			move22();
			break;
		case 23:
			AI_金角大王();
			move23();
			break;
		case 24:
			AI_1();
			move24();
			break;
		case 25:
			AI_0();
			move25();
			break;
		case 26:
		case 30:
			AI_0();
			move26();
			break;
		case 27:
			AI_0();
			move27();
			break;
		case 28:
			AI_0();
			move28();
			break;
		case 29:
			AI_0();
			move29();
			break;
		case 31:
			move31();
			break;
		case 32:
			AI_白骨精();
			move32();
			break;
		case 33:
			AI_龙头();
			move33();
			break;
		case 34:
			AI_1();
			move34();
			break;
		case 35:
			AI_3();
			move35();
			break;
		case  36:
			move36();
			break;
		case 37:
			AI_2();
			move37();
			break;
		case 38:
			AI_0();
			move38();
			break;
		case 39:
			move39();
			break;
		case 40:
			moveRole();
			break;
		default:
			move4();
			break;
		}
		// Mirroring and the hit box are refreshed after the move so they match this tick's frame.
		setMirror();
		setAttArea(mode, curIndex); 
		// Reaching this point with isDead set means it turned true in the move just made, and the
		// next run returns early, so the reward is paid once per death. Non-bosses lose 10% of
		// getExp per level the player is above them: 100 exp at player level 12 against level 10
		// gives 80, and a lower player gets more, such as 120 at level 8. deadTime restarts the
		// respawn count.
		if(isDead){
			GameEngine.AddBlastEffectList(x+w/2, y, 4, 0);
			int temp=getExp;
			if(!isBoss())temp=Math.max(0, getExp-getExp*(GameEngine.sprite[0].level-level)/10);
			 GameEngine.sprite[0].getExp(temp);
			drop();
			deadTime=0;
		}
		// The screen position subtracts the frame's left indent, or the right one when mirrored,
		// and adds the vertical indent plus 5.
		sx = x + (isMirror ? -rx : -lx)+offX;
		sy = y + dy + 5+offY;
	}
	/**
	 * Bosses get full exp regardless of level gap, show a health bar in paint and are never
	 * revived by backToLife.
	 */
	public boolean isBoss(){
		return mode == 22 || mode == 23 || mode == 32||mode==33;
	}

	static int levMax = 40;

	/**
	 * Adds exp, doubled when MyGameCanvas.twiceExp is set, and levels up as many times as the
	 * total allows, each levelUp carrying the excess over. Example at level 1 with 0 exp: 150 exp
	 * passes exp_max 36 (level 2, 114 left) and 102 (level 3, 12 left) and stops below 216. A zero
	 * value or a sprite at levMax gets nothing.
	 */
	public void getExp(int value) {
		if(value==0)return;
		if (level >= levMax)
			return;
		value*=MyGameCanvas.twiceExp?2:1;
		exp += value;
		while (exp >= exp_max) {
			levelUp();
		}
		GameEngine.addGetExpNum(1,
				value, x
			+  Event.getRandom(w / 3, w * 2 / 3), y
						- Event.getRandom(h / 3, h * 2 / 3));
	}

	/**
	 * Rolls rate from Event.getRandom(0, 100). Below 30 exactly one item drops and nothing else,
	 * in six 5-point bands: kind 0 with an id that grows with level (capped at 24, 54 or 69), or
	 * kind 1 with id min(2, level/10), 3 or 4. Example: level 10 in the first band drops kind 0 id
	 * 6. Otherwise a positive getMoney is split into coins.
	 */
	public void drop() {
		int temp = getMoney;
		int rate = Event.getRandom(0, 100);
		if (rate < 5) {
			GameEngine.addDrop(0, Math.min(24, level/4*3), x + w / 2, y - h,
					0, -20);
			return;
		} else if (rate < 10) {
			GameEngine.addDrop(0, Math.min(54, 30+level/4*3), x + w / 2,
					y - h, 0, -20);
			return;
		} else if (rate < 15) {
			GameEngine.addDrop(0, Math.min(69, 60+level/4), x + w / 2, y
					- h, 0, -20);
			return;
		} else if (rate < 20) {
			GameEngine.addDrop(1, Math.min(2, level / 10), x + w / 2, y - h,
					0, -20);
			return;

		} else if (rate < 25) {
			GameEngine.addDrop(1, 3, x + w / 2, y - h, 0, -20);
			return;

		}else if (rate < 30) {
			GameEngine.addDrop(1, 4, x + w / 2, y - h, 0, -20);
			return;

		}
		if (temp <= 0 ) {
			return;
		}
		// Coin size is a tenth of the money but at least 10, and coins alternate sides with
		// growing horizontal speed. Example: 35 money gives 10, 10, 10 and 5 with speeds 0, -1, 2
		// and -3.
		int b = Math.max(10, temp / 10);
		boolean tempDir = true;
		int tempSpeedX = 0;
		int tempSpeedY;
		while (temp > 0) {
			tempSpeedY = 15 + Event.getRandom(5, 10);
			if (temp > b) {
				GameEngine.addDrop(2, b, x + w / 2, y - h, tempSpeedX
						* (tempDir ? 1 : -1), -tempSpeedY);
				tempDir = !tempDir;
				temp -= b;
				tempSpeedX++;
			} else {
				GameEngine.addDrop(2, temp, x + w / 2, y - h, tempSpeedX
						* (tempDir ? 1 : -1), -tempSpeedY);
				temp = 0;
			}
		}
	}

	/**
	 * Item bonuses raise the base stats permanently; resetProp runs before healing so the heal is
	 * capped at the new allHp.
	 */
	public void useItem(Item item) {
		getExp(item.exp);
		attack += item.att_Max;
		defend += item.def_Max;
		hp_max += item.hp_Max;
		resetProp();
		hp = Math.min(allHp, hp + item.hp1);
		mp = Math.min(mp_max, mp + item.mp1);
	}

	/**
	 * Draws one frame per index 0..5, lifting the image by 4, 12 and 32 px over the last three;
	 * the second copy is flipped and 1 px further left. From index 1 image 197 rises 2 px per
	 * index.
	 */
	public void drawLevUp(int x, int y, int lev, int index) {
		byte[] levMotion = { 0, 1, 2, 3,4,5};
		if (index >= levMotion.length)
			return;
		byte[] adjustY = {0,0,0,-4,-12,-32};
		Tools.addObject(196, x, y+adjustY[index], Data.clip_up[levMotion[index]], 40, (byte) 0, lev);
		Tools.addObject(196, x-1, y+adjustY[index], Data.clip_up[levMotion[index]], 36, (byte) 1, lev);
		if (index>0)Tools.addObject(197, x-8, y-20-2*index, 36, (byte) 0,  lev);
		}

	int lightIndex;

	/**
	 * Light column i of four, placed at fifths of the screen width, shows frame lightIndex-4-i
	 * when that is 0..3, so column 0 plays at lightIndex 4..7 and column 3 at 7..10. Image 52
	 * slides down 9 px per call from -27 and rests at 0 from lightIndex 3.
	 */
	public void drawLight(int lev) {
		byte[] motion={0,1,2,3};
		for (int i = 0; i < motion.length;i++) {
			int tempIndex=lightIndex-4-i;
			if(tempIndex<0||tempIndex>3)continue;
			 int curLight = motion[tempIndex];
			Tools.addObject(51, 
					GameMap.setOffX + GameMap.SCREEN_WIDTH
							/ 5 * (i + 1)
							- Data.indent_light[curLight][0],GameMap.setOffY + GameMap.SCREEN_HEIGHT+ Data.indent_light[curLight][3], Data.clip_light[curLight], 36, (byte) 0, lev);
		}
		Tools.addObject(52, GameMap.setOffX, GameMap.setOffY+Math.min(-27+9*lightIndex, 0), 20, (byte) 0, lev);
		lightIndex++;
	}

	int drawLev;
	/**
	 * Skips hidden or dead sprites and frame -1, and blinks on even gameIndex during injureTime or
	 * backTime. The player and auto-moving sprites draw at level 55, others at 50.
	 */
	public void paint() {
		if (!visible||isDead)
			return;
		if (curIndex == -1)
			return;
		if (injureTime > 0 && GameMIDlet.gameIndex % 2 == 0)
			return;
		if (backTime > 0 && GameMIDlet.gameIndex % 2 == 0)
			return;
		if(mode!=0&&!autoMove)drawLev = 50;
		else drawLev=55;
		// A reborn or flying sprite stands on a cloud that starts blinking once index reaches 70.
		if ((curStates==ST_REBORN||curStates==ST_FLY)&&(index<70||GameMIDlet.gameIndex % 2 == 0)) {
			Tools.addObject(17, x + w / 2-(isMirror?23:37), y + 13+5,
					GameMap.imgDat_cloud[1], 36, isMirror?(byte) 0 : (byte) 1, drawLev);
		}
		if(mode==22)drawHeart(drawLev);
		if (mode == 16) {
			Tools.addObject(imgIndex, sx, sy, 21 * curIndex, 0, 21, 37, 36,
					faceDir == DIR_LEFT?(byte) 0 : (byte) 1, drawLev);
		} else if(mode==39) drawDust(x, y, drawLev);
		else if(mode==33) drawDragon(drawLev);
		else if(mode==36) drawMirror(sx, sy, curIndex, drawLev-10);
		else if(mode==40) drawRole(sx, sy, drawLev);
		else {
			// Modes 4..21 and above 40 draw one whole image flipped by faceDir, with mode 8 raised
			// 10 px; the remaining modes draw frameDat through Tools.drawFrame.
			if(mode >= 4 && mode < 22||mode>40)Tools.addObject(imgIndex, sx, sy+(mode==8?-10:0), 36,
					faceDir == DIR_LEFT?(byte) 0 : (byte) 1, drawLev);
			else{
				Tools.drawFrame(imgIndex, sx, sy, frameDat[mode][curIndex],
						clipDat[mode], isMirror, drawLev);
			}
		}
		drawFace(x - 7, y - 36, drawLev);
		// Bosses with non-zero type that Tools.isDraw accepts get a health bar: a red bar and a
		// yellow one sized hp*100/allHp, such as 25 at 30 of 120 hp.
		if(isBoss()&&Tools.isDraw(x, y, w, h, 36)&&type!=0){
			Tools.addObject((byte)1, GameMap.setOffX+GameMap.SCREEN_WIDTH-100, GameMap.setOffY+GameMap.SCREEN_HEIGHT-3, 100, 5, true, 36, 0xff0000, 100);
			Tools.addObject((byte)1, GameMap.setOffX+GameMap.SCREEN_WIDTH-100, GameMap.setOffY+GameMap.SCREEN_HEIGHT-3, hp*100/allHp, 5, true, 36, 0xffff00, 100);
		}

	}

	/**
	 * Two clip rectangles for drawDust, alternated by gameIndex parity.
	 */
	static byte[][] imgDatDust = { { 0, 0, 94, 97 }, { 95, 3, 97, 94 } };

	/**
	 * Each call also adds a blast at a random spot within 40 px of the dust centre.
	 */
	public void drawDust(int x, int y, int lev) {
		Tools.addObject(97, x + 12-47, y + 5,
				imgDatDust[GameMIDlet.gameIndex % 2], 36, (byte) 0, lev);
		GameEngine.AddBlastEffectList(
				x + 12 + Event.getRandom(-40, 40), y - 35
						+ Event.getRandom(-40, 40), 1, 0);
	}

	int skillIndex=0;

	/**
	 * jumpKey marks a diagonal jump started by KEY_1 or KEY_3; while set, move0 drifts by step in
	 * dir instead of following input.
	 */
	boolean jumpKey,keyIsRelease;

	/**
	 * Handles key presses. Input is ignored while auto-moving, during showAction or step, at zero
	 * hp or when the script is not normal; mode 40 goes to roleCtrl instead. The attack key clears
	 * isConAtt first, so only a press made during an attack sets it.
	 */
	public void ctrl(int keyCode) {
		if (autoMove||isAction||isStep||hp<=0||!Script.isNormal)return;
		if(mode==40){roleCtrl(keyCode);return;}
		switch (keyCode) {
		case MyGameCanvas.KEY_5:case MyGameCanvas.KEY_OK:
			isConAtt = false;			
			switch (curStates) {
			case ST_STOP:
			case ST_MOVE:
				
					setStates(ST_ATTACK);
				break;
			
			case ST_JUMP:
				setStates(ST_JUMP_ATT);
				break;
			// An attack in progress queues the next combo stage.
			case ST_ATTACK:isConAtt = true;
				break;
			}
			
			break;
		// Only mode 0 jumps from this key; jumpKey false lets held keys steer the jump. A start
		// speed of -24 with ay 4 keeps it rising for about 6 ticks.
		case MyGameCanvas.KEY_2:case MyGameCanvas.KEY_UP:
			if(mode!=0)break;
			switch (curStates) {
			case ST_STOP:
			case ST_MOVE:
				setStates(ST_JUMP);
				jumpKey = false;
				speedY = -24;
				GameEngine.AddBlastEffectList(x + w / 2 - 12, y, 6, 0);
				GameEngine.AddBlastEffectList(x + w / 2 + 12, y, 6, 1);
				break;
			}
			
			break;
		// Diagonal jump to the left, and KEY_3 to the right; unlike KEY_2 these are not limited to
		// mode 0.
		case MyGameCanvas.KEY_1:
			switch (curStates) {
			case ST_STOP:
			case ST_MOVE:
				setStates(ST_JUMP);
				setDir(DIR_LEFT);
				jumpKey = true;
				speedY = -24;
				GameEngine.AddBlastEffectList(x + w / 2 - 12, y, 6, 0);
				GameEngine.AddBlastEffectList(x + w / 2 + 12, y, 6, 1);
				break;
			}
			break;
		case MyGameCanvas.KEY_3:
			switch (curStates) {
			case ST_STOP:
			case ST_MOVE:
				setStates(ST_JUMP);
				setDir(DIR_RIGHT);
				jumpKey = true;
				speedY = -24;
				GameEngine.AddBlastEffectList(x + w / 2 - 12, y, 6, 0);
				GameEngine.AddBlastEffectList(x + w / 2 + 12, y, 6, 1);
				break;
			}
			break;
		// Cycles skills only while standing.
		case MyGameCanvas.KEY_7:
			switch (curStates) {
			case ST_STOP:
			if(skills!=null)skillIndex=(skillIndex+1)%skills.length;
				break;
			}
			break;
		// Starts a skill when mp is full: skillTime 999 keeps move0's SKILL2 running until move1
		// clears it, superTime 999 blocks damage meanwhile, and mp is spent.
		case MyGameCanvas.KEY_9:
			switch (curStates) {
			case ST_STOP:
			if(skills!=null&&mp>=mp_max)
			{
				GameEngine.skillTime=999;
				setStates(ST_SKILL1);
				mp = 0;
				superTime=999;
			}
				break;
			}
			break;
		}
	}

	/**
	 * Heals 2% of allHp, at least 1, and adds value to mp, both capped. Example: allHp 120 heals
	 * 2; allHp 40 heals 1.
	 */
	public void addPower(int value) {
		hp = Math.min(allHp, hp+ Math.max(1,allHp*2/100));
		mp = Math.min(mp_max, mp+ value);
	}

	/**
	 * Releasing a key stops a walk, including one queued this tick; mode 40 stops both axes.
	 */
	public void ctrlRelease(int key) {
		if (!Script.isNormal) return;
		if(mode==40 ){speedX=0;speedY=0;return;}
		if ((curStates == ST_MOVE)||nextStates==ST_MOVE) {
			setStates(ST_STOP);
		}
	}

	/**
	 * Queues a state that checkNextState commits at the start of the next move call, and restarts
	 * its animation. A pending showAction event completes on the first state change after it.
	 */
	public void setStates(int state) {
		nextStates = (byte) state;
		index = 0;
		if (isAction) {
			finish();
			isAction = false;
		}

	}

	public void setDir(int direct) {
		nextDir = direct;
		nextFaceDir = direct;

	}

	/**
	 * Starts scripted movement to (nx, ny); run steers there and calls finish() on arrival,
	 * completing any event set by sender.
	 */
	public void setNextPoint(int nx, int ny) {
		toX = nx;
		toY = ny;
		setStates(ST_MOVE);
		autoMove = true;

	}

	int steps;
	boolean isStep;

	/**
	 * isBack turns the sprite around with (dir + 2) % 4, e.g. RIGHT (1) to LEFT (3); isStep blocks
	 * ctrl input.
	 */
	public void step(boolean isBack, int steps) {
		if (isBack)
			nextDir = (dir + 2) % 4;
		this.steps = steps;
		setStates(ST_MOVE);
		isStep = true;
	}

	boolean isAction;

	/**
	 * Plays a scripted state; isAction is set after setStates, so this call itself does not finish
	 * the event. A jump starts at speed -20.
	 */
	public void showAction(int state) {
		setStates(state);
		switch (state) {
		case ST_JUMP:
			speedY = -20;
			break;
		}
		isAction = true;
	}

	/**
	 * Writes the current and queued fields directly, so the sprite shows in STOP at the given
	 * place on its next tick without waiting for checkNextState.
	 */
	public void setVisible(int x, int y, int dir) {
		visible = true;
		this.x = x;
		this.y = y;
		this.dir = dir;
		nextDir = dir;
		faceDir = dir;
		nextFaceDir = dir;
		curStates = ST_STOP;
		nextStates = ST_STOP;
		index = 0;
	}

	public void setUnVisible() {
		visible = false;
	}

	/**
	 * Sets the draw offsets lx, rx and dy for frame index: from indent[mode][index] (columns 0, 1
	 * and 3) for modes 0..3 and 22..38, from row mode-4 of allIndent for modes 4..21, and fixed
	 * values otherwise. Frame -1 leaves them unchanged. For mode 0, frame 3 halves the height to
	 * 18, which roleMove then uses.
	 */
	public void getSize(int index) {
		if(index == -1)return;
		if(mode==16){rx=1;lx=1;dy=0;}
		else if(mode==39){rx=0;lx=0;dy=0;}
		else if(mode==40){lx=11;rx=3;dy=2;}
		else if(mode > 40){lx=9;rx=0;dy=3;}
		else if(mode >= 4 && mode < 22){lx = allIndent[mode-4][0];rx =allIndent[mode-4][1];dy =allIndent[mode-4][3];}
		else{
			lx = indent[mode][index][0];
			rx = indent[mode][index][1];
			dy = indent[mode][index][3];
		}
		if (mode == 0) {
			if(index==3){
				w=19;
				h=18;
			}else  {
				w=19;
				h=36;
			}
					
		}
	}

	/**
	 * Runs when roleMove lands the sprite on floor, ladder top or slope. Airborne states become
	 * STOP (WAIT for mode 23), with landing dust for the player; DEAD sets nextIsDead; INJURE2
	 * becomes DOWN with horizontal speed cleared. Each landing of the player also records the
	 * respawn point.
	 */
	private void toStopStatus() {
		switch (curStates) {
		case ST_JUMP:
		case ST_DECLINE:
		case ST_JUMP_ATT:
			index = 0;
			if(mode==23){curStates = ST_WAIT;nextStates = ST_WAIT;}
			else{curStates = ST_STOP; nextStates = ST_STOP;}
			if(mode==0){
			GameEngine.AddBlastEffectList(x + w / 2 - 12, y, 6, 0);
			GameEngine.AddBlastEffectList(x + w / 2 + 12, y, 6, 1);}
			break;
		case ST_DEAD:
			nextIsDead = true;
			break;
		case ST_INJURE2:
			index = 0;
			speedX=0;
			curStates = ST_DOWN;
			nextStates = ST_DOWN;
			break;
		}
		setRebornXY();
	}

	/**
	 * Moves without terrain collision. During play x is clamped to the screen bounds only if the
	 * sprite already lies within 20 px of them, so sprites entering from outside are not snapped;
	 * y is kept between 10 and the map bottom.
	 */
	public void floatMove(int mx, int my) {
		getSize(curIndex);
		x += mx;
		y += my;
		if (MyGameCanvas.gameStatus == MyGameCanvas.ST_PLAY) {
			if(x>GameMap.sceen_minX-20&&x+w<GameMap.sceen_maxX+20){
				x = (short) Math.max(GameMap.sceen_minX, x);
				x = (short) Math.min(x, GameMap.sceen_maxX - w);}
			y = (short) Math.max(10, y);
			y = (short) Math.min(y, GameMap.mapSize[1] * 24);
		}

	}

	boolean isDrop = false;

	/**
	 * Moves with tile collision: horizontal first, then vertical, then slopes. The horizontal
	 * probe is the leading edge, x+mx going left or x+mx+w-1 going right, tested at feet and head;
	 * when blocked, x snaps beside the tile. Example with tileWidth 24, x 100, w 19, mx 6: probe
	 * 124 lies in tile 5, so x becomes 120 - 19 - 1 = 100.
	 */
	public void roleMove(int mx, int my) {
		GameMap map = engine.map;
		getSize(curIndex);
		int dx=mx+(mx<0?0:mx==0?dir==DIR_LEFT?0:w-1:w-1);
		if (mx != 0) {
			if (map.canRun(x+dx, y)
					&& map.canRun(x+dx,
							y - h)) {
				x += mx;
			} else {
				if(mx < 0)x = (short) (((x + dx) / map.tileWidth)
						* map.tileWidth + map.tileWidth );
				else x = (short) (((x + dx) / map.tileWidth)
						* map.tileWidth - w -1);
			}
		}
		// Falling needs both feet, 5 px in from each side, clear; a ladder top or solid tile below
		// stops the fall one pixel above the tile boundary and calls toStopStatus. A free fall
		// outside jump, decline and knockback marks isDrop.
		if (my > 0) {
			if (map.canFall(x + 5, y + my)
					&& map.canFall(x + w - 5,
							 y + my)) {
				if (map.isLadder(x + w / 2, y +my)) {
					y = (short) (((y + my) / map.tileHight)
							* map.tileHight - 1);
					toStopStatus();
				} else {
					y += my;
					if (curStates != ST_DECLINE && curStates != ST_JUMP && curStates != ST_JUMP_ATT&&curStates!=ST_INJURE2)
						isDrop = true;
				}
			} else {
				y = (short) (((y + my) / map.tileHight)
						* map.tileHight - 1);
				toStopStatus();
			}
		} else if (my < 0) {
			// Rising tests the head corners; a ceiling snaps the head just below it and marks
			// isDrop so the sprite falls.
			if (map.canUp(x,y + my -h)
					&& map.canUp(x + w, y + my -h)) {
				y += my;
			} else {
				y = (short) (((y + my - h) / map.tileHight)
						* map.tileHight + map.tileHight +h);
				isDrop = true;
			}
		}
		// On a slope the feet follow the diagonal by the centre's position in the 24-px tile.
		// Example, left slant, tile top 96, centre offset 5: y = 96 + 24 - 5 - 1 = 114.
		if (map.canSlant_LEFT(x + w / 2, y) && my > 0) {
			y = (short) (y/tileW*tileW + tileW - (x + w / 2) % tileW -1);
			toStopStatus();

		} else if (map.canSlant_RIGHT(x + w / 2, y) && my > 0) {
			y = (short) (y/tileW*tileW + (x + w / 2) % tileW -1);
			toStopStatus();

		} else if (isDrop && (hp> 0 ||type==0))
			setStates(ST_DECLINE);
		isDrop = false;
		if (MyGameCanvas.gameStatus == MyGameCanvas.ST_PLAY) {
			if(x>GameMap.sceen_minX-20&&x+w<GameMap.sceen_maxX+20){
			x = (short) Math.max(GameMap.sceen_minX, x);
			x = (short) Math.min(x, GameMap.sceen_maxX - w);}
			y = (short) Math.max(GameMap.sceen_minY + 10, y);
		}

	}

	int reborn_x, reborn_y;

	private void setRebornXY() {
		if (mode != 0)
			return;
		reborn_x = x;
		reborn_y = y;
	}

	/**
	 * Restores the player at the last landing spot with full hp, 10 ticks of backTime and 30 of
	 * superTime; in rank 18 it instead rises in REBORN from the bottom middle of the screen.
	 */
	public void reborn() {
		isDead = false;
		hp = allHp;
		curStates = ST_STOP;
		nextStates = ST_STOP;
		index=0;
		backTime=10;
		superTime=30;
		x=reborn_x;
		y=reborn_y;
		if(GameEngine.gameRank==18){
		curStates = ST_REBORN;
		nextStates = ST_REBORN;
		x=GameMap.setOffX+GameMap.SCREEN_WIDTH/2-10;
		y= GameMap.setOffY+GameMap.SCREEN_HEIGHT;
		}
	}

	/**
	 * -1 means no face bubble; showFace sets one and drawFace clears it after its animation.
	 */
	int faceID = -1, faceIndex=0;

	public void showFace(int face) {
		faceID = face;
		faceIndex = 0;
	}

	static byte[] faceMotion = { 0, 1, 2, 3, 3, 3, 3, 3, 3 };

	static short[] faceImg = { 27, 28, 29, 30, 31, 32, 33, 34 };

	public static byte[][] allIndent = { { 0, 8, 0, 0 }, { 7, 5, -8, 0 },
			{ 4, 5, 0, 0 }, { 4, 5, 0, 0 }, { 1, 2, 5, -3 }, { 1, 8, 0, 0 },
			{ -2, 3, 0, 0 }, { 1, 1, -1, 0 }, { 0, 0, -6, 0 }, { 0, 0, -6, 0 },
			{ 0, 0, -6, 0 }, { 11, 3, -5, 0 }, { 1, 0, -7, 0 }, { 9, 7, 3, 0 },
			{ 14, 2, -2, 0 }, { 2, 2, -3, 0 }, { 1, 2, 1, 0 }, { 4, 3, -4, 0 } };

	int backTime,superTime,injureTime;
	int deadTime;

	/**
	 * Plays faceMotion over nine ticks, stepping the third argument by 21 per motion step, then
	 * clears faceID and completes any waiting script event.
	 */
	public void drawFace(int x, int y, int lev) {
		if (faceID == -1)
			return;
		Tools.addObject(faceImg[faceID], x - 11, y,
				faceMotion[faceIndex] * 21, 0, 21, 23,36, (byte) 0, lev);
		if (++faceIndex >= faceMotion.length) {
			faceIndex = 0;
			faceID = -1;
			finish();
		}
	}

	/**
	 * Hit reactions read by injure.
	 */
	public static final byte ATT_普通 = 0;
	public static final byte ATT_挑起 = 1;
	public static final byte ATT_击飞 = 2;
	
	/**
	 * Uses SKILL instead of melee when the player is ahead within 100 px and less than 32 px
	 * above or below. Recovering from DOWN goes straight into SKILL.
	 */
	public void AI_白骨精() {
		if (hp <= 0 || ID == GameEngine.spriteIndex||autoMove||!Script.isNormal||backTime>0)
			return;
		int rx = GameEngine.sprite[GameEngine.spriteIndex].x
				+ GameEngine.sprite[GameEngine.spriteIndex].w / 2;
		int ry = GameEngine.sprite[GameEngine.spriteIndex].y;
		int ex = x + w / 2, ey = y;
		int nextPos = ex + (dir == DIR_LEFT ? -step : step);
		switch (curStates) {
		case ST_STOP:
			if ((ex < rx && rx - ex < 100 && dir == DIR_RIGHT && Math.abs(ry - ey) < 32)
					|| (ex >= rx && ex - rx < 100 && dir == DIR_LEFT && Math.abs(ry - ey) < 32)) {
				setDir(rx < ex ? DIR_LEFT : DIR_RIGHT);
				setStates(ST_SKILL);
				break;
			} 
			if (nextAreaIsDanger(nextPos, y+10))
				setDir(dir == DIR_LEFT ? DIR_RIGHT : DIR_LEFT);
			setStates(ST_MOVE);
			break;
		case ST_MOVE:
			if ((ex < rx && rx - ex < 100 && dir == DIR_RIGHT && Math.abs(ry - ey) < 32)
					|| (ex >= rx && ex - rx < 100 && dir == DIR_LEFT && Math.abs(ry - ey) < 32)) {
				setDir(rx < ex ? DIR_LEFT : DIR_RIGHT);
				setStates(ST_SKILL);
			}
			if (nextAreaIsDanger(nextPos, y+10))
				setStates(ST_REST);
			break;
		case ST_ATTACK:
			// Stopping a charge at a hazard also drops the superTime renewed during SKILL.
			if (nextAreaIsDanger(nextPos, y+10)) {
				setStates(ST_WAIT);
				superTime = 0;
			}
			break;
		case ST_INJURE:
			if (index == 1)
				setDir(ex < rx ? DIR_RIGHT : DIR_LEFT);
			break;
		case ST_DOWN:
			setDir(ex < rx ? DIR_RIGHT : DIR_LEFT);
			setStates(ST_SKILL);
			break;
		default:
			break;
		}
	}

	int startPosX, startPosY;

	/**
	 * Raises the level to lev, capped at levMax, in one step with the per-level gains of levelUp,
	 * then fills hp and plays LEVELUP; a lower or equal lev does nothing. Example, level 5 to 8:
	 * attack +21, defend +15, hp_max +63. exp is left as it was.
	 */
	public void setRoleLev(int lev) {
		if (lev <= level)
			return;
		lev = Math.min(lev, levMax);
		int levOff = lev - level;
		attack += 7 * levOff;
		defend += 5 * levOff;
		hp_max += 21 * levOff;
		resetProp();
		hp = allHp;
		level = lev;
		exp_max = getStandardExpMax(type, level);
		setStates(ST_LEVELUP);
	}

	/**
	 * Each level adds 7 attack, 5 defend and 21 hp_max, refills hp and keeps the excess exp.
	 */
	public void levelUp() {
		attack += 7;
		defend += 5;
		hp_max += 21;
		resetProp();
		hp = allHp;
		exp = Math.max(0, exp - exp_max);
		level++;
		exp_max = getStandardExpMax(type, level);
		setStates(ST_LEVELUP);
	}

	/**
	 * Exp needed for the next level. Up to level 20 it is (3(lev+1) + 4(lev-1)lev)·6, such as 36
	 * at level 1 and 9498 at 20; levels 21..39 use ·5/4·8 with integer division, such as 17456 at
	 * 21; level 40 and above give 99999.
	 */
	public int getStandardExpMax(int type, int lev) {
		if (lev <= 20)
			return (3 * (lev + 1) + 4 * (lev - 1) * lev) * 6;
		if (lev < 40)
			return (3 * (lev + 1) + 4 * (lev - 1) * lev) * 5 / 4 * 8;
		return 99999;
	}

	/**
	 * Each set* method rebuilds one total as the base stat plus the matching bonus of each
	 * equipped item; resetProp runs all five.
	 */
	public void setAttack() {
		allAtt = attack;
		for (int i = 0; i < equips.length; i++) {
			if (equips[i] != -1)
				allAtt += GameEngine.equips[equips[i]].att;
		}
	}

	public void setDefend() {
		allDef = defend;
		for (int i = 0; i < equips.length; i++) {
			if (equips[i] != -1)
				allDef += GameEngine.equips[equips[i]].def;
		}
	}

	public void setFlash() {
		allFlash = flash;
		for (int i = 0; i < equips.length; i++) {
			if (equips[i] != -1)
				allFlash += GameEngine.equips[equips[i]].flash;
		}
	}

	public void setCollect() {
		allCollect = collect;
		for (int i = 0; i < equips.length; i++) {
			if (equips[i] != -1)
				allCollect += GameEngine.equips[equips[i]].addMP;
		}
	}

	public void setHP_MAX() {
		allHp = hp_max;
		for (int i = 0; i < equips.length; i++) {
			if (equips[i] != -1)
				allHp += GameEngine.equips[equips[i]].HP;
		}
		// Lowering the maximum also lowers hp to it.
		if (hp > allHp)
			hp = allHp;
	}

	public void resetProp() {
		setAttack();
		setDefend();
		setFlash();
		setCollect();
		setHP_MAX();
	}

	/**
	 * Revives a non-boss unless GameEngine.isPeace is 1, with full hp and 10 ticks of backTime;
	 * isLocal keeps the current position instead of the start point.
	 */
	public void backToLife(boolean isLocal) {
		if (isBoss()||GameEngine.isPeace==1)
			return;
		isDead = false;
		hp = allHp;
		setStates(ST_STOP);
		backTime=10;
		if(!isLocal){
		x = startPosX;
		y = startPosY;}
	}
	Event event;
	String command;
	/**
	 * Records a script event to complete later; finish() calls event.setEnd(command) once and then
	 * forgets both.
	 */
	public void sender(Event event, String command) {
		this.event = event;
		this.command = command;
	}
public void finish(){
	if (event != null) {
		event.setEnd(command);
		event = null;
		command = null;
	}
}
/**
 * Releases cached data for modes 4 and up; modes 0..3 stay loaded, and the constructor reloads a
 * released mode when a sprite of it is created.
 */
public static void free(){
	for (int i = 4; i < ROLE_MAX; i++) 	clipDat[i] = null;
	for (int i = 4; i < ROLE_MAX; i++) frameDat[i] = null;
	for (int i = 4; i < ROLE_MAX; i++) 	indent[i] = null;
}
}
