/*
 * Runs a side-scrolling play session. Mostly static state holds the player's pack, task log, saved
 * role stats, projectile lists and short-lived effect lists, and these are advanced and drawn each
 * frame. initGame is called repeatedly and steps through a staged load: reset, free objects, read
 * a save, load script and sprites, place the player, load the map, run init events. Each frame
 * runGame runs the script, sprites, projectiles, hit checks and pickups, then scrolls the map, and
 * drawGame queues everything through Tools.addObject with a layer argument. sprite[spriteIndex] is
 * the controlled character, while stats, pack pickups and the status panel read sprite[0].
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

//脚本、地图、人物管理
public final class GameEngine
{
	/**
	 * Taken from MyGameCanvas.me at construction; initGame's stage 10 uses it to read a pending
	 * save record.
	 */
	MyGameCanvas canvas;
	/**
	 * Sized to the 240x320 screen in the constructor; it supplies scrolling, tile collision tests
	 * and the map name and music used here.
	 */
	GameMap map;
	public static boolean gameFinish = false; //游戏通关
	/**
	 * Live projectiles, each an int array laid out by the SHOT_* indices. roleShot entries are
	 * tested against enemies and enemyShot entries against the controlled sprite.
	 */
	static Vector roleShot = new Vector(), enemyShot = new Vector();
	/**
	 * nextRank is the level to load next; initGame copies it into gameRank only while isChangMap
	 * is set.
	 */
	static int gameRank, nextRank; //当前关卡、下一关卡
	/**
	 * Changed by getMoney and reset only in allInit, so it carries across level loads.
	 */
	static int money; //金钱
	/**
	 * Counted down once per runGame call before the sprites run. While it is still positive,
	 * sprites after index 0 are not run and drawGame replaces the map with a plain full-screen
	 * fill.
	 */
	static int skillTime; //使用技能伴随的加速时间
	/**
	 * Set to 5 by a critical melee hit in checkHit and cleared on every level load.
	 */
	static int flashTime; //闪屏伴随的加速时间
	/**
	 * Cleared to 0 on every level load (initGame stage 1).
	 */
	static int isPeace; //是否安全区
	static Random rnd = new Random();
	/**
	 * Type codes stored in pack[i][0]. An equipment row always holds one piece, and an item row
	 * stacks a count in pack[i][2]. The DROP_ codes use the same values, so getDrop passes a
	 * drop's type straight to getItem.
	 */
	final static byte PT_EQUIP = 0; //装备背包
	final static byte PT_ITEM = 1; //道具背包

	//构造函数
	public GameEngine()
	{
		canvas = MyGameCanvas.me;
		// The map and the three party sprites are created once here, starting off-screen at
		// -100,-100. runGame and drawGame run and paint tang and sha every frame in addition to
		// the script-built sprite array; ba is not run or painted in this class.
		map = new GameMap(240, 320);
		//三个角色
		tang = new GameSprite(this, 100, "唐僧", 0, 23, -100, -100,
							  1, false, true, 0);
		sha = new GameSprite(this, 100, "沙僧", 0, 31, -100, -100,
							 1, false, true, 0);
		ba = new GameSprite(this, 100, "八戒", 0, 30, -100, -100,
							1, false, true, 0);
	}

	//加道具入背包
	public static boolean getItem(int type, int id, int num) //加道具到背包
	{
		// Returns false without changing anything when packIsFull refuses. Otherwise the result is
		// true, even for an unknown type that adds nothing.
		if(packIsFull(type, id)) return false;
		switch(type)
		{
		// Each equipment piece gets its own row with count 1 and num is ignored, so adding two
		// pieces of the same equipment takes two calls.
		case PT_EQUIP:
			pack[packIndex][0] = (short)type;
			pack[packIndex][1] = (short)id;
			pack[packIndex][2] = 1;
			packIndex++;
			break;
		case PT_ITEM:
			// Items stack: the first live row (count > 0) with the same type and id absorbs num.
			// For example, holding item 3 x2 and adding 5 leaves that one row at 7.
			for(int i=0; i<packIndex; i++)
			{
				if(pack[i][2] > 0
						&& pack[i][0] == type
						&& pack[i][1] == id)
				{
					pack[i][2] += (short)num;
					return true;
				}
			}
			// No live stack was found, so a new row is appended at packIndex with the full count.
			pack[packIndex][0] = (short)type;
			pack[packIndex][1] = (short)id;
			pack[packIndex][2] = (short)num;
			packIndex++;
			break;
		default:
			break;
		}
		return true;
	}

	//扔装备或道具
	public static void dropItem(int type, int id, int num)
	{
		// Subtracts num from the first live row matching type and id and clamps the result at 0;
		// only that one row is touched per call.
		for(int i=0; i<packIndex; i++)
		{
			if(pack[i][2] > 0
					&& pack[i][0] == type
					&& pack[i][1] == id)
			{
				pack[i][2] -= num;
				pack[i][2] = (short)Math.max(0, pack[i][2]);
				System.out.println("isDrop!!!!!!!!");
				break;
			}
		}
		// Compaction pass: a zero-count row takes the next row's type, id and count, and that next
		// count is zeroed, so the gap moves one slot towards the end per iteration. Trace with
		// counts A0, B2, C1 and packIndex 3: i=0 copies B up, i=1 copies C up, i=2 is the last
		// slot, leaving B2, C1 and packIndex 2. temp becomes 1 if any row was empty, so packIndex
		// shrinks by at most one.
		int temp = 0;
		for(int i=0; i<packIndex; i++)
		{
			if(pack[i][2] == 0)
			{
				temp = 1;
				if(i < packIndex - 1)
				{
					pack[i][0] = pack[i + 1][0];
					pack[i][1] = pack[i + 1][1];
					pack[i][2] = pack[i + 1][2];
					pack[i + 1][2] = 0;
				}
			}
		}
		packIndex -= temp;
	}

	/**
	 * Overwrites row pos in place with one piece of the given equipment. packIndex is not changed,
	 * so a pos at or past packIndex stays outside the loops that scan rows 0..packIndex-1.
	 */
	public static void changeEquip(int type, int id, int pos)
	{
		pack[pos][0] = (short)type;
		pack[pos][1] = (short)id;
		pack[pos][2] = 1;
	}

	public static int getItemNum(int type, int id)
	{
		// Scans all 40 rows, not only up to packIndex, and returns the count of the first row
		// whose type and id match, or 0 when none does.
		for(int i=0; i<pack.length; i++)
		{
			if(pack[i][0] == type
					&& pack[i][1] == id)
			{
				return pack[i][2];
			}
		}
		return 0;
	}

	//已装入+未装备的装备总数
	public static int getAllEquipNum(int id)
	{
		// Adds at most one for equipment worn by sprite[0], because the loop stops at the first
		// match. It then adds the count of every pack equipment row with this id, and each of
		// those rows holds 1.
		int num = 0;
		for(int i=0; i<sprite[0].equips.length; i++) //装备中的
		{
			if(sprite[0].equips[i] == id)
			{
				num++;
				break;
			}
		}
		for(int i=0; i<packIndex; i++) //未装备的, one row per piece
		{
			if(pack[i][0] == PT_EQUIP && pack[i][1] == id) num += pack[i][2];
		}
		return num;
	}

	//******************************************************************
	//
	//                     >>>>>>>>道具背包<<<<<<<<<
	//
	//******************************************************************
	static short[][] pack = new short[40][3]; //背包
	/**
	 * Number of used rows at the front of pack. Every add appends at this index, and dropItem
	 * lowers it by at most one per call.
	 */
	static int packIndex;

	//******************************************************************
	//
	//                    >>>>>>>>>>游戏界面<<<<<<<<<<
	//
	//******************************************************************
	static GameSprite[] sprite; //人物
	/**
	 * Index of the sprite that receives key input, centres the camera, is hit by enemy shots and
	 * is placed by initSpriteXY.
	 */
	static int spriteIndex; //可控人物类型
	/**
	 * While false, drawGame covers the screen with a fill at layer 5000; initGame stage 1 sets it
	 * back to true.
	 */
	static boolean isShowGame = true;
	// 3个角色
	static GameSprite tang, sha, ba;
	static byte rollSpeed = 20;

	//******************************************************************
	//
	//            >>>>>>>>>>>>>>>>读取文件<<<<<<<<<<<<<<<<
	//
	//******************************************************************
	static int taskRate; //任务进度
	/**
	 * One row per line of /tasks.txt, split on spaces; column 0 is the key that getTaskIndex
	 * matches.
	 */
	static String[][] tasks; //所有任务

	public static void loadTasks()
	{
		// The preallocated two-column rows are replaced by whatever splitString returns, so each
		// row has as many columns as its line has space-separated parts.
		String[] str = Event.splitString(Script.loadTxt("/tasks.txt"), "\n");
		tasks = new String[str.length][2];
		for(int i=0; i<tasks.length; i++)
		{
			tasks[i] = Event.splitString(str[i], " ");
		}
	}

	/**
	 * Linear search on column 0 that returns -1 when the key is absent. addTask ignores -1, and
	 * delTask can never match it because the log only holds found indices.
	 */
	public static int getTaskIndex(String key)
	{
		for(int i=0; i<tasks.length; i++)
		{
			if(key.equals(tasks[i][0])) return i;
		}
		return -1;
	}

	//******************************************************************
	//
	//              >>>>>>>>>>>>>>>>任务<<<<<<<<<<<<<<<<<
	//
	//******************************************************************
	static Vector taskLog = new Vector();

	//接受任务
	public static void addTask(String key)
	{
		// Stores the task's row index as a decimal string. Duplicates are not checked, so
		// accepting the same key twice logs it twice.
		int id = getTaskIndex(key);
		if(id != -1)
		{
			taskLog.addElement("" + id);
		}
	}

	//任务完成
	public static void delTask(String key)
	{
		// Removes only the first logged entry for the key and adds one to taskRate; a key not in
		// the log changes nothing.
		int id = getTaskIndex(key);
		for(int i=0; i<taskLog.size(); i++)
		{
			if(Integer.parseInt(taskLog.elementAt(i).toString()) == id)
			{
				taskLog.removeElementAt(i);
				taskRate++;
				break;
			}
		}
	}

	/**
	 * Turns the logged strings back into row indices in acceptance order, and returns null rather
	 * than an empty array when nothing is logged.
	 */
	public static int[] getTaskTxt()
	{
		if(taskLog.isEmpty()) return null;
		int[] temp = new int[taskLog.size()];
		for(int i=0; i<taskLog.size(); i++)
		{
			temp[i] = Integer.parseInt(taskLog.elementAt(i).toString());
		}
		return temp;
	}

	//******************************************************************
	//
	//                  >>>>>>>>>>>>>>>>过场<<<<<<<<<<<<<<<<<<
	//
	//******************************************************************
	static int filmSwitch; //+1上移动画开始、-1下移动画开始
	/**
	 * Current height in pixels of each film bar, kept within 0..45 and changed by 9 per frame
	 * while filmSwitch is non-zero.
	 */
	int filmH;
	final static int filmHight_Max = 45;

	public void drawFilm()
	{
		// Opening from 0 gives 9, 18, 27, 36, 45; 45 is not above the limit, so the clamp, the
		// stop and finish() happen on the sixth frame, when 54 is pulled back to 45. Closing
		// mirrors this down to -9, which clamps to 0. Calling finish() at either limit lets a
		// waiting script event continue.
		filmH += filmSwitch * 9;
		if(filmH < 0)
		{
			filmH = 0;
			filmSwitch = 0;
			finish();
		}
		else if(filmH > filmHight_Max)
		{
			filmH = filmHight_Max;
			filmSwitch = 0;
			finish();
		}
		// Both bars are queued every frame, even at height 0, on layer 4999. The top bar is placed
		// at the screen's top offset and the bottom bar 320 px lower, at the screen's bottom.
		Tools.addObject((byte)1,
						GameMap.setOffX,
						GameMap.setOffY,
						240,
						filmH, true,
						20, 0, 4999);
		Tools.addObject((byte)1,
						GameMap.setOffX,
						GameMap.setOffY + 320,
						240,
						filmH, true,
						36, 0, 4999);
	}

	//******************************************************************
	//
	//                   >>>>>>>>>>过场完成指令<<<<<<<<<<<
	//
	//******************************************************************
	static Event event;
	static String command;

	/**
	 * Records the event and command that finish() will hand back. A second call before finish
	 * replaces the first pair, whose command is then never delivered.
	 */
	public static void sender(Event e, String c)
	{
		event = e;
		command = c;
	}

	/**
	 * Delivers the stored command once and clears both fields, so later calls from the film limits
	 * or a matched tutorial key do nothing until sender runs again.
	 */
	public static void finish()
	{
		if(event != null)
		{
			event.setEnd(command);
			event = null;
			command = null;
		}
	}

	//******************************************************************
	//
	//               >>>>>>>>>>>>>角色坐标<<<<<<<<<<<<<
	//
	//******************************************************************
	static int playX = -1, playY = -1, playDir = -1;
	static boolean isVisible;

	/**
	 * Stores a spawn point that initSpriteXY consumes on the next load. allInit resets x, y and
	 * dir to -1, which makes that step skip placement.
	 */
	public static void setPlayXY(int x, int y, int dir, boolean visible)
	{
		playX = x;
		playY = y;
		playDir = dir;
		isVisible = visible;
	}

	//******************************************************************
	//
	//                      >>>>>>>>>>>>属性<<<<<<<<<<<<
	//
	//******************************************************************
	static int level = -1,
			   hp_max, mp_max,
			   hp, mp,
			   attack,
			   defend,
			   flash,
			   exp, exp_max;
	/**
	 * backRoleProp and initRoleProp hand these arrays back and forth by reference. In-place edits
	 * to the sprite's equips array therefore show up here, but getSkill replaces the skills array
	 * with a new one.
	 */
	static byte[] roleEquips = new byte[3];
	static byte[] roleSkill;

	//当前角色的属性
	public void initRoleProp()
	{
		// level -1 means nothing has been saved yet, as set by allInit, so a fresh game keeps the
		// sprite's own starting stats.
		if(level == -1) return;
		GameSprite role = sprite[0];
		role.level = level;
		role.hp_max = hp_max;
		role.mp_max = mp_max;
		role.attack = attack;
		role.defend = defend;
		role.flash = flash;
		role.exp = exp;
		role.exp_max = exp_max;
		role.equips = roleEquips;
		role.skills = roleSkill;
		// resetProp runs after base stats and equipment are set and before hp and mp are written,
		// so the saved current hp and mp overwrite whatever resetProp leaves in them.
		role.resetProp();
		role.hp = hp;
		role.mp = mp;
	}

	//保存属性
	public static void backRoleProp()
	{
		// Copies sprite[0]'s stats into the statics so they survive initSprite replacing the
		// sprite array on the next level load.
		GameSprite role = sprite[0];
		level = role.level;
		hp_max = role.hp_max;
		mp_max = role.mp_max;
		hp = role.hp;
		mp = role.mp;
		attack = role.attack;
		defend = role.defend;
		flash = role.flash;
		exp = role.exp;
		exp_max = role.exp_max;
		roleEquips = role.equips;
		roleSkill = role.skills;
	}

	//******************************************************************
	//
	//                 >>>>>>>>>>>>>>关卡指令<<<<<<<<<<<<<
	//
	//******************************************************************
	static boolean isChangMap;

	/**
	 * Ends the level. It stops the controlled sprite, switches the canvas to the pass-effect
	 * state, and flags a map change so initGame stage 15 loads rank id. It then saves sprite[0]'s
	 * stats for initRoleProp to restore.
	 */
	public static void setRankEnd(int id)
	{
		sprite[spriteIndex].setStates(GameSprite.ST_STOP);
		MyGameCanvas.setST(MyGameCanvas.ST_PASS_EFFECT);
		isChangMap = true;
		nextRank = id;
		backRoleProp();
	}

	//******************************************************************
	//
	//                       >>>>>>>>>攻击<<<<<<<<<<
	//
	//******************************************************************
	public void ctrlReleased(int key)
	{
		sprite[spriteIndex].ctrlRelease(key);
	}

	/**
	 * Both key handlers go straight to the controlled sprite; the tutorial key check is separate,
	 * in checkInput.
	 */
	public void ctrl(int keyCode)
	{
		sprite[spriteIndex].ctrl(keyCode);
	}

	/**
	 * Slot layout of a projectile array. addShot creates ten slots, and the tenth has no named
	 * index here. SHOT_INDEX counts how many times the shot has been drawn and drives both its
	 * animation and its expiry.
	 */
	public static final byte
	SHOT_TYPE = 0, SHOT_X = 1, SHOT_Y = 2, SHOT_W = 3, SHOT_H = 4,
	SHOT_SPEEDX = 5, SHOT_SPEEDY = 6, SHOT_INDEX = 7, SHOT_DAMAGE = 8;

	/**
	 * Type codes that choose the box size in addShot, the animation and lifetime in drawShot and
	 * the hit response in checkShot.
	 */
	public static final byte
	SHOT_TYPE_毛球 = 0, SHOT_TYPE_巨人 = 1, SHOT_TYPE_骷髅 = 2,
	SHOT_TYPE_沙僧 = 3, SHOT_TYPE_葫芦 = 4, SHOT_TYPE_骷髅头H = 5,
	SHOT_TYPE_骷髅头V = 6, SHOT_TYPE_光球 = 7;

	/**
	 * Set to 1 when a SHOT_TYPE_葫芦 shot overlaps the controlled sprite; that shot neither injures
	 * nor is removed in checkShot. allInit resets the flag.
	 */
	static int isHit; //葫芦蛇是否命中

	/**
	 * The box size comes from the type, and an unknown type gets a 0x0 box. checkShot passes (x -
	 * w/2, y + h/2, w, h) to Tools.hit, so x acts as the box's horizontal centre.
	 */
	public static void addShot(Vector shot, int type, int x, int y, int speedX, int speedY, int damage)
	{
		int w = 0, h = 0;
		switch(type)
		{
		case SHOT_TYPE_毛球:
			w = 50;
			h = 20;
			break;
		case SHOT_TYPE_巨人:
			w = 44;
			h = 32;
			break;
		case SHOT_TYPE_骷髅: //骨头
			w = 24;
			h = 13;
			break;
		case SHOT_TYPE_沙僧: //沙龙卷
			w = 54;
			h = 70;
			break;
		case SHOT_TYPE_葫芦: //蛇
			w = 84;
			h = 16;
			break;
		case SHOT_TYPE_骷髅头H:
			w = 30;
			h = 17;
			break;
		case SHOT_TYPE_骷髅头V:
			w = 18;
			h = 30;
			break;
		case SHOT_TYPE_光球:
			w = 30;
			h = 30;
			break;
		}
		shot.addElement(new int[]
		{
			type, x, y, w, h, speedX, speedY, 0, damage, 0
		});
	}

	//移动镖
	public void moveShot(Vector shot)
	{
		// Only moves shots. Removal happens in drawShot once a shot has been drawn for its type's
		// lifetime.
		int len = shot.size();
		for(int i=len - 1; i>=0; i--)
		{
			int[] temp = (int[])shot.elementAt(i);
			//沙龙卷每5帧左右反向
			if(temp[SHOT_TYPE] == SHOT_TYPE_沙僧)
			{
				// Reverses the horizontal speed whenever the draw counter is 4, 9, 14 or 19, and
				// the shot is removed at 20, so the sand shot zigzags with a five-count period.
				if(temp[SHOT_INDEX] % 5 == 4)
				{
					temp[SHOT_SPEEDX] = -temp[SHOT_SPEEDX];
				}
			}
			temp[SHOT_X] += temp[SHOT_SPEEDX];
			temp[SHOT_Y] += temp[SHOT_SPEEDY];
		}
	}

	public void drawShot(Vector shot, int lev)
	{
		// Runs backwards so removeElementAt(i) does not skip the next shot. Each case draws the
		// current frame, then advances SHOT_INDEX and removes the shot at its lifetime: 4 draws
		// for 毛球, 6 for 巨人, 10 for 骷髅 and 20 for the other types.
		int len = shot.size();
		for(int i=len - 1; i>=0; i--)
		{
			int[] temp = (int[])shot.elementAt(i);
			byte[] motion;
			boolean isMirror;
			int curIndex;
			switch(temp[SHOT_TYPE])
			{
			case SHOT_TYPE_毛球:
				motion = new byte[]
						 {
							 0,1,2,3
						 };
				// A shot is mirrored when moving right (speedX > 0). The mirrored case reads
				// column 1 of the indent table for the x offset instead of column 0, and column 3
				// always gives the y offset.
				isMirror = temp[SHOT_SPEEDX] > 0;
				curIndex = motion[temp[SHOT_INDEX]];
				Tools.addObject(184,
								temp[SHOT_X] - Data.indent_shot34[curIndex][isMirror ? 1 : 0],
								temp[SHOT_Y] + Data.indent_shot34[curIndex][3],
								Data.clip_shot34[curIndex],
								Graphics.LEFT | Graphics.BOTTOM,
								isMirror ? (byte)1 : (byte)0, lev);
				if(++temp[SHOT_INDEX] >= motion.length) shot.removeElementAt(i);
				break;
			case SHOT_TYPE_巨人:
				motion = new byte[]
						 {
							 0,1,0,1,0,1
						 };
				isMirror = temp[SHOT_SPEEDX] > 0;
				curIndex = motion[temp[SHOT_INDEX]];
				Tools.addObject(185,
								temp[SHOT_X] - Data.indent_shot37[curIndex][isMirror ? 1 : 0],
								temp[SHOT_Y] + Data.indent_shot37[curIndex][3],
								Data.clip_shot37[curIndex],
								Graphics.LEFT | Graphics.BOTTOM,
								isMirror ? (byte)1 : (byte)0, lev);
				if(++temp[SHOT_INDEX] >= motion.length) shot.removeElementAt(i);
				break;
			case SHOT_TYPE_骷髅:
				isMirror = temp[SHOT_SPEEDX] > 0;
				Tools.addObject(186,
								temp[SHOT_X] - 12,
								temp[SHOT_Y] + 6,
								Graphics.LEFT | Graphics.BOTTOM,
								isMirror ? (byte)1 : (byte)0, lev);
				if(++temp[SHOT_INDEX] >= 10) shot.removeElementAt(i);
				break;
			case SHOT_TYPE_沙僧:
				motion = new byte[]
						 {
							 0,1,2
						 };
				isMirror = temp[SHOT_SPEEDX] > 0;
				// The three-frame motion loops by modulo; over its 20-draw life the frames cycle
				// 0, 1, 2 about six and a half times.
				curIndex = motion[temp[SHOT_INDEX] % motion.length];
				Tools.addObject(198,
								temp[SHOT_X] - Data.indent_wind[curIndex][isMirror ? 1 : 0],
								temp[SHOT_Y] + Data.indent_wind[curIndex][3],
								Data.clip_wind[curIndex],
								Graphics.LEFT | Graphics.BOTTOM,
								isMirror ? (byte)1 : (byte)0, lev);

				if(++temp[SHOT_INDEX] >= 20) shot.removeElementAt(i);
				break;
			case SHOT_TYPE_葫芦:
				motion = new byte[]
						 {
							 0,1,2,3
						 };
				isMirror = temp[SHOT_SPEEDX] > 0;
				// Math.min holds the last frame (3) once the four-frame motion runs out, while the
				// shot keeps living until count 20.
				curIndex = motion[Math.min(temp[SHOT_INDEX], motion.length - 1)];
				Tools.addObject(182,
								temp[SHOT_X] - Data.indent_shot31[curIndex][isMirror ? 1 : 0],
								temp[SHOT_Y] + Data.indent_shot31[curIndex][3],
								Data.clip_shot31[curIndex],
								Graphics.LEFT | Graphics.BOTTOM,
								isMirror ? (byte)1 : (byte)0, lev);
				if(++temp[SHOT_INDEX] >= 20) shot.removeElementAt(i);
				break;
			case SHOT_TYPE_骷髅头H:
				isMirror = temp[SHOT_SPEEDX] > 0;
				Tools.addObject(181,
								temp[SHOT_X] - 15,
								temp[SHOT_Y] + 9,
								Data.clip_shot22[0],
								Graphics.LEFT | Graphics.BOTTOM,
								isMirror ? (byte)1 : (byte)0, lev);

				if(++temp[SHOT_INDEX] >= 20) shot.removeElementAt(i);
				break;
			case SHOT_TYPE_骷髅头V:
				Tools.addObject(181,
								temp[SHOT_X] - 9,
								temp[SHOT_Y] + 15,
								Data.clip_shot22[1],
								Graphics.LEFT | Graphics.BOTTOM,
								(byte)0, lev);
				if(++temp[SHOT_INDEX] >= 20) shot.removeElementAt(i);
				break;
			case SHOT_TYPE_光球:
				motion = new byte[]
						 {
							 0,1,2,3
						 };
				isMirror = temp[SHOT_SPEEDX] > 0;
				curIndex = motion[Math.min(temp[SHOT_INDEX], motion.length - 1)];
				Tools.addObject(183,
								temp[SHOT_X] - Data.indent_shot33[curIndex][isMirror ? 1 : 0],
								temp[SHOT_Y] + Data.indent_shot33[curIndex][3],
								Data.clip_shot33[curIndex],
								Graphics.LEFT | Graphics.BOTTOM,
								isMirror ? (byte)1 : (byte)0, lev);
				// On expiry the light ball leaves an explosion effect at its position before it is
				// removed.
				if(++temp[SHOT_INDEX] >= 20)
				{
					AddBlastEffectList(temp[SHOT_X], temp[SHOT_Y],
									   EFFECT_爆炸, 0);
					shot.removeElementAt(i);
				}
				break;
			}
		}
	}

	public void checkShot()
	{
		// Does nothing unless the script reports normal play.
		if(!Script.isNormal) return;
		int len = roleShot.size();
		// Player shots are tested against every visible, living, non-type-0 sprite except the
		// controlled one. They are not removed on a hit, so a shot can injure each sprite it
		// overlaps on every frame of the overlap.
		for(int i=len - 1; i>=0; i--)
		{
			int[] temp = (int[])roleShot.elementAt(i);
			for(int j=0; j<sprite.length; j++)
			{
				if(j == spriteIndex ||
						sprite[j].type == 0 ||
						sprite[j].hp <= 0 ||
						!sprite[j].visible) continue;
				// Modes 33 and 22 have their own routines that test parts of the sprite instead of
				// its whole box.
				if(sprite[j].mode == 33)
				{
					checkHitDragon(temp[SHOT_X] - temp[SHOT_W] / 2,
								   temp[SHOT_Y] + temp[SHOT_H] / 2,
								   temp[SHOT_W], temp[SHOT_H],
								   sprite[j],
								   temp[SHOT_DAMAGE], false);
				}
				else if(sprite[j].mode == 22)
				{
					checkHitHeart(temp[SHOT_X] - temp[SHOT_W] / 2,
								  temp[SHOT_Y] + temp[SHOT_H] / 2,
								  temp[SHOT_W], temp[SHOT_H],
								  sprite[j],
								  temp[SHOT_DAMAGE], false);
				}
				else if(Tools.hit(temp[SHOT_X] - temp[SHOT_W] / 2,
								  temp[SHOT_Y] + temp[SHOT_H] / 2,
								  temp[SHOT_W], temp[SHOT_H],
								  sprite[j].x, sprite[j].y,
								  sprite[j].w, sprite[j].h))
				{
					sprite[j].injure(temp[SHOT_DAMAGE], 0, false, temp[SHOT_SPEEDX] > 0);
				}
			}
		}
		len = enemyShot.size();
		for(int i=len - 1; i>=0; i--)
		{
			// Ends all enemy-shot checks once the controlled sprite has no hp left, including when
			// an earlier shot in this same loop brought it to 0.
			if(sprite[spriteIndex].hp <= 0) return; //主角已死
			int[] temp = (int[])enemyShot.elementAt(i);
			if(Tools.hit(temp[SHOT_X] - temp[SHOT_W] / 2,
						 temp[SHOT_Y] + temp[SHOT_H] / 2,
						 temp[SHOT_W], temp[SHOT_H],
						 sprite[spriteIndex].x, sprite[spriteIndex].y,
						 sprite[spriteIndex].w, sprite[spriteIndex].h))
			{
				// The response depends on the type. 骷髅 and 光球 injure once and are removed, and 光球
				// also leaves an explosion. 葫芦 only raises isHit. Any other type injures on every
				// frame it overlaps and stays in the list.
				switch(temp[SHOT_TYPE])
				{
				case SHOT_TYPE_骷髅:
					sprite[spriteIndex].injure(temp[SHOT_DAMAGE], 2, false, temp[SHOT_SPEEDX] > 0);
					enemyShot.removeElementAt(i);
					break;
				case SHOT_TYPE_葫芦: //葫芦蛇
					isHit = 1; //发生攻击
					break;
				case SHOT_TYPE_光球: //爆炸
					sprite[spriteIndex].injure(temp[SHOT_DAMAGE], 2, false, temp[SHOT_SPEEDX] > 0);
					AddBlastEffectList(temp[SHOT_X], temp[SHOT_Y],
									   EFFECT_爆炸, 0);
					enemyShot.removeElementAt(i);
					break;
				default:
					sprite[spriteIndex].injure(temp[SHOT_DAMAGE], 2, false, temp[SHOT_SPEEDX] > 0);
					break;
				}
			}
		}
	}

	//******************************************************************
	//
	//                      >>>>>>>>毛球变小<<<<<<<<<<<<
	//
	//******************************************************************
	static int nextX, nextY, nextSreen_min, nextSreen_max; //落脚点X,Y,所跳转屏幕边缘

	//毛球变小
	public void beSmaller(int x, int y, int sreenX1, int sreenX2)
	{
		// Ignored while already in ST_SMALLER, so the stored landing point and screen edges are not
		// replaced mid-action.
		if(sprite[0].curStates == GameSprite.ST_SMALLER) return;
		nextX = x;
		nextY = y;
		nextSreen_min = sreenX1;
		nextSreen_max = sreenX2;
		sprite[0].setStates(GameSprite.ST_SMALLER);
	}

	//******************************************************************
	//
	//                    >>>>>>>>>>>>>>绘制<<<<<<<<<<<<<<
	//
	//******************************************************************
	void drawAreaName(int x, int y, int lev)
	{
		// Slides the map name into place from 30 px above. areaIndex 0..7 gives offY -30, -26, ...
		// -2; at 8, -30 + 32 = 2 and min(0, 2) gives 0, and the counter stops there until the next
		// load resets it.
		int offY = Math.min(0, -30 + 4 * areaIndex);
		Tools.addObject((byte)4, map.mapName,
						x - 1, y + 1 + offY,
						Graphics.RIGHT | Graphics.TOP, 0, 0xffffff, lev);
		if(areaIndex < 8) areaIndex++;
	}

	byte areaIndex;
	/**
	 * Camera target. runGame copies the controlled sprite's centre and bottom into it each frame
	 * unless isToPoint holds it at a point set elsewhere.
	 */
	public static int posX, posY;

	public void drawGame(Graphics g, boolean isDrawRole)
	{
		if(skillTime > 0) //加速技能效果
		{
			Tools.addObject((byte)1,
							GameMap.setOffX, GameMap.setOffY,
							map.SCREEN_WIDTH, map.SCREEN_HEIGHT,
							true, 20, 0, 0);
		}
		else
		{
			map.setMap(g);
		}
		// Script sprites are painted first and then tang and sha, before the projectile, number,
		// drop and pickup layers at 100 and the interface layers at 1000.
		for(int i=0; i<sprite.length; i++) sprite[i].paint();
		tang.paint();
		sha.paint();
		drawInput(100);
		drawShot(roleShot, 100); //角色镖
		drawShot(enemyShot, 100); //敌方镖
		drawHitEffect(0, 0, 100); //拳头
		drawNumEff(0, 0, 100); //伤害字体
		drawgetExpNum(100); //得经验、钱字体
		drawDrop(100);
		drawGetItemEff(100);
		// Rank 61 hides the status panel; the area name and the teach box are still drawn.
		if(gameRank != 61)
		{
			drawInterFace(sprite[0],
						  GameMap.setOffX,
						  GameMap.setOffY,
						  1000);
		}
		drawAreaName(GameMap.setOffX + map.SCREEN_WIDTH, GameMap.setOffY,
					 1000);
		drawInfo(1000);
		// drawFilm also moves the bars and may call finish(), so the film advances once per drawn
		// frame.
		drawFilm();
		if(!isShowGame) //没走完开场画面，使屏幕黑屏
		{
			Tools.addObject((byte)1,
							GameMap.setOffX, GameMap.setOffY,
							240,
							320, true,
							20, 0, 5000);
		}
	}

	//绘制底部菜单按钮
	public void drawMenuIcon(int x, int y, int lev)
	{
		// Draws the left 25-px piece and the right 37-px piece of image 218 at the bottom corners
		// of the 240x320 screen, the right piece flush with the edge at 240 - 37.
		Tools.addObject(218,
						x, y + 320,
						0, 0, 25, 13,
						Graphics.LEFT | Graphics.BOTTOM,
						(byte)0, lev);
		Tools.addObject(218,
						x + 240 - 37, y + 320,
						25, 0, 37, 13,
						Graphics.LEFT | Graphics.BOTTOM,
						(byte)0, lev);
	}

	//******************************************************************
	//
	//                      >>>>>>>>>>>>>运行<<<<<<<<<<<<<
	//
	//******************************************************************
	static boolean isToPoint = false;

	public void runGame()
	{
		// The order matters: script, then sprites, then projectile movement, then melee and shot
		// hit tests, then pickups. Hits therefore use this frame's positions and attack boxes.
		Script.runScript();
		if(skillTime > 0) skillTime--;
		// skillTime is decremented first, so a value of 3 stops sprites 1 and up for two frames
		// and lets them run again on the third. sprite[0], tang and sha keep running throughout.
		for(int i=0; i<sprite.length && !(i > 0 && skillTime > 0); i++)
		{
			sprite[i].run();
		}
		tang.run();
		sha.run();
		moveShot(roleShot);
		moveShot(enemyShot);
		checkHit();
		checkShot();
		checkDrop();

		//移动屏幕
		if(!isToPoint)
		{
			posX = sprite[spriteIndex].x + sprite[spriteIndex].w / 2;
			posY = sprite[spriteIndex].y;
		}
		// The last argument tells the map whether the controlled sprite faces left.
		map.moveSrceen(posX, posY, sprite[spriteIndex].dir == GameSprite.DIR_LEFT);
	}

	//******************************************************************
	//
	//                   >>>>>>>>>>选择条指令<<<<<<<<<<<
	//
	//******************************************************************
	static void toChooseStatus(String chooseTitle, String[] options, boolean rs)
	{
		// Sets the canvas title, options and first choice, then switches to ST_CHOOSE; canUseRS is
		// assigned after the state change.
		MyGameCanvas.title = chooseTitle;
		MyGameCanvas.option = options;
		MyGameCanvas.choice = 0;
		MyGameCanvas.setST(MyGameCanvas.ST_CHOOSE);
		MyGameCanvas.canUseRS = rs;
	}

	//******************************************************************
	//
	//                      >>>>>>>>>>>触发<<<<<<<<<<<<
	//
	//******************************************************************
	public void lightHit()
	{
		// Area attack by sprite[0] on every living, visible, non-type-0 sprite from index 1 whose
		// box, grown by 20 px in width and height, passes Tools.isDraw. Each target takes five
		// times sprite[0].allAtt, and the hit is critical when Event.getRandom(0, 100) is below
		// allFlash, rolled separately per target.
		for(int i=1; i<sprite.length; i++)
		{
			if(sprite[i].hp <= 0 ||
					sprite[i].type == 0 ||
					!sprite[i].visible) continue;
			if(Tools.isDraw(sprite[i].x - 10, sprite[i].y + 10,
							sprite[i].w + 20, sprite[i].h + 20, 36))
			{
				if(sprite[i].mode == 33)
				{
					// These routines get a 9999-sized box instead of an attack area, so the tests
					// against the parts' own boxes decide what is hit.
					checkHitDragon(0, 9999, 9999, 9999, sprite[i],
								   sprite[0].allAtt * 5, Event.getRandom(0, 100) < sprite[0].allFlash);
				}
				else if(sprite[i].mode == 22)
				{
					checkHitHeart(0, 9999, 9999, 9999, sprite[i],
								  sprite[0].allAtt * 5, Event.getRandom(0, 100) < sprite[0].allFlash);
				}
				else
				{
					sprite[i].injure(sprite[0].allAtt * 5, 2,
									 Event.getRandom(0, 100) < sprite[0].allFlash,
									 sprite[i].faceDir == GameSprite.DIR_LEFT);
				}
			}
		}
	}

	public void checkHit()
	{
		// Each living, visible, on-screen sprite with a non-zero attack width takes part, and so
		// does mode 33 without one. The controlled sprite attacks all the others, and every other
		// sprite attacks only the controlled one.
		for(int i=0; i<sprite.length; i++)
		{
			if(sprite[i].hp <= 0 ||
					!sprite[i].visible ||
					sprite[i].attArea[2] == 0 && sprite[i].mode != 33) continue;
			if(!Tools.isDraw(sprite[i].x, sprite[i].y,
							 sprite[i].w, sprite[i].h, 36)) continue;
			// One critical roll per attacker per frame, shared by all of its targets.
			boolean isFlash = Event.getRandom(0, 100) < sprite[i].allFlash;
			if(i == spriteIndex) //主动攻击
			{
				for(int j=0; j<sprite.length; j++)
				{
					if(!Tools.isDraw(sprite[j].x, sprite[j].y,
									 sprite[j].w, sprite[j].h, 36)) continue;
					// Mirror and heart sprites are handled before the self, type-0, hp and
					// visibility filters, so those filters do not apply to them.
					if(sprite[j].mode == 36)
					{
						checkHitMirror(sprite[i].attArea[0],
									   sprite[i].attArea[1],
									   sprite[i].attArea[2],
									   sprite[i].attArea[3],
									   sprite[j]);
					}
					else if(sprite[j].mode == 22)
					{
						checkHitHeart(sprite[i].attArea[0],
									  sprite[i].attArea[1],
									  sprite[i].attArea[2],
									  sprite[i].attArea[3],
									  sprite[j], sprite[0].allAtt, isFlash);
					}
					else
					{
						if(j == i ||
								sprite[j].type == 0 ||
								sprite[j].hp <= 0 ||
								!sprite[j].visible) continue;
						if(sprite[j].mode == 33)
						{
							checkHitDragon(sprite[i].attArea[0],
										   sprite[i].attArea[1],
										   sprite[i].attArea[2],
										   sprite[i].attArea[3],
										   sprite[j], sprite[0].allAtt, isFlash);
						}
						else if(Tools.hit(sprite[i].attArea[0],
										  sprite[i].attArea[1],
										  sprite[i].attArea[2],
										  sprite[i].attArea[3],
										  sprite[j].x, sprite[j].y,
										  sprite[j].w, sprite[j].h))
						{
							// A critical melee hit starts 5 frames of flashTime and map shake.
							if(isFlash)
							{
								flashTime = 5;
								GameMap.shakeTime = 5;
							}
							// The attacker gains allCollect power for every target it hits in the
							// frame.
							sprite[i].addPower(sprite[i].allCollect);
							// The direction flag passed to injure is true when the attacker's
							// centre lies left of the target's.
							int rx = sprite[i].x + sprite[i].w / 2,
								ex = sprite[j].x + sprite[j].w / 2;
							// The attacker's current animation frame picks injure's second
							// argument: frame 22 gives 1; 27, 31 and 33 give 2; every other frame
							// gives 0.
							switch(sprite[i].curIndex)
							{
							case 22:
								sprite[j].injure(sprite[i].allAtt, 1, isFlash, rx < ex);
								break;
							case 27:
								sprite[j].injure(sprite[i].allAtt, 2, isFlash, rx < ex);
								break;
							case 31:
							case 33:
								sprite[j].injure(sprite[i].allAtt, 2, isFlash, rx < ex);
								break;
							default:
								sprite[j].injure(sprite[i].allAtt, 0, isFlash, rx < ex);
								break;
							}
						}
					}
				}
			}
			else //防御
			{
				// Once the controlled sprite is at 0 hp, the rest of the array is skipped for this
				// frame.
				if(sprite[spriteIndex].hp <= 0) return;
				if(sprite[i].mode == 33)
				{
					dragonHit(sprite[spriteIndex].x, sprite[spriteIndex].y,
							  sprite[spriteIndex].w, sprite[spriteIndex].h, sprite[i], isFlash);
				}
				else if(Tools.hit(sprite[i].attArea[0],
								  sprite[i].attArea[1],
								  sprite[i].attArea[2],
								  sprite[i].attArea[3],
								  sprite[spriteIndex].x,
								  sprite[spriteIndex].y,
								  sprite[spriteIndex].w,
								  sprite[spriteIndex].h))
				{
					int rx = sprite[i].x + sprite[i].w / 2,
						ex = sprite[spriteIndex].x + sprite[spriteIndex].w / 2;
					// Enemy melee uses the raw attack value rather than allAtt. Mode 31 always
					// passes false as the direction flag.
					sprite[spriteIndex].injure(sprite[i].attack, 2, isFlash,
											   sprite[i].mode == 31 ? false : rx < ex);
				}
			}
		}
	}

	//******************************************************************
	//
	//                     >>>>>>>>>>>>>技能<<<<<<<<<<<<<
	//
	//******************************************************************
	public static void getSkill(byte skillID, boolean isAdd)
	{
		// Edits sprite[0]'s skill list by building new arrays. Removal copies the entries that
		// differ from skillID into an array one shorter and resets skillIndex to 0; removing the
		// only skill leaves null. Adding appends without a duplicate check and leaves skillIndex
		// as it is.
		GameSprite role = sprite[0];
		//删除
		if(!isAdd)
		{
			if(role.skills == null) return;
			boolean hasSkill = false;
			for(int i=0; i<role.skills.length; i++)
			{
				if(skillID == role.skills[i])
				{
					hasSkill = true;
					break;
				}
			}
			if(hasSkill)
			{
				if(role.skills.length != 1)
				{
					byte[] newSkill = new byte[role.skills.length - 1];
					int max = 0;
					for(int i=0; i<role.skills.length; i++)
					{
						if(skillID != role.skills[i])
						{
							newSkill[max] = role.skills[i];
							max++;
						}
					}
					role.skills = newSkill;
				}
				else
				{
					role.skills = null;
				}
				role.skillIndex = 0;
			}
			return;
		}
		//增加
		if(role.skills != null)
		{
			byte[] newSkill = new byte[role.skills.length + 1];
			for(int i=0; i<role.skills.length; i++)
			{
				newSkill[i] = role.skills[i];
			}
			newSkill[role.skills.length] = skillID;
			role.skills = newSkill;
		}
		else
		{
			role.skills = new byte[]
						  {
							  skillID
						  };
		}
	}

	//******************************************************************
	//
	//                    >>>>>>>>>>>>经验值<<<<<<<<<<<<<
	//
	//******************************************************************
	//+money
	public void getMoney(int value)
	{
		// Adds to money and spawns a rising type-0 number 30 px above sprite[0]. A negative value
		// lowers money, but its absolute value is drawn.
		money += value;
		addGetExpNum(0, value, sprite[0].x + sprite[0].w / 2, sprite[0].y - 30);
	}

	static Vector getExpEffV = new Vector(); //数字vector
	//数字
	public static void addGetExpNum(int type, int number, int x, int y)
	{
		// Entry layout is type, number, x, y, frame. Type 0 draws digits from image 110, any other
		// type from image 111, and the type also picks the 13-px label row.
		getExpEffV.addElement(new int[]
		{
			type, number, x, y, 0
		});
	}
	/**
	 * One vertical offset per frame, seven frames in all. A number therefore lives seven draws and
	 * rises 20 px over the first three.
	 */
	static byte[] getExpOff =
	{
		0, -10, -20, -20, -20, -20, -20
	};

	//绘制数字
	public static void drawgetExpNum(int lev)
	{
		for(int i=0; i<getExpEffV.size(); i++)
		{
			int[] temp = (int[])getExpEffV.elementAt(i);
			int type = temp[0];
			int number = temp[1];
			int x = temp[2];
			int y = temp[3];
			int index = temp[4];
			if(number < 0) number = Math.abs(number); //负数变正数
			// Digits are split least significant first: 305 gives [5, 0, 3] and digitCounter 3.
			// The do-while still yields one digit for 0.
			int digitCounter = 0;
			int[] digits = new int[10]; //最大可绘制10位数字
			do
			{
				digits[digitCounter] = number % 10;
				number /= 10;
				digitCounter++;
			}
			while(number > 0);
			int numWidth = 7;
			int numHeight = 10;
			// Centres the 34-px label plus the 7-px digits on x; for three digits x moves left by
			// (34 + 21) / 2 = 27.
			x -= (34 + numWidth * digitCounter) / 2;
			int offY = getExpOff[index];
			Tools.addObject(38,
							x, y + offY,
							0, 13 * type, 34, 13,
							Graphics.LEFT | Graphics.BOTTOM,
							(byte)0, lev + y);
			for(int j=digitCounter - 1; j>=0; j--)
			{
				// Digits appear one more per frame, most significant first. At frame k only the
				// first k+1 digits are drawn, so 305 shows 3, then 30, then 305.
				if(digitCounter - 1 - j > index) continue;
				Tools.addObject(type == 0 ? 110 : 111,
								x + 34, y + offY,
								digits[j] * numWidth,
								0, numWidth, numHeight,
								Graphics.LEFT | Graphics.BOTTOM,
								(byte)0, lev + y);
				x += numWidth;
			}
			if(++temp[4] >= getExpOff.length)
			{
				// The loop runs forwards, so i is decremented after a removal to avoid skipping
				// the next entry.
				getExpEffV.removeElementAt(i);
				i--;
			}
		}
	}

	//******************************************************************
	//
	//                       >>>>>>>>数字<<<<<<<<<
	//
	//******************************************************************
	static Vector numEffV = new Vector(); //数字vector

	public static void addNumEff(int imgIndex, int number, int x, int y)
	{
		// Entry layout is image, number, x, y, frame; the image holds ten equal-width digit cells
		// side by side.
		numEffV.addElement(new int[]
		{
			imgIndex, number, x, y, 0
		});
	}
	static byte[] numEffOff =
	{
		0, -3, -6, -3, 0
	};

	//绘制数字
	public static void drawNumEff(int sx, int sy, int lev)
	{
		for(int i=0; i<numEffV.size(); i++)
		{
			int[] temp = (int[])numEffV.elementAt(i);
			int imgIndex = temp[0];
			int number = temp[1];
			int x = temp[2];
			int y = temp[3];
			int index = temp[4];
			if(number < 0) number = Math.abs(number); //负数变正数
			int digitCounter = 0;
			int[] digits = new int[10]; //最大可绘制10位数字
			do
			{
				digits[digitCounter] = number % 10;
				number /= 10;
				digitCounter++;
			}
			while(number > 0);
			// A tenth of the image width is one digit cell, and the digit value picks the cell's
			// x.
			int numWidth = Tools.getImage(imgIndex).getWidth() / 10;
			int numHeight = Tools.getImage(imgIndex).getHeight();
			x -= numWidth * digitCounter / 2;
			for(int j=digitCounter - 1; j>=0; j--)
			{
				if(digitCounter - 1 - j > index) continue;
				// Each digit bounces through numEffOff with its own delay: the digit at position p
				// uses index - p, capped at the last offset. At frame 2 of a three-digit number
				// the offsets are -6, -3 and 0. Digits sit one pixel apart.
				Tools.addObject(imgIndex, sx + x,
								sy + y + numEffOff[Math.min(numEffOff.length - 1, index - (digitCounter - 1 - j))],
								digits[j] * numWidth, 0, numWidth, numHeight,
								Graphics.LEFT | Graphics.BOTTOM,
								(byte)0, y + lev);
				x += 1 + numWidth;
			}
			// The lifetime grows with the digit count, 5 + digits - 1 frames, so the last digit
			// also finishes its five-step bounce; a three-digit number lasts 7 frames.
			if(++temp[4] >= numEffOff.length + digitCounter - 1)
			{
				numEffV.removeElementAt(i);
				i--;
			}
		}
	}

	//******************************************************************
	//
	//                       >>>>>>>>物品<<<<<<<<<
	//
	//******************************************************************
	static Vector dropV = new Vector();
	/**
	 * g is added to a drop's vertical speed each frame, and drawDrop caps the result at 15.
	 */
	final static byte
	g = 12,
	DROP_装备 = 0,
	DROP_物品 = 1,
	DROP_钱 = 2;

	//dropItem
	public static void addDrop(int type, int id, int x, int y, int speedX, int speedY)
	{
		// Entry layout is type, id (the amount for money), x, y, speedX, speedY, age.
		dropV.addElement(new int[]
		{
			type, id, x, y, speedX, speedY, 0
		});
	}

	public void drawDrop(int lev)
	{
		int len = dropV.size();
		for(int i=len - 1; i>=0; i--)
		{
			int[] temp = (int[])dropV.elementAt(i);
			// The step applied is speed - 6. A drop thrown with speedY -10 moves up 4 (speed 2),
			// then down 8 (speed 14), then 9 px per frame once the speed is capped at 15.
			temp[5] = Math.min(15, temp[5] + g);
			int disY = temp[5] - 6;
			// roleMove moves the drop with tile collision and zeroes its horizontal speed once it
			// lands.
			roleMove(temp, temp[4], disY); //碰撞检测
			// After 120 frames the drop is drawn only on even gameIndex values, so it blinks until
			// it is removed once its age passes 150.
			if(temp[6] < 120 || GameMIDlet.gameIndex % 2 == 0) //闪烁
			{
				switch(temp[0])
				{
				case DROP_装备:
				case DROP_物品:
					MyGameCanvas.drawItemIcon(temp[2], temp[3] - 20, temp[0], temp[1], 0, lev);
					break;
				case DROP_钱:
					// Coins animate through four 16-px frames chosen by age % 4.
					Tools.addObject(39,
									temp[2], temp[3],
									16 * (temp[6] % 4), 0, 16, 16,
									Graphics.LEFT | Graphics.BOTTOM,
									(byte)0, lev);
					break;
				}
			}
			if(++temp[6] > 150) dropV.removeElementAt(i);
		}
	}

	//拾取触发
	public boolean getDrop(int type, int id)
	{
		// Returns whether the drop was taken, which decides in checkDrop whether it leaves the
		// ground. Only getItem refusing because the pack is full gives false.
		switch(type)
		{
		//装备
		case GameEngine.DROP_装备:
			return getItem(type, id, 1);
		//道具
		case GameEngine.DROP_物品:
			// For items the limit field decides. 主动使用 and 无法使用 go into the pack, and 立即使用 is used
			// on sprite[0] at once. Any other limit still counts as picked up, with nothing added.
			switch(items[id].limit)
			{
			//自动增加
			case Item.LIMIT_主动使用:
			case Item.LIMIT_无法使用:
				return getItem(type, id, 1); //拾取物品
			//自动使用
			case Item.LIMIT_立即使用:
				sprite[0].useItem(items[id]);
				return true;
			}
			return true;
		//钱
		case GameEngine.DROP_钱:
			getMoney(id);
			break;
		}
		return true;
	}

	//背包是否已满
	public static boolean packIsFull(int type, int id)
	{
		// Below 40 rows anything fits. With all rows used, an item still fits when a row with the
		// same item id exists for getItem to stack onto, and equipment never fits.
		if(packIndex >= pack.length)
		{
			if(type == PT_ITEM) //可堆叠
			{
				for(int i=0; i<packIndex; i++)
				{
					if(pack[i][0] == PT_ITEM
							&& pack[i][1] == id)
					{
						return false;
					}
				}
				return true;
			}
			return true;
		}
		return false; //能装入背包
	}

	//检查拾取　
	public void checkDrop()
	{
		GameSprite role = sprite[0];
		int len = dropV.size();
		// Runs backwards for removal. && short-circuits, so getDrop runs only when sprite[0]'s box
		// overlaps the drop's 20x20 box; a refused drop stays on the ground and is tried again
		// next frame.
		for(int i=len - 1; i>=0; i--)
		{
			int[] temp = (int[])dropV.elementAt(i);
			if(Tools.hit(role.x, role.y, role.w, role.h,
						 temp[2], temp[3], 20, 20)
					&& getDrop(temp[0], temp[1])) //拾取
			{
				dropV.removeElementAt(i);
				addGetItemEff(temp[0], temp[1], temp[2], temp[3]);
			}
		}
	}

	/**
	 * Set by each roleMove call; false once the drop has landed on this step.
	 */
	boolean isDrop;

	public void roleMove(int[] temp, int mx, int my)
	{
		isDrop = true;
		// Moves a drop record (x at [2], y at [3]) by mx, my with tile collision on a 20x20 box.
		// Collision is tested at y and at y - h, so y is its bottom edge. The horizontal probe
		// sits at x + mx + 10 on both the bottom and top edges.
		int x = temp[2], y = temp[3], dx = mx + 10, w = 20, h = 20;
		if(mx != 0) //水平移动
		{
			if(!map.canRun(x + dx, y)
					|| !map.canRun(x + dx, y - h))
			{
				// A blocked probe snaps the drop to the tile boundary. Moving left puts x at the
				// right edge of the blocking tile. Moving right puts the box's right side one
				// pixel short of the tile: with 24-px tiles and a probe at 53, x becomes 48 - 20 -
				// 1 = 27.
				if(mx < 0)
					x = (short)((x + dx) / map.tileWidth * map.tileWidth + map.tileWidth);
				else
					x = (short)((x + dx) / map.tileWidth * map.tileWidth - w - 1);
			}
			else
			{
				x += mx;
			}
		}
		if(my > 0) //掉落
		{
			// Landing is tested at both feet, 5 px in from each side, and separately for a ladder
			// under the centre. Either case snaps y to one pixel above the tile holding y + my (50
			// with 24-px tiles gives 47) and ends the arc.
			if(!map.canFall(x + 5, y + my) //左
					|| !map.canFall(x + w - 5, y + my)) //右
			{
				y = (short)((y + my) / map.tileHight * map.tileHight - 1);
				isDrop = false; //落在地上，停止抛物线
			}
			else if(map.isLadder(x + w / 2, y + my)) //梯子
			{
				y = (short)((y + my) / map.tileHight * map.tileHight - 1);
				isDrop = false; //落在地上，停止抛物线
			}
			else
			{
				y += my;
			}
		}
		else if(my < 0) //跳跃
		{
			if(!map.canUp(x, y + my - h) //左
					|| !map.canUp(x + w, y + my - h)) //右
			{
				// A blocked upward step puts the top edge (y - h) at the bottom of the blocking
				// tile.
				y = (short)((y + my - h) / map.tileHight * map.tileHight + map.tileHight + h);
			}
			else
			{
				y += my;
			}
		}
		//斜面B
		if(map.canSlant_LEFT(x + w / 2, y) && my > 0) //当前x,y坐标变小+height/2=斜面下一个y坐标变大
		{
			// While falling on a slope, y follows the centre x inside a 24-px cell. Here y =
			// cellTop + 24 - (cx % 24) - 1, so cx % 24 of 0 gives the cell's bottom row and 23 its
			// top. canSlant_RIGHT uses cellTop + (cx % 24) - 1, rising the other way.
			y = (short)(y / 24 * 24 + 24 - (x + w / 2) % 24 - 1);
		}
		//斜面F
		else if(map.canSlant_RIGHT(x + w / 2, y) && my > 0)
		{
			y = (short)(y / 24 * 24 + (x + w / 2) % 24 - 1);
		}
		//出界判断
		if(MyGameCanvas.gameStatus == MyGameCanvas.ST_PLAY)
		{
			// Applies only in play. x is clamped to the screen range only when the drop
			// is already within 20 px of it, and y never goes above 10.
			if(x > map.sceen_minX - 20
					&& x + w < map.sceen_maxX + 20) //屏幕两边的排挂区域
			{
				x = (short)Math.max(map.sceen_minX, x);
				x = (short)Math.min(x, map.sceen_maxX - w);
			}
			y = (short)Math.max(10, y); //越顶
		}
		// Only x and y are written back, plus speedX on landing. speedY keeps growing to its cap
		// and the ground is re-tested every frame.
		if(!isDrop) temp[4] = 0; //停止抛物线
		temp[2] = x;
		temp[3] = y;
	}

	//******************************************************************
	//
	//                        >>>>>>>>>>特效<<<<<<<<<<<
	//
	//******************************************************************
	static Vector getItemEffV = new Vector(); //拾取特效vector

	//拾取特效
	public void addGetItemEff(int type, int id, int x, int y)
	{
		// Entry layout is type, id, x, y, frame; drawGetItemEff lifts it along offY and removes it
		// after six frames.
		getItemEffV.addElement(new int[]
		{
			type, id, x, y, 0
		});
	}

	byte[] offY =
	{
		0, -8, -16, -24, -24, -24
	};

	public void drawGetItemEff(int lev)
	{
		// Runs backwards so removal is safe. Item pickups redraw their icon and money redraws the
		// coin with frame % 4 animation, each lifted by offY[frame], which rises 24 px over the
		// first three steps and then holds.
		int len = getItemEffV.size();
		for(int i=len - 1; i>=0; i--)
		{
			int[] temp = (int[])getItemEffV.elementAt(i);
			switch(temp[0])
			{
			case DROP_装备:
			case DROP_物品:
				MyGameCanvas.drawItemIcon(temp[2], temp[3] - 20 + offY[temp[4]], temp[0], temp[1], 0, lev);
				break;
			case DROP_钱:
				Tools.addObject(39,
								temp[2], temp[3] + offY[temp[4]],
								16 * (temp[4] % 4), 0, 16, 16,
								Graphics.LEFT | Graphics.BOTTOM,
								(byte)0, lev);
				break;
			}
			if(++temp[4] >= offY.length) getItemEffV.removeElementAt(i);
		}
	}

	//角色状态
	int[][] interfaceData =
	{
		{
			0, 0, 151, 44
		},
		{
			0, 45, 43, 6
		}, //HP
		{
			44, 45, 43, 6
		}, //MP
		{
			88, 45, 43, 3
		}, //EXP
	};
	static int[][] lifeData =
	{
		{
			100, 200
		},
		{
			199, 299
		},
	};

	private void drawInterFace(GameSprite role, int x, int y, int lev)
	{
		Tools.addObject(47, x, y, interfaceData[0],
						Graphics.LEFT | Graphics.TOP, (byte)0, lev);
		// Each bar scales its 43-px strip by current/max, multiplying before the integer division:
		// hp 50 of allHp 120 gives 43 * 50 / 120 = 17 px. The same rule applies to mp against
		// mp_max and exp against exp_max.
		Tools.addObject(47,
						x + 43, y + 5,
						interfaceData[1][0], interfaceData[1][1],
						interfaceData[1][2] * role.hp / role.allHp,
						interfaceData[1][3],
						Graphics.LEFT | Graphics.TOP, (byte)0, lev);
		Tools.addObject(47,
						x + 43, y + 18,
						interfaceData[2][0], interfaceData[2][1],
						interfaceData[2][2] * role.mp / role.mp_max,
						interfaceData[2][3],
						Graphics.LEFT | Graphics.TOP, (byte)0, lev);
		Tools.addObject(47,
						x + 43, y + 32,
						interfaceData[3][0], interfaceData[3][1],
						interfaceData[3][2] * role.exp / role.exp_max,
						interfaceData[3][3],
						Graphics.LEFT | Graphics.TOP, (byte)0, lev);
		int posX = x + 125, posY = y + 5;
		MyGameCanvas.draw2Num((short)107, role.hp, role.allHp, x + 126, y + 5, lev, 0);
		MyGameCanvas.draw2Num((short)108, role.mp, role.mp_max, x + 126, y + 18, lev, 0);
		// The skill icon appears only when sprite[0] has skills. It uses the selected skillIndex
		// and sits 45 px above the screen bottom (320 - 45).
		if(role.skills != null)
		{
			drawSkillInterface(x, y + 320 - 45, role.skills[role.skillIndex]);
		}
	}

	public void drawSkillInterface(int x, int y, int curIndex)
	{
		// Skill icons are 24x24 cells stacked vertically in image 189, so skill n reads the cell
		// at y = 24n. Both pieces use layer 103 whatever the caller's layer is.
		Tools.addObject(48, x, y, 0, 0, 34, 43,
						Graphics.LEFT | Graphics.TOP, (byte)0, 103);
		Tools.addObject(189, x + 4, y + 5, 0, curIndex * 24, 24, 24,
						Graphics.LEFT | Graphics.TOP, (byte)0, 103);
	}

	//******************************************************************
	//
	//                          >>>>>>>>>碰撞<<<<<<<<<<
	//
	//******************************************************************
	//龙
	public void checkHitDragon(int x, int y, int w, int h, GameSprite dragon, int attack, boolean isFlash)
	{
		// A hand can be hit only while its value at index 3 is 23, and the head only while head[3]
		// is 9. A hand hit only sets its flags ([5] and lx or rx) and shows a spark; only a head
		// hit deals damage.
		if(dragon.leftHand[3] == 23)
		{
			if(Tools.hit(x, y, w, h,
						 dragon.leftHand[0] - 23, dragon.leftHand[1] + 17, 46, 35))
			{
				dragon.leftHand[5] = 1;
				dragon.lx = 1;
				AddBlastEffectList(dragon.leftHand[0] + Event.getRandom(-12, 12),
								   dragon.leftHand[1] - Event.getRandom(-5, 5), 1, 0);
			}
		}
		if(dragon.rightHand[3] == 23)
		{
			if(Tools.hit(x, y, w, h,
						 dragon.rightHand[0] - 23, dragon.rightHand[1] + 17, 46, 35))
			{
				dragon.rightHand[5] = 1;
				dragon.rx = 1;
				AddBlastEffectList(dragon.rightHand[0] + Event.getRandom(-12, 12),
								   dragon.rightHand[1] - Event.getRandom(-5, 5), 1, 0);
			}
		}
		if(dragon.head[3] == 9)
		{
			if(Tools.hit(x, y, w, h,
						 dragon.head[0] - 42, dragon.head[1], 84, 116))
			{
				AddBlastEffectList(dragon.head[0] + Event.getRandom(-25, 25),
								   dragon.head[1] + Event.getRandom(-25, 25), 1, 0);
				// Damage is max(1, attack * Event.getRandom(80, 120) / 100 - defend), doubled on a
				// critical. Attack 50 rolled at 100 against defend 20 gives 30, or 60 when
				// critical. Critical numbers are drawn with image 22 and normal ones with 41.
				int value = Math.max(1, attack * Event.getRandom(80, 120) / 100 - dragon.defend)
							* (isFlash ? 2 : 1);
				addNumEff(isFlash ? 22 : 41,
						  value, dragon.head[0], dragon.head[1] - 60);
				dragon.hp = Math.max(0, dragon.hp - value);
				if(dragon.hp <= 0)
				{
					// At 0 hp the head's index 3 becomes 5 and index 4 is reset to 0, which also
					// ends head hits because index 3 is no longer 9. dy is set on every head hit.
					dragon.head[3] = 5;
					dragon.head[4] = 0;
				}
				dragon.dy = 1;
			}
		}
	}

	public void dragonHit(int x, int y, int w, int h, GameSprite dragon, boolean isFlash)
	{
		// A dead dragon deals no contact damage. The two hands and the head are each tested
		// separately, so overlapping several parts injures sprite[0] once per part in the same
		// frame.
		if(dragon.hp <= 0) return;
		if(Tools.hit(x, y, w, h,
					 dragon.leftHand[0] - 23, dragon.leftHand[1] + 17, 46, 35))
		{
			sprite[0].injure(dragon.allAtt, 2, isFlash, dragon.leftHand[0] < x + w / 2);
		}
		if(Tools.hit(x, y, w, h,
					 dragon.rightHand[0] - 23, dragon.rightHand[1] + 17, 46, 35))
		{
			sprite[0].injure(dragon.allAtt, 2, isFlash, dragon.rightHand[0] < x + w / 2);
		}
		if(Tools.hit(x, y, w, h,
					 dragon.head[0] - 42, dragon.head[1], 84, 116))
		{
			sprite[0].injure(dragon.allAtt, 2, isFlash, dragon.head[0] < x + w / 2);
		}
	}

	public void checkHitMirror(int x, int y, int w, int h, GameSprite mirror)
	{
		// Acts only while sprite[2] is hidden, the mirror is in ST_WAIT, and the boxes overlap.
		if(mirror.curStates == GameSprite.ST_WAIT
				&& !sprite[2].visible
				&& Tools.hit(x, y, w, h,
							 mirror.x, mirror.y, mirror.w, mirror.h)) //魔镜碎片
		{
			// A mirror value of 0 makes sprite[2] appear at the mirror with DIR_LEFT when
			// sprite[0]'s centre is left of the mirror's. It then takes sprite[0].allAtt and runs
			// once immediately.
			if(mirror.mirror == 0) //我披镜
			{
				sprite[2].setVisible(mirror.x, mirror.y,
									 sprite[0].x + sprite[0].w / 2 < mirror.x + mirror.w / 2
									 ? GameSprite.DIR_LEFT : GameSprite.DIR_RIGHT);
				sprite[2].injure(sprite[0].allAtt, 2, false,
								 sprite[0].x + sprite[0].w / 2 < sprite[2].x + sprite[2].w / 2);
				sprite[2].run();
			}
			else //敌人披镜
			{
				// Otherwise the mirror switches to ST_ATTACK facing sprite[0], and sprite[0] takes
				// half of its own allAtt.
				mirror.setStates(GameSprite.ST_ATTACK);
				mirror.setDir(sprite[0].x + sprite[0].w / 2 > mirror.x + mirror.w / 2
							  ? GameSprite.DIR_RIGHT : GameSprite.DIR_LEFT);
				sprite[0].injure(sprite[0].allAtt / 2, 2, false,
								 sprite[0].x + sprite[0].w / 2 > mirror.x + mirror.w / 2);
			}
			// Both branches set sprite[2].offX to 1 and spawn a spark up to 25 px right of and 25
			// to 50 px above the mirror's position.
			sprite[2].offX = 1;
			AddBlastEffectList(mirror.x + Event.getRandom(10, 25),
							   mirror.y - Event.getRandom(25, 50), 1, 0);
		}
	}

	public void checkHitHeart(int x, int y, int w, int h, GameSprite emy, int att, boolean isFlash)
	{
		// Only a shown heart of a living sprite can be hit, through an 18x18 box at heartPos.
		// Damage uses the same formula as the dragon head. Reaching 0 hp sets ST_DEAD and hides
		// the heart, which blocks further hits.
		if(emy.showHeart && emy.hp > 0
				&& Tools.hit(x, y, w, h,
							 emy.heartPos[0], emy.heartPos[1], 18, 18))
		{
			AddBlastEffectList(emy.heartPos[0] + Event.getRandom(5, 13),
							   emy.heartPos[1] - Event.getRandom(5, 13), 1, 0);
			int value = Math.max(1, att * Event.getRandom(80, 120) / 100 - emy.defend)
						* (isFlash ? 2 : 1);
			addNumEff(isFlash ? 22 : 41, value,
					  emy.heartPos[0], emy.heartPos[1] - 25);
			emy.hp = Math.max(0, emy.hp - value);
			if(emy.hp <= 0)
			{
				emy.setStates(GameSprite.ST_DEAD);
				emy.showHeart = false;
			}
		}
	}

	//******************************************************************
	//
	//                      >>>>>>>>>读存档<<<<<<<<<
	//
	//******************************************************************
	public void allInit()
	{
		// Resets progress for a new game. Rank 26 becomes both current and next, with isChangMap
		// set, so initGame stage 15 loads it. level -1 keeps initRoleProp from overwriting the
		// fresh sprite's stats, and the pack is reallocated empty.
		isHit = 0;
		level = -1;
		playX = -1;
		playY = -1;
		playDir = -1;
		gameRank = 26;
		nextRank = 26;
		Script.initScriptVar(); //初始化计数器数组
		money = 0;
		gameFinish = false;
		taskRate = 0;
		taskLog.removeAllElements();
		isChangMap = true;
		pack = new short[40][3];
		packIndex = 0;
	}

	//******************************************************************
	//
	//                    >>>>>>>>>>加载<<<<<<<<<
	//
	//******************************************************************
	int initIndex = 0;
	/**
	 * Type codes for hitEffectV entries, chosen in drawHitEffect.
	 */
	public static final byte
	EFFECT_蓄气 = 0, EFFECT_打击 = 1, EFFECT_烟雾 = 2, EFFECT_爆炸 = 3,
	EFFECT_死亡 = 4, EFFECT_内丹吸 = 5, EFFECT_灰尘 = 6, EFFECT_神光 = 7;
	/**
	 * Set per entry by drawHitEffect: true only for 蓄气, which draws with Tools.drawFrame instead
	 * of a single clip.
	 */
	public static boolean isFrame;

	//return 加载完毕
	public boolean initGame()
	{
		// Called once per frame until it returns true. initIndex counts calls and only the listed
		// counts do work, so one load takes at least 51 calls. Stage 35 returns false without
		// advancing until Script.runInitEvent succeeds, and stage 50 resets initIndex to 0 for the
		// next load.
		switch(initIndex)
		{
		//场景初始化
		case 1:
			gameFinish = false;
			showTeachInfo = false;
			inputKey = -1;//默认无输入教学
			isShowGame = true;
			areaIndex = 0; //地区名初始化
			isPeace = 0;
			flashTime = 0;
			skillTime = 0;
			GameMap.shakeTime = 0;
			filmSwitch = 0;
			filmH = 0;
			Event.isChangeMap = false;
			GameMap.setOff(0, 0);
			isToPoint = false; //停止主角非出界定身
			break;
		//删对象
		case 5:
			isToPoint = false; //停止主角非出界定身
			Tools.removeAllImage();
			hitEffectV.removeAllElements(); //拳头
			roleShot.removeAllElements(); //镖
			enemyShot.removeAllElements(); //敌方镖
			numEffV.removeAllElements();
			getExpEffV.removeAllElements();
			dropV.removeAllElements();
			getItemEffV.removeAllElements();
			GameSprite.free();
			System.gc();
			break;
		//内存初始化完成后，读存档
		case 10:
			// A pending save slot (anything but -1) is read once and cleared. This runs after
			// stage 5 has cleared objects and before stage 15 uses the loaded rank and stats.
			if(canvas.loadRecord != -1)
			{
				canvas.readDB(canvas.loadRecord, false);
				canvas.loadRecord = -1;
			}
			break;
		//角色加载
		case 15:
			// Only a map change reloads the script, rebuilds the sprite array and restores the
			// saved stats; otherwise these steps are skipped.
			if(isChangMap)
			{
				gameRank = nextRank; //游戏关卡
				Script.loadScript(gameRank); //加载脚本
				initSprite(); //加载角色
				initRoleProp(); //角色属性
				isChangMap = false;
			}
			break;
		//角色坐标
		case 20:
			initSpriteXY();
			System.gc();
			break;
		//地图加载
		case 30:
			map.initMap();
			System.gc();
			break;
		//脚本加载
		case 35:
			if(!Script.runInitEvent()) return false;
			break;
		//加载完毕
		case 50:
		{
			// Snaps the camera to the controlled sprite before play starts, then starts the map's
			// music.
			map.adjustSrceen(sprite[spriteIndex].x + sprite[spriteIndex].w / 2,
							 sprite[spriteIndex].y,
							 sprite[spriteIndex].dir == GameSprite.DIR_LEFT);
			initIndex = 0;
			SoundPlayerUtil.playmusic(map.BGM, -1);
			return true;
		}
		default:
			break;
		}
		initIndex++;
		return false;
	}

	//加载NPC群组+主角群组
	public void initSprite()
	{
		// A missing npcProperty leaves the previous sprite array in place.
		if(Script.npcProperty == null)
		{
			System.out.println("Load npc Data Fail");
			return;
		}
		Vector v = new Vector();
		for(int i=0; i<Script.npcProperty.length; i++)
		{
			int num = 0;
			int[][] posGroup = null;
			// Each block's key/value lines set a name, state, visibility, passability, prop and an
			// attrib list. A block without attrib keeps num at 0 and creates no sprites.
			String name = "";
			int state = 0;
			int prop = 0;
			boolean visible = false;
			boolean isPass = false;
			for(int j=0; j<Script.npcProperty[i].length; j++)
			{
				String[] param = Event.splitString(Script.npcProperty[i][j], " ");
				if(param[0].equals("name"))
				{
					name = param[1];
				}
				else if(param[0].equals("state"))
				{
					state = Event.sToi(param[1]);
				}
				else if(param[0].equals("attrib"))
				{
					String[] group = Event.getParams(param[1], "^");
					num = group.length;
					// Each '^'-separated group holds six comma-separated numbers and becomes one
					// sprite. Field 2 is rewritten as field2 - field4 + 24; for example 200 with
					// field 4 at 48 becomes 176.
					posGroup = new int[num][6];
					for(int k=0; k<num; k++)
					{
						String[] params = Event.getParams(group[k], ",");
						posGroup[k][0] = Event.sToi(params[0]);
						posGroup[k][1] = Event.sToi(params[1]);
						posGroup[k][2] = Event.sToi(params[2]);
						posGroup[k][3] = Event.sToi(params[3]);
						posGroup[k][4] = Event.sToi(params[4]);
						posGroup[k][5] = Event.sToi(params[5]);
						posGroup[k][2] = posGroup[k][2] - posGroup[k][4] + 24;
					}
				}
				else if(param[0].equals("visible"))
				{
					visible = Event.conditionIsTrue(param[1]);
				}
				else if(param[0].equals("isPass"))
				{
					isPass = Event.conditionIsTrue(param[1]);
				}
				else if(param[0].equals("prop"))
				{
					prop = Event.sToi(param[1]);
				}
			}
			for(int k=0; k<num; k++)
			{
				// A sprite's id is its position in the array, taken from v.size() at creation, in
				// block order. All sprites of a block share its settings, and the constructor
				// receives fields 0, 1, the adjusted 2, and 5.
				v.addElement(new GameSprite(this, v.size(), name, state,
											posGroup[k][0], posGroup[k][1], posGroup[k][2],
											posGroup[k][5], visible, isPass, prop));
			}
		}
		sprite = new GameSprite[v.size()];
		v.copyInto(sprite);
		v = null;
	}

	//场景加载用，角色坐标
	public void initSpriteXY() //受重生点影响
	{
		// Any -1 leaves the script-given position. Otherwise the controlled sprite gets the saved
		// x, y, facing and visibility; dir is written on sprite[0], while nextDir and the face
		// directions go to sprite[spriteIndex].
		if(playX == -1 || playY == -1 || playDir == -1)
		{
			return;
		}
		sprite[spriteIndex].x = playX;
		sprite[spriteIndex].y = playY;
		sprite[spriteIndex].nextDir = sprite[0].dir = playDir;
		sprite[spriteIndex].visible = isVisible;
		sprite[spriteIndex].nextFaceDir = sprite[spriteIndex].faceDir = playDir;
	}

	//******************************************************************
	//
	//                 >>>>>>>>>>>>>>>>>特效<<<<<<<<<<<<<<<<
	//
	//******************************************************************
	public static Vector hitEffectV = new Vector();
	/**
	 * Slot layout of an effect entry made by AddBlastEffectList. A non-zero EFT_TRANS mirrors the
	 * effect and selects indent column 1.
	 */
	public static final byte
	EFT_X = 0, EFT_Y = 1, EFT_INDEX = 2, EFT_TYPE = 3, EFT_TRANS = 4;

	//拳头绘制
	public static void drawHitEffect(int x, int y, int lev)
	{
		// Runs backwards so removal is safe. For every type but 神光, the indent row is the frame
		// counter itself while the clip row is motion[frame]. These coincide when motion is 0, 1,
		// 2, ..., but 内丹吸 plays clips 2, 1, 0 against indent rows 0, 1, 2.
		int len = hitEffectV.size();
		for(int i=len - 1; i>=0; i--)
		{
			int[] temp = (int[])hitEffectV.elementAt(i);
			short imgIndex = -1;
			byte[] motion = null;
			byte[][] imgData = null;
			byte[][] indent = null;
			byte[][] frameData = null;
			// Reset per entry so only the 蓄气 case takes the drawFrame path.
			isFrame = false;
			switch(temp[EFT_TYPE])
			{
			case EFFECT_蓄气:
				imgData = Data.clip_xuqi;
				indent = Data.indent_xuqi;
				frameData = Data.offsetDat_xuqi;
				motion = new byte[]
						 {
							 0, 1, 2, 3, 4, 5, 6, 7
						 };
				imgIndex = 199;
				isFrame = true;
				break;
			case EFFECT_打击:
				imgData = Data.clip_hit;
				indent = Data.indent_hit;
				motion = new byte[]
						 {
							 0, 1, 2
						 };
				imgIndex = 40;
				break;
			case EFFECT_烟雾:
				imgData = Data.clip_fog;
				indent = Data.indent_fog;
				motion = new byte[]
						 {
							 0, 1, 2, 3
						 };
				imgIndex = 36;
				break;
			case EFFECT_爆炸:
				imgData = Data.clip_bomb;
				indent = Data.indent_bomb;
				motion = new byte[]
						 {
							 0, 1, 2, 3, 4
						 };
				imgIndex = 16;
				break;
			case EFFECT_死亡:
				imgData = Data.clip_dead;
				indent = Data.indent_dead;
				motion = new byte[]
						 {
							 0, 1, 2, 3
						 };
				imgIndex = 21;
				break;
			case EFFECT_内丹吸:
				imgData = Data.clip_xuqi2;
				indent = Data.indent_xuqi2;
				motion = new byte[]
						 {
							 2, 1, 0
						 };
				imgIndex = 200;
				break;
			case EFFECT_灰尘:
				imgData = Data.clip_dust;
				indent = Data.indent_dust;
				motion = new byte[]
						 {
							 0, 1, 2
						 };
				imgIndex = 210;
				break;
			case EFFECT_神光:
				imgData = Data.clip_holyLight;
				indent = Data.indent_holyLight;
				motion = new byte[]
						 {
							 0, 1, 2, 2, 2, 2, 2, 3
						 };
				imgIndex = 211;
				// 神光 draws and advances itself through its multi-piece routine and skips the
				// common path with continue. Its motion holds frame 2 for five steps.
				drawHolyLightFrame(imgIndex,
								   x + temp[EFT_X] - indent[motion[temp[EFT_INDEX]]][temp[EFT_TRANS] == 0 ? 0 : 1],
								   y + temp[EFT_Y] + indent[motion[temp[EFT_INDEX]]][3], //左上x,y + 偏移
								   Data.offsetDat_holyLight[motion[temp[EFT_INDEX]]],
								   imgData,
								   temp[EFT_TRANS] != 0, lev);
				if(++temp[EFT_INDEX] >= motion.length) hitEffectV.removeElementAt(i);
				continue;
			}
			if(motion[temp[EFT_INDEX]] >= 0)
			{
				if(!isFrame)
				{
					Tools.addObject(imgIndex,
									x + temp[EFT_X] - indent[temp[EFT_INDEX]][temp[EFT_TRANS] == 0 ? 0 : 1],
									y + temp[EFT_Y] + indent[temp[EFT_INDEX]][3], //左上x,y + 偏移
									imgData[motion[temp[EFT_INDEX]]],
									Graphics.LEFT | Graphics.BOTTOM,
									(byte)temp[EFT_TRANS], lev);
				}
				else
				{
					Tools.drawFrame(imgIndex,
									x + temp[EFT_X] - indent[temp[EFT_INDEX]][temp[EFT_TRANS] == 0 ? 0 : 1],
									y + temp[EFT_Y] + indent[temp[EFT_INDEX]][3], //左上x,y + 偏移
									frameData[motion[temp[EFT_INDEX]]],
									imgData,
									temp[EFT_TRANS] != 0, lev);
				}
			}
			if(++temp[EFT_INDEX] >= motion.length) hitEffectV.removeElementAt(i);
		}
	}

	public static void drawHolyLightFrame(short img, int x, int y, short[] frameDat, byte[][] clipDat, boolean isMirror, int lev)
	{
		// frameDat holds five shorts per piece: clip index, x offset, y offset, mirrored x offset
		// and transform. Mirroring uses the mirrored x offset and flips bit 0 of the transform.
		for(int i=0; i<frameDat.length; i += 5)
		{
			int temp = frameDat[i];
			byte trans = (byte)(isMirror ? frameDat[i + 4] ^ 1 : frameDat[i + 4]);
			Tools.addObject(img,
							x + frameDat[i + (isMirror ? 3 : 1)],
							y + frameDat[i + 2],
							clipDat[temp],
							Graphics.LEFT | Graphics.BOTTOM,
							trans, lev);
		}
	}

	//添加拳头
	public static void AddBlastEffectList(int x, int y, int type, int trans)
	{
		// New effects start at frame 0 and are removed by drawHitEffect when their motion ends.
		hitEffectV.addElement(new int[]
		{
			x, y, 0, type, trans
		});
	}

	//技能绘制
	public static void drawSkillStart(int x, int y, int curIndex, boolean isLeft, int index, int lev)
	{
		// Draws three parts. First, clip 2 at x, y. Second, a piece alternating clips 0 and 1 by
		// index parity, shifted (-8, +4) on odd index and placed 80 px left or 28 px right. Third,
		// the curIndex clip centred 50 px left or 68 px right, bobbing 1 px on odd index.
		Tools.addObject(187,
						x, y, Data.clip_skill2[2],
						Graphics.LEFT | Graphics.BOTTOM,
						isLeft ? (byte)1 : (byte)0, lev);
		byte[] adjX = null;
		byte[] adjY = null;
		if(isLeft) //整体移动
		{
			adjX = new byte[]
				   {
					   0, -8
				   };
			adjY = new byte[]
				   {
					   0, 4
				   };
		}
		else
		{
			adjX = new byte[]
				   {
					   0, -8
				   };
			adjY = new byte[]
				   {
					   0, 4
				   };
		}
		Tools.addObject(187,
						adjX[index & 1]
						+ (isLeft ? x - 80 : x + 28),
						adjY[index & 1]
						+ y - 2,
						Data.clip_skill2[index % 2],
						Graphics.LEFT | Graphics.BOTTOM,
						isLeft ? (byte)1 : (byte)0, lev);
		Tools.addObject(187,
						20 + (isLeft ? x - 70 : x + 48),
						y - 19 + index % 2,
						Data.clip_skill2[curIndex],
						Graphics.HCENTER | Graphics.BOTTOM,
						(byte)0, lev);
	}

	//******************************************************************
	//
	//                  >>>>>>>>>>>>读.dat文件<<<<<<<<<<<<<<
	//
	//******************************************************************
	public byte[][] readClipData(String name)
	{
		// Reads /roleDat/<name>: a short clip count, then four signed bytes per clip. Returns null
		// when the resource is missing; on an I/O error it prints the trace and returns whatever
		// had been allocated.
		InputStream is = getClass().getResourceAsStream("/roleDat/" + name);
		if(is == null) return null;
		DataInputStream ds = new DataInputStream(is);
		byte[][] clip = null;
		int clipLen = 0;
		try
		{
			clipLen = ds.readShort();
			clip = new byte[clipLen][4];
			for(int i=0; i<clipLen; i++)
			{
				clip[i][0] = ds.readByte();
				clip[i][1] = ds.readByte();
				clip[i][2] = ds.readByte();
				clip[i][3] = ds.readByte();
			}
			is.close();
			return clip;
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
		return clip;
	}

	//读取帧数据
	public byte[][] readFrameData(String name)
	{
		// Format is a byte group count, then for each group a byte piece count followed by count *
		// 5 bytes. Counts are read with readByte, so each is signed and at most 127.
		InputStream is = getClass().getResourceAsStream("/roleDat/" + name);
		if(is == null) return null;
		DataInputStream dis = new DataInputStream(is);
		byte[][] dat = null;
		try
		{
			int groupSize = 0;
			groupSize = dis.readByte();
			dat = new byte[groupSize][];
			for(int i=0; i<dat.length; i++)
			{
				int num = dis.readByte();
				dat[i] = new byte[num * 5];
				for(int j=0; j<dat[i].length; j++)
				{
					dat[i][j] = dis.readByte();
				}
			}
			dis.close();
			return dat;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return dat;
	}

	public static short[][] getPosData(String name)
	{
		// Rectangular table from /dat/<name>: a short row count, a short row length, then all
		// shorts row by row. Returns null for a missing resource or any read error.
		InputStream is = "".getClass().getResourceAsStream("/dat/" + name);
		if(is == null) return null;
		DataInputStream dis = new DataInputStream(is);
		try
		{
			int len = dis.readShort();
			int poslen = dis.readShort();
			short[][] dat = new short[len][poslen];
			for(int i=0; i<len; i++)
			{
				for(int j=0; j<poslen; j++)
				{
					dat[i][j] = dis.readShort();
				}
			}
			dis.close();
			return dat;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	//******************************************************************
	//
	//          >>>>>>>>>>>>>>>>脚本只存储id<<<<<<<<<<<<<<<<
	//
	//******************************************************************
	//道具
	public static Item[] items;

	//读取道具信息数据
	public static void loadItem()
	{
		try
		{
			// Reads /item.dat: a short count, then for each item a length-prefixed UTF-8 name, a
			// short icon, a length-prefixed UTF-8 description and eight shorts in field order. A
			// failure only prints a message, so items may be left unchanged or partly filled.
			DataInputStream dis = new DataInputStream(GameEngine.class.getResourceAsStream("/item.dat"));
			byte[] strBuff = null;
			int len = dis.readShort();
			items = new Item[len];
			for(int i=0; i<len; i++)
			{
				items[i] = new Item();
				strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				items[i].name = new String(strBuff, "UTF-8");
				items[i].icon = dis.readShort();
				strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				items[i].dis = new String(strBuff, "UTF-8");
				items[i].hp1 = dis.readShort();
				items[i].mp1 = dis.readShort();
				items[i].att_Max = dis.readShort();
				items[i].def_Max = dis.readShort();
				items[i].hp_Max = dis.readShort();
				items[i].exp = dis.readShort();
				items[i].price = dis.readShort();
				items[i].limit = dis.readShort();
			}
			dis.close();
		}
		catch(Exception ex)
		{
			System.out.println("item load error!!!");
		}
	}

	//装备
	public static Equip[] equips;

	//读取武器信息数据
	public static void loadEquip()
	{
		try
		{
			// Same scheme as loadItem: a short count, then for each entry a length-prefixed UTF-8
			// name and nine shorts from lev to price.
			DataInputStream dis = new DataInputStream(GameEngine.class.getResourceAsStream("/equip.dat"));
			byte[] strBuff = null;
			int len = dis.readShort();
			equips = new Equip[len];
			for(int i=0; i<len; i++)
			{
				equips[i] = new Equip();
				strBuff = new byte[dis.readShort()];
				dis.readFully(strBuff);
				equips[i].name = new String(strBuff, "UTF-8");
				equips[i].lev = dis.readShort();
				equips[i].type = dis.readShort();
				equips[i].icon = dis.readShort();
				equips[i].att = dis.readShort();
				equips[i].def = dis.readShort();
				equips[i].HP = dis.readShort();
				equips[i].flash = dis.readShort();
				equips[i].addMP = dis.readShort();
				equips[i].price = dis.readShort();
			}
			dis.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			System.out.println("equip load error!!!");
		}
	}

	//读取人物属性
	public static void loadProp()
	{
		try
		{
			// Each row reads three shorts into props[0..2], an int into hpExp[0], a short into
			// props[3], an int into hpExp[1] and a short into props[4]; this interleaving has to
			// match the file.
			DataInputStream dis = new DataInputStream(GameEngine.class.getResourceAsStream("/prop.dat"));
			int len = dis.readShort();
			Data.props = new short[len][5]; //基础属性
			Data.hpExp = new int[len][2];
			for(int i=0; i<len; i++)
			{
				Data.props[i][0] = dis.readShort();
				Data.props[i][1] = dis.readShort();
				Data.props[i][2] = dis.readShort();
				Data.hpExp[i][0] = dis.readInt();
				Data.props[i][3] = dis.readShort();
				Data.hpExp[i][1] = dis.readInt();
				Data.props[i][4] = dis.readShort();
			}
			dis.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			System.out.println("人物属性 load error!!!");
		}
	}

	public static short[][] readPosData(String str)
	{
		// Ragged table from an absolute resource path: a short row count, then for each row a byte
		// length and that many shorts. On an error it returns the partly filled array.
		InputStream in = GameEngine.class.getResourceAsStream(str);
		if(in == null) return null;
		DataInputStream is = new DataInputStream(in);
		short[][] dat = null;
		try
		{
			int len = is.readShort();
			dat = new short[len][];
			for(int i=0; i<len; i++)
			{
				int gLen = is.readByte();
				dat[i] = new short[gLen];
				for(int j=0; j<gLen; j++)
				{
					dat[i][j] = is.readShort();
				}
			}
			is.close();
			return dat;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return dat;
	}

	//******************************************************************
	//
	//                       >>>>>>按键引导<<<<<<<
	//
	//******************************************************************
	//教学按键
	static int inputKey = -1;
	static String teachInfo;
	static boolean showTeachInfo;
	static int teachInfoHeight;
	/**
	 * Characters per line of the teach box; each line takes 25 px of height.
	 */
	public static final int INFO_MAX = 10;

	//检测教学按键指令
	static void checkInput(int key) //按键
	{
		//检测当前教学进度
		if(inputKey == -1) return;
		boolean temp = false;
		// A matching key clears the prompt and calls finish(), which releases the script event
		// registered through sender. Wrong keys leave the prompt up.
		switch(inputKey)
		{
		case 2:
			temp = key == Canvas.KEY_NUM1	//1
				   || key == Canvas.KEY_NUM2	//2
				   || key == Canvas.KEY_NUM3	//3
				   || key == MyGameCanvas.KEY_UP;			//上方向键
			break;
		case 4:
			temp = key == Canvas.KEY_NUM4	//4
				   || key == Canvas.KEY_NUM6	//6
				   || key == MyGameCanvas.KEY_LEFT			//左方向键
				   || key == MyGameCanvas.KEY_RIGHT;		//右方向键
			break;
		case 5:
			temp = key == Canvas.KEY_NUM5
				   || key == MyGameCanvas.KEY_OK;
			break;
		case 7:
			temp = key == Canvas.KEY_NUM7;
			break;
		case 8:
			temp = key == Canvas.KEY_NUM8 || key == MyGameCanvas.KEY_DOWN;
			break;
		case 9:
			temp = key == Canvas.KEY_NUM9;
			break;
		}
		if(temp)
		{
			inputKey = -1;
			GameEngine.finish();
		}
	}

	static void drawInput(int lev)
	{
		if(inputKey == -1) return;
		// Prompts are 18x18 cells from image 212 placed around sprite[0]'s centre and bottom. Keys
		// 2, 5, 7 and 9 are centred 50 px above, 4 shows two cells 35 px to each side and 15 px
		// above, and 8 sits 15 px below. The source x (0, 18, 36, ...) picks the key glyph.
		int posx = sprite[0].x + sprite[0].w / 2;
		int posy = sprite[0].y;
		switch(inputKey)
		{
		case 2:
			Tools.addObject(212,
							posx - 9 - 35,
							posy - 9 - 50,
							0, 0, 18, 18, Graphics.LEFT | Graphics.TOP, (byte)0, lev);
			Tools.addObject(212,
							posx - 9,
							posy - 9 - 50,
							18, 0, 18, 18, Graphics.LEFT | Graphics.TOP, (byte)0, lev);
			Tools.addObject(212,
							posx - 9 + 35,
							posy - 9 - 50,
							36, 0, 18, 18, Graphics.LEFT | Graphics.TOP, (byte)0, lev);
			break;
		case 4:
			Tools.addObject(212,
							posx - 9 - 35,
							posy - 9 - 15,
							54, 0, 18, 18, Graphics.LEFT | Graphics.TOP, (byte)0, lev);
			Tools.addObject(212,
							posx - 9 + 35,
							posy - 9 - 15,
							90, 0, 18, 18, Graphics.LEFT | Graphics.TOP, (byte)0, lev);
			break;
		case 5:
			Tools.addObject(212,
							posx - 9,
							posy - 9 - 50,
							72, 0, 18, 18, Graphics.LEFT | Graphics.TOP, (byte)0, lev);
			break;
		case 7:
			Tools.addObject(212,
							posx - 9,
							posy - 9 - 50,
							108, 0, 18, 18, Graphics.LEFT | Graphics.TOP, (byte)0, lev);
			break;
		case 8:
			Tools.addObject(212,
							posx - 9,
							posy - 9 + 15,
							126, 0, 18, 18, Graphics.LEFT | Graphics.TOP, (byte)0, lev);
			break;
		case 9:
			Tools.addObject(212,
							posx - 9,
							posy - 9 - 50,
							144, 0, 18, 18, Graphics.LEFT | Graphics.TOP, (byte)0, lev);
			break;
		}
	}

	//触发出现按键引导栏
	public static void showTeachInfo(String str)
	{
		// The literal string "null" hides the box and clears the text.
		if(str.equals("null"))
		{
			showTeachInfo = false;
			teachInfo = null;
			return;
		}
		showTeachInfo = true;
		teachInfo = str;
		// The height rounds up to whole 10-character lines of 25 px: 23 characters make 3 lines,
		// or 75 px.
		teachInfoHeight = (str.length() / INFO_MAX + ((str.length() % INFO_MAX == 0) ? 0 : 1)) * 25;
	}

	//教学中
	public void drawInfo(int lev)
	{
		if(!showTeachInfo) return;
		int startX = GameMap.setOffX + 120;
		int startY = GameMap.setOffY + 50;
		// The box is passed a y of 50 + height below the screen top along with the height, and the
		// text starts 13 px below y + 50 at x + 120, the middle of the 240-px width.
		MyGameCanvas.drawInfoBox(GameMap.setOffX, startY + teachInfoHeight, teachInfoHeight, lev);
		MyGameCanvas.drawString(teachInfo, startX, startY + 13, 0xfeff00, lev, 10, 17);
	}

}
