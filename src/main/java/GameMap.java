/*
 * Loads a tile map and its decorations from resources, queues it for drawing through Tools each
 * frame, moves the camera, and answers tile-collision queries for movement. initMap parses the
 * script's map properties, reads the binary map with loadMap, derives pixel sizes, then loads tile
 * images and deck positions; setMap then queues the background, tiles, decorations, task flag and
 * foreground in that order. Camera position, screen size, map size and tile size are static, so
 * every GameMap instance and every static helper share one camera and one map geometry. Each tile
 * byte holds a tile id in its low six bits and a transform in its top two bits, and -1 means no
 * tile.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class GameMap {
    final static int TILE_PASS = 0;
    static int SCREEN_WIDTH;
    static int SCREEN_HEIGHT;
    /**
     * 瓦片宽高
     */
    static byte tileWidth, tileHight;
    /**
     * Map size in tiles as {columns, rows}, read unsigned from the map file, so each value is 0 to
     * 255.
     */
    static int[] mapSize = new int[2];
    short[] tileProperties;
    String[] name;
    /**
     * Camera top-left in map pixels; every draw and clamp in this class reads it.
     */
    static int setOffX, setOffY;
    short roleY, roleX;// 角色全局坐标
    byte boardXSpeed, boardYSpeed;
    /**
     * Tiles are stored column by column: index = column * mapSize[1] + row.
     */
    byte[] mapData;
    byte gameRank;
    short[][] deckData;
    /**
     * Zero means no shake, a positive value counts down by one per call, and a negative value
     * shakes until it is reset.
     */
    static int shakeTime;
    int mapID;
    String mapName, fileName;
    int weather;
    String music;
    static short bg;
    int BGM, mapW, mapH, mapLen;

    /**
     * Clears only the tile and deck data; name and tileProperties stay until the next loadMap.
     */
    public void free() {// 释放地图
        mapData = null;
        deckData = null;
        System.gc();
    }

    /**
     * The screen size goes into static fields, so the latest instance sets it for all instances.
     */
    public GameMap(int sw, int sh) {
        SCREEN_WIDTH = sw;
        SCREEN_HEIGHT = sh;
        setOff(0, 0);
    }

    public static void setOff(int x, int y) {

        setOffX = x;
        setOffY = y;
    }

    /**
     * 屏幕抖动效果
     */
    public static void screenShake() {
        if (shakeTime == 0)
            return;
        if (shakeTime > 0)
            shakeTime--;
        // The y offset moves 2 pixels down on even ticks and 2 up on odd ticks; moveSrceen calls
        // this after clamping, so the view can leave the clamped range for that frame.
        setOffY = GameMIDlet.gameIndex % 2 == 0 ? setOffY + 2 : setOffY - 2;
    }

    /**
     * Each line is "key value" split on spaces; unknown keys are ignored, and keys absent from the
     * lines keep their previous values, including the static bg.
     */
    private void init(String[] dat) {
        for (int i = 0; i < dat.length; i++) {
            String[] param = Event.splitString(dat[i], " ");
            if (param[0].equals("name"))
                mapName = param[1];
            else if (param[0].equals("dat"))
                fileName = param[1];
            else if (param[0].equals("weather"))
                weather = Event.sToi(param[1]);
            else if (param[0].equals("music"))
                music = param[1];
            else if (param[0].equals("battleBg")) {
                bg = (short) Event.sToi(param[1]);
                continue;
            } else if (param[0].equals("BGM"))
                BGM = Event.sToi(param[1]);
        }
    }

    public void initMap() {
        free();
        init(Script.mapProperty);
        loadMap(fileName);
        mapW = GameMap.tileWidth * GameMap.mapSize[0];
        mapH = GameMap.tileHight * GameMap.mapSize[1];
        // Pixel sizes are derived after loadMap so they match the new tile counts; mapLen is 0
        // when no map file was found, which makes inMapData report every point as empty.
        mapLen = mapData == null ? 0 : mapData.length;

        String temp[] = new String[] { "map01.dat", "map02.dat", "map03.dat", "map05.dat", "map06.dat", "map07.dat",
                "map08.dat", "map09.dat", "map10.dat", "map11.dat", "map12.dat", "map13.dat", "map14.dat", "map15.dat",
                "map16.dat", "map19.dat", "map20.dat", "map21.dat", "map22.dat", "map23.dat", "map24.dat", "map25.dat",
                "map26.dat", "map27.dat", "map28.dat", "map31.dat" };

        // Files in this list load their tile images with clip type 0, and all others use 1.
        int clipType = 1;
        for (int i = 0; i < temp.length; i++) {
            if (fileName.equals(temp[i]))
                clipType = 0;
        }

        Tools.createImage(name, 1, clipType);
        // Resets the horizontal lock to the full map width, which needs mapSize and tileWidth from
        // loadMap.
        unLockSceen();
        // -1 turns off vertical auto-scroll in moveSrceen.
        autoMapV = -1;
        sceen_minY = 0;
        deckData = GameEngine.readPosData("/deck/" + fileName);
        // Clouds are only set up for background 0, the only case in which setMapFG draws them.
        if (bg == 0)
            initStar();
    }

    /**
     * 绘制瓦片贴图
     */
    public void setTile() {
        // Example with 16-pixel tiles and 20 rows: a camera at (40, 50) gives column 2, row 3, so
        // n = 2 * 20 + 3 = 43.
        int n = setOffX / tileWidth * mapSize[1] + setOffY / tileHight;// 获取屏幕左上角在mapDat中的位置
        // Two extra tiles cover the partly visible tile at each edge; a 240-pixel screen with
        // 16-pixel tiles draws 17 columns.
        int nw = SCREEN_WIDTH / tileWidth + 2;// 屏幕宽度的贴图数目
        int nh = SCREEN_HEIGHT / tileHight + 2;

        for (int j = 0; j < nw; j++) {
            int s = n + j * mapSize[1];
            for (int i = s; i < s + nh; i++) {
                // Indices past the array and -1 bytes, which mean no tile, are skipped.
                if (i >= mapData.length || i < 0 || mapData[i] == -1)
                    continue;
                int dataTemp = getLow(mapData[i]);
                // The pixel position is derived back from the index rather than from j, using the
                // same column-major layout.
                int x = i / mapSize[1] * tileWidth;
                int y = i % mapSize[1] * tileHight;
                byte trans = (byte) getTrans(mapData[i]);
                // Tile ids are offset by 300 in the first argument, so tile id 5 is passed as 305.
                Tools.addObject(300 + dataTemp, x, y, 0, 0, tileWidth, tileHight, 20, trans, 0);
            }
        }
    }

    public void setMap(Graphics g) {
        // Rank 61 draws only image 53 at the origin, in place of the background and tiles.
        switch (GameEngine.gameRank) {
            case 61:
                Tools.addObject(53, 0, 0, 20, (byte) 0, 0);
                break;
            default:
                // 画屏闪光效果
                if (GameEngine.flashTime > 0) {
                    Tools.addObject((byte) 1, setOffX, setOffY, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0, 0);
                    GameEngine.flashTime--;
                } else {
                    setMapBG();
                }
                if (mapData != null)
                    setTile();
                break;
        }
        // Decorations, the task flag and the foreground are queued after the tiles for every rank.
        drawDeck();
        drawTaskFlag(0);
        setMapFG();
    }

    // 装饰物类型对应的图片编号
    short[] deck = { 125, 122, 121, 124, 136, 126, 127, 128, 129, 130, 131, 137, 133, 132, 135, 123, 134, 138, 139, 140,
            141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 152, 151, 153, 154, 155, 156, 157, 158, 159, 160, 161,
            162, 163, 164, 165, 170, 167, 166, 168, 169, 175, 172, 173, 174, 171, 176, 177, 178, 179, 201 };

    /**
     * Each deckData row is {type, x, y, transform}; the type indexes the deck table to pick the
     * image, and a few types add an animated frame on top.
     */
    public void drawDeck() {
        if (deckData == null)
            return;
        int temp;
        for (int i = 0; i < deckData.length; i++) {
            switch (deckData[i][0]) {
                case 32:
                    Tools.addObject(deck[deckData[i][0]], deckData[i][1], deckData[i][2], 36, (byte) deckData[i][3], 0);
                    // The overlay cycles through four 30-pixel frames; adding i puts neighbouring
                    // rows out of step, e.g. tick 5 and row 2 give (7 % 4) * 30 = 90 as source x.
                    Tools.addObject(202, deckData[i][1] + 1, deckData[i][2] - 27, 30
                            * ((GameMIDlet.gameIndex + i) % 4), 0, 30, 38, 36, (byte) deckData[i][3], 0);
                    break;
                case 40:
                    Tools.addObject(deck[deckData[i][0]], deckData[i][1], deckData[i][2] - 5, 36,
                            (byte) deckData[i][3], 0);
                    // In this six-step cycle, steps 0 to 4 draw an 11-pixel frame and step 5 draws
                    // nothing.
                    temp = (GameMIDlet.gameIndex + i) % 6;
                    if (temp < 5) {
                        Tools.addObject(203, deckData[i][1] + 3, deckData[i][2] - 5 - 4, 11 * temp, 0, 11, 24, 36,
                                (byte) deckData[i][3], 0);
                    }
                    break;
                case 59:
                    // gameIndex % 6 / 2 steps through three 24-pixel frames, holding each one for
                    // two ticks.
                    Tools.addObject(deck[deckData[i][0]], deckData[i][1], deckData[i][2], GameMIDlet.gameIndex % 6 / 2
                            * 24, 0, 24, 58, 36, (byte) deckData[i][3], 0);
                    break;
                default:
                    Tools.addObject(deck[deckData[i][0]], deckData[i][1], deckData[i][2], 36, (byte) deckData[i][3], 0);
                    break;
            }
        }
    }

    /**
     * Each case stacks two to four layers; lower speed percentages scroll more slowly for
     * parallax, and a y of setOffY + SCREEN_HEIGHT with anchor 36 pins a layer to the screen
     * bottom.
     */
    public void setMapBG() {
        switch (bg) {
            case 0:
                drawFullScreenBG(2, setOffY, 80, 0, true, 20);
                drawFullScreenBG(1, setOffY + SCREEN_HEIGHT, 40, 0, true, 36);
                break;
            case 1:
                drawFullScreenBG(4, setOffY, 80, 0, true, 20);
                drawFullScreenBG(3, setOffY, 40, 0, true, 20);
                break;
            case 2:
                drawFullScreenBG(6, setOffY, 80, 0, true, 20);
                drawFullScreenBG(5, setOffY, 40, 0, true, 20);
                break;
            case 3:
                drawFullScreenBG(8, setOffY, 80, 0, true, 20);
                drawFullScreenBG(7, setOffY + SCREEN_HEIGHT, 40, 0, true, 36);
                break;
            case 4:
                drawFullScreenBG(10, setOffY, 80, 0, true, 20);
                drawFullScreenBG(9, setOffY + SCREEN_HEIGHT, 40, 0, true, 36);
                break;
            case 5:
                drawFullScreenBG(14, setOffY, 90, 0, true, 20);
                drawFullScreenBG(13, setOffY + SCREEN_HEIGHT - 94, 80, 0, true, 36);
                drawFullScreenBG(12, setOffY + SCREEN_HEIGHT - 26, 40, 0, true, 36);
                drawFullScreenBG(11, setOffY + SCREEN_HEIGHT, 20, 0, true, 36);
                break;
            default:
                // Unknown background numbers fall back to a full-screen fill.
                Tools.addObject((byte) 1, setOffX, setOffY, SCREEN_WIDTH, SCREEN_HEIGHT, 20, 0, 0);
                break;
        }
    }

    /**
     * The map rank that shows the task flag, or -1 for none, followed by the flag's map position.
     */
    static int flagMap = -1, flagX, flagY;

    public void drawTaskFlag(int lev) {
        if ((flagMap) != -1 && GameEngine.gameRank == flagMap) {
            // Two 11-pixel frames alternate every two ticks; tileWidth / 2 - 5 roughly centres the
            // 11-pixel frame on the tile.
            Tools.addObject(194, flagX + tileWidth / 2 - 5, flagY, 11 * (GameMIDlet.gameIndex % 4 / 2), 0, 11, 27, 36,
                    (byte) 0, lev);
        }
    }

    public void setMapFG() {
        switch (bg) {
            case 0:
                drawStar();
                break;
        }
    }

    public void drawCloud(int img, int level) {
        // Two copies one screen apart slide left one pixel per tick and wrap every SCREEN_WIDTH
        // ticks, so the strip looks endless.
        for (int i = 0; i < 2; i++)
            Tools.addObject(img, setOffX - GameMIDlet.gameIndex % SCREEN_WIDTH + i * SCREEN_WIDTH, setOffY
                    + SCREEN_HEIGHT, 36, (byte) 0, level);
    }

    /**
     * Repeats one image horizontally across the screen, scrolled at speed percent of the camera x;
     * anchors 20 and 36 are the Graphics TOP|LEFT and BOTTOM|LEFT values.
     */
    public static void drawFullScreenBG(int imgIndex, int y, int speed, int level, boolean isTransNone, int anchor) {
        int imgW = Tools.getImage(imgIndex).getWidth();
        int times = SCREEN_WIDTH / imgW + 2;
        int startPos = setOffX * speed / 100;// 起始X坐标
        // Moves the start right by whole images until it lies within one image width of the
        // camera, e.g. camera 500, speed 40, width 176: 200 becomes 376.
        while (setOffX - startPos >= imgW) {
            startPos += imgW;
        }
        // SCREEN_WIDTH / imgW + 2 copies then cover the screen: 3 copies of that 176-pixel image
        // on a 240 screen span 376 to 904, covering the view from 500 to 740.
        for (int i = 0; i < times; i++) {// 平铺满屏幕
            Tools.addObject(imgIndex, startPos + i * imgW, y, anchor, isTransNone ? (byte) 0 : (byte) 1, level);
        }
    }

    public static int random(int r) {
        // The unsigned shift drops the sign bit, so the remainder is 0 to r - 1; r must be
        // positive.
        return (GameEngine.rnd.nextInt() >>> 1) % r;
    }

    public static byte STARNUM = 4;
    /**
     * Positions and speeds of the drifting clouds; they are static, so all instances share them.
     */
    public static int[][] starPos, starSpeed;
    int[] type;

    public void initStar() {
        starPos = new int[STARNUM][2];
        starSpeed = new int[STARNUM][2];
        type = new int[STARNUM];
        for (int i = 0; i < STARNUM; i++) {
            // Clouds start 240 to 479 pixels right of the camera, at a random height within the
            // map.
            starPos[i][0] = setOffX + random(240) + 240;
            starPos[i][1] = setOffY + random(mapSize[1] * tileHight);
            starSpeed[i][0] = Event.getRandom(5, 10);
            starSpeed[i][1] = 0;
            type[i] = GameMap.random(2);
        }
    }

    /**
     * Source rectangles {x, y, w, h} in image 17 for the two cloud shapes chosen by type.
     */
    static byte[][] imgDat_cloud = { { 0, 0, 86, 40 }, { 86, 0, 60, 30 } };

    /**
     * initStar must run first, since it creates these arrays.
     */
    public void drawStar() {
        for (int i = 0; i < STARNUM; i++) {
            starPos[i][0] -= starSpeed[i][0];
            Tools.addObject(17, (starPos[i][0]), (starPos[i][1]), imgDat_cloud[type[i]], 20, (byte) 0, 100);
            // A cloud 200 pixels left of the camera respawns off the right side with a new height,
            // speed and shape.
            if (starPos[i][0] < setOffX - 200) {
                starPos[i][0] = setOffX + random(240) + 240;
                starPos[i][1] = setOffY + random(mapSize[1] * tileHight);
                starSpeed[i][0] = Event.getRandom(5, 10);
                type[i] = GameMap.random(2);
            }
        }
    }

    /**
     * Horizontal camera bounds set by lockSceen; sceen_minY records the auto-scrolled y.
     */
    public static int sceen_minX, sceen_maxX, sceen_minY, sceen_maxY;
    /**
     * Largest camera step in pixels per moveSrceen call.
     */
    public static final byte SCEEN_MOVE = 10;
    static int adjustX, adjustY;
    static boolean isMoveScreen;

    public static void lockSceen(int x1, int x2) {
        sceen_minX = x1;
        sceen_maxX = x2;
    }

    public static void unLockSceen() {
        sceen_minX = 0;
        sceen_maxX = GameMap.mapSize[0] * GameMap.tileWidth;
    }

    /**
     * Vertical auto-scroll step per call, or -1 when auto-scroll is off.
     */
    static int autoMapV = -1;
    /**
     * Event waiting for the camera to arrive; finish ends it with command.
     */
    static Event event;
    static String command;

    /**
     * Snaps the camera so (x, y) sits 100 or 75 pixels from the left edge and 220 from the top,
     * then clamps to the map without the step limit or lock bounds used by moveSrceen.
     */
    public static void adjustSrceen(int x, int y, boolean isLeft) {
        adjustX = isLeft ? 100 : 75;
        adjustY = 220;
        setOffX = (short) (x - adjustX);
        setOffX = (short) Math.max(setOffX, 0);
        setOffX = (short) Math.min(setOffX, mapSize[0] * GameMap.tileWidth - SCREEN_WIDTH);

        setOffY = (short) (y - adjustY);
        setOffY = (short) Math.min(setOffY, mapSize[1] * GameMap.tileHight - SCREEN_HEIGHT);
        setOffY = (short) Math.max(setOffY, 0);
    }

    public void moveSrceen(int x, int y, boolean isLeft) {
        // Auto-scroll ignores the target point and moves only vertically, clamped to the map.
        if (autoMapV != -1) {
            setOffY += autoMapV;
            setOffY = (short) Math.min(setOffY, mapSize[1] * GameMap.tileHight - SCREEN_HEIGHT);
            setOffY = (short) Math.max(setOffY, 0);
            sceen_minY = setOffY;
            return;
        }
        // Point mode centres the target on screen; otherwise the lead depends on the facing
        // direction.
        if (GameEngine.isToPoint) {
            adjustX = SCREEN_WIDTH / 2;
            adjustY = SCREEN_HEIGHT / 2;
        } else {
            adjustX = isLeft ? 100 : 75;
            adjustY = 220;
        }
        // The camera moves at most 10 pixels per call toward its goal and snaps once within 10,
        // e.g. a gap of 25 closes as 10, 10, then 5.
        if (Math.abs(x - setOffX - adjustX) > SCEEN_MOVE) {
            if (x - setOffX - adjustX >= SCEEN_MOVE)
                setOffX += SCEEN_MOVE;
            else
                setOffX -= SCEEN_MOVE;
        } else
            setOffX = (short) (x - adjustX);

        // Lock bounds are applied first and map bounds last, so the map edge wins when the two
        // conflict.
        setOffX = (short) Math.max(setOffX, sceen_minX);
        setOffX = (short) Math.min(setOffX, sceen_maxX - SCREEN_WIDTH);
        setOffX = (short) Math.max(setOffX, 0);
        setOffX = (short) Math.min(setOffX, mapSize[0] * GameMap.tileWidth - SCREEN_WIDTH);
        if (Math.abs(y - setOffY - adjustY) > SCEEN_MOVE) {
            if (y - setOffY - adjustY >= SCEEN_MOVE)
                setOffY += SCEEN_MOVE;
            else
                setOffY -= SCEEN_MOVE;
        } else
            setOffY = (short) (y - adjustY);
        setOffY = (short) Math.min(setOffY, mapSize[1] * GameMap.tileHight - SCREEN_HEIGHT);
        setOffY = (short) Math.max(setOffY, 0);
        // Ends the waiting event once the camera rests where checkMoveScreen says it should.
        if (isMoveScreen && checkMoveScreen(x, y)) {
            isMoveScreen = false;
            finish();
        }
        screenShake();
    }

    public boolean checkMoveScreen(int x, int y) {
        // Recomputes the map-clamped goal for the same target without the step limit; the result
        // is true once the stepped camera has reached it.
        int tempx = (short) (x - adjustX);
        tempx = (short) Math.min(tempx, GameMap.mapSize[0] * GameMap.tileWidth - SCREEN_WIDTH);
        tempx = (short) Math.max(tempx, 0);

        int tempy = (short) (y - adjustY);
        tempy = (short) Math.max(tempy, 0);
        tempy = (short) Math.min(tempy, GameMap.mapSize[1] * GameMap.tileHight - SCREEN_HEIGHT);
        return setOffX == tempx && setOffY == tempy;
    }

    public static void sender(Event e, String cmd) {
        event = e;
        command = cmd;
    }

    /**
     * Ends the stored event once and clears it, so later calls do nothing until sender is called
     * again.
     */
    public static void finish() {
        if (event != null) {
            event.setEnd(command);
            event = null;
            command = null;
        }
    }

    /**
     * True when the point has no tile, is off the map, or has a tile with property 13; mapLen 0
     * keeps inMapData from touching a null map.
     */
    public boolean canUp(int x, int y) {
        return !(inMapData(x, y) != -1 && !Tools.getProperties(tileProperties[getLow(inMapData(x, y))],
                (byte) 13));
    }

    public final boolean canFall(int x, int y) {
        // With no map loaded, nothing blocks falling or running.
        if (mapData == null)
            return true;
        return !(inMapData(x, y) != -1 && !Tools.getProperties(tileProperties[getLow(inMapData(x, y))],
                (byte) 14));
    }

    public boolean canRun(int x, int y) {
        if (mapData == null)
            return true;
        return !(inMapData(x, y) != -1 && !Tools.getProperties(tileProperties[getLow(inMapData(x, y))],
                (byte) 15));
    }

    /**
     * A slope tile has property 12; transform 0 marks a right slope here, and transform 1 marks a
     * left slope in canSlant_LEFT.
     */
    public boolean canSlant_RIGHT(int x, int y) {
        if (mapData == null || inMapData(x, y) == -1)
            return false;
        if (Tools.getProperties(tileProperties[getLow(inMapData(x, y))], (byte) 12)
                && getTrans(inMapData(x, y)) == 0)
            return true;

        return false;
    }

    public boolean canSlant_LEFT(int x, int y) {
        if (mapData == null || inMapData(x, y) == -1)
            return false;
        if (Tools.getProperties(tileProperties[getLow(inMapData(x, y))], (byte) 12)
                && getTrans(inMapData(x, y)) == 1)
            return true;
        return false;
    }

    /**
     * Property 11 marks a ladder; off-map and empty points are not ladders.
     */
    public final boolean isLadder(int x, int y) {
        if (mapData == null) {
            return false;
        }
        int v = inMapData(x, y);
        if (v == -1) {
            return false;
        }
        if (Tools.getProperties(tileProperties[getLow(v)], (byte) 11)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the raw tile byte at a pixel point, or -1 when off the map; x equal to mapW passes
     * the first test but lands at or past mapLen and is caught by the second.
     */
    private byte inMapData(int x, int y) {
        if (x < 0 || x > mapW || y < 0 || y >= mapH)
            return -1;
        int n = x / tileWidth * mapSize[1] + y / tileHight;
        if (n < 0 || n >= mapLen)
            return -1;
        return mapData[n];
    }

    /**
     * 获取映射第一层值掩码=0~3
     * 
     * @param v原始数据
     * @return
     */
    public static int getTrans(int v) {
        // Takes the top two bits; a byte is sign-extended first, but the mask keeps the result
        // between 0 and 3.
        return (v >> 6) & 3;
    }

    /**
     * 获取映射第二层值掩码=0,1
     * 
     * @param v原始数据
     * @return
     */
    public static int get2nd(int v) {
        // Takes bit 6 of the value, e.g. 64 gives 1.
        return ((v << 1) >> 7) & 1;
    }

    /**
     * 获取瓦片ID
     * 
     * @param v
     * @return
     */
    public static int getLow(int v) {
        // Takes the low six bits, so tile ids run from 0 to 63 and index tileProperties.
        return v & 63;
    }

    /**
     * 将byte转换为int，解决符号问题
     * 
     * @param b
     * @return
     */
    static int bToi(byte b) {
        // For example, -56 becomes 200.
        int value = b;
        if (b < 0)
            value += 256;
        return value;
    }

    /**
     * 加载地图
     * 
     * @param file
     */
    public void loadMap(String file) {
        // Format: unsigned column and row counts, signed tile width and height, columns * rows
        // tile bytes, a short count, then for each tile type a length-prefixed name and a short of
        // properties.
        mapData = null;
        tileProperties = null;
        InputStream is = getClass().getResourceAsStream("/mapDat/" + file);
        // A missing file leaves mapData null, while mapSize and the tile sizes keep their old
        // values.
        if (is == null)
            return;
        DataInputStream in = new DataInputStream(is);
        try {
            mapSize[0] = GameMap.bToi(in.readByte());
            mapSize[1] = GameMap.bToi(in.readByte());
            tileWidth = in.readByte();
            tileHight = in.readByte();
            int size = mapSize[0] * mapSize[1];
            mapData = new byte[size];
            in.readFully(mapData);

            int len = in.readShort();
            name = new String[len];
            tileProperties = new short[len];
            for (int i = 0; i < len; i++) {
                int nameLen = in.readByte();
                byte[] names = new byte[nameLen];
                in.readFully(names);
                // Name bytes are decoded with the platform default charset.
                name[i] = new String(names);
                tileProperties[i] = in.readShort();
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
