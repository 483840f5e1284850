/*
 * Runs the startup splash and draws exit prompts on a 240 by 320 screen. init must load the images
 * first. paint is then called once per frame, advances the shared counter MyGameCanvas.index, and
 * moves through three flag-selected phases: the game logo, the sound question answered through
 * ctrl, and the animated logo drawn by drawLogoEffect from logoInfo. After the animation it
 * releases the splash images and switches the canvas to ST_LOADOPEN. The drawClose_ methods and
 * drawYesNo paint exit screens, reusing the last image, which clear keeps.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Extra {
    public static boolean isResume ;
    public static boolean enableSoundEffect = false;

    //logo相关变量 start....

    public static boolean showLogoEffect = true;

    public static boolean showGameLogo = true;

    public static boolean showSoundAsk = true;

    //游戏的logo
    static Image transImg1 = null;
    static Image transImg2 = null;
    static Image gamelogo = null;
    //询问是否开启声音图片
    static Image soundask = null;
    static Image last = null;
    static Image bg = null;
    static Image[] logo = null;
    /**
     * Loads the images one after another inside a single try; if any load throws, that image and
     * all later ones stay null and only a message is printed.
     */
    public static void init() {
        try {
            gamelogo = Image.createImage("/logo/gameLogo.png");
            soundask = Image.createImage("/logo/soundAsk.png");
            bg=Image.createImage("/logo/bg.png");

            logo = new Image[6];
            for (int i = 0; i < logo.length; i++) {
                logo[i] = Image.createImage("/logo/logo" + i + ".png");
            }
            transImg1 = Image.createImage("/logo/logo51.png");
            transImg2 = Image.createImage("/logo/logo52.png");
            last=Image.createImage("/logo/last.png");
        } catch (Exception e) {
            System.out.println("there is a error when init");
        }
    }
    /**
     * Releases the splash images once the effect is over but keeps last, because drawClose_1 and
     * drawClose_2 still draw it.
     */
    private static void clear(){
        gamelogo=null;
        soundask=null;
        bg=null;
        logo = null;
        transImg1 =null;
        transImg2 = null;
    }
    static long  lastTime = 0;

    static int sleeptime = 40;

    static int[] widoff = new int[] {35, 88, 140};

    static int[] heioff0 = new int[] {16, 14, 5, 1, -3, -2, 2};

    static int[] heioff2 = new int[] {16, 12, 2, -8, -12};

    static int[] heioff1 = new int[] {18, 15, -2, 0};

    static int hei5=72;

    // 每帧: {图0, 高0, 图1, 高1, 图2, 高2, 间隔}，图为-1时不画
    static int[][] logoInfo = new int[][] {
        {2, heioff0[6], 0, heioff0[6], 1, heioff0[6], 500},
        {2, heioff0[2], 0, heioff0[2], 1, heioff0[2], sleeptime},
        {2, heioff0[1], 0, heioff0[1], 1, heioff0[1], sleeptime},
        {2, heioff0[0], 0, heioff0[0], 1, heioff0[0], sleeptime, 2},
        {-1, heioff1[0], -1, heioff1[0], -1, heioff1[0], sleeptime},
        {-1, heioff1[0], 5, heioff1[0], -1, heioff1[0], sleeptime},
        {-1, heioff1[0], 5, heioff1[1], -1, heioff1[0], sleeptime},
        {-1, heioff1[0], 5, heioff1[2], -1, heioff1[0], sleeptime},
        {-1, heioff1[0], 5, heioff1[3], -1, heioff1[0], sleeptime},
        {-1, heioff1[0], 5, heioff1[0], -1, heioff1[0], sleeptime},
        {-1, heioff1[0], 5, heioff1[1], 5, heioff1[0], sleeptime, 1},
        {-1, heioff1[0], 5, heioff1[2], 5, heioff1[1], sleeptime},
        {5, heioff1[0], 5, heioff1[3], 5, heioff1[2], sleeptime},
        {5, heioff1[1], 5, heioff1[0], 5, heioff1[3], sleeptime},
        {5, heioff1[2], 5, heioff1[1], 5, heioff1[0], sleeptime},
        {5, heioff1[3], 5, heioff1[2], 5, heioff1[1], sleeptime},
        {5, heioff1[0], 5, heioff1[3], 5, heioff1[2], sleeptime},
        {5, heioff1[1], 5, heioff1[0], 5, heioff1[3], sleeptime},
        {5, heioff1[2], 2, heioff0[0], 5, heioff1[0], sleeptime},
        {5, heioff1[3], 2, heioff0[1], 5, heioff1[1], sleeptime},
        {5, heioff1[0], 2, heioff0[2], 5, heioff1[2], sleeptime},
        {5, heioff1[1], 2, heioff0[3], 5, heioff1[3], sleeptime},
        {5, heioff1[2], 2, heioff0[4], 5, heioff1[0], sleeptime},
        {5, heioff1[3], 2, heioff0[5], 5, heioff1[1], sleeptime},
        {3, heioff0[0], 2, heioff0[6], 5, heioff1[2], sleeptime},
        {3, heioff0[1], 2, heioff0[6], 5, heioff1[3], sleeptime},
        {3, heioff0[2], 2, heioff0[6], 5, heioff1[0], sleeptime},
        {3, heioff0[3], 2, heioff0[6], 5, heioff1[1], sleeptime},
        {3, heioff0[4], 2, heioff0[6], 5, heioff1[2], sleeptime},
        {3, heioff0[5], 2, heioff0[6], 5, heioff1[3], sleeptime},
        {4, heioff0[0], 2, heioff0[6], 3, heioff0[6], sleeptime},
        {4, heioff0[1], 2, heioff0[6], 3, heioff0[6], sleeptime},
        {4, heioff0[2], 2, heioff0[6], 3, heioff0[6], sleeptime},
        {4, heioff0[6], 2, heioff0[6], 3, heioff0[6], 1000}
    };

    static int  logoEffectCalls = 0;

    /**
     * Draws one animation frame: it takes a logoInfo row from MyGameCanvas.index and draws up to
     * three columns, shifted by x 32 and y 56.
     */
    private static void drawLogoEffect(Graphics g) {
        int x = 32;
        int y = 56;
        // logoEffectCalls never resets, so only the first 14 calls ever pin the frame to 0.
        if (++logoEffectCalls < 15 ) {
            MyGameCanvas.index = 0;
        }

        int index = MyGameCanvas.index;

        // logoInfo has 34 rows, so the row is held at 33; during the effect the index climbs to
        // 50, so indices 33 to 50 all draw that last row.
        if (index >= logoInfo.length - 1) {
            index = logoInfo.length - 1;
        }

        g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
         g.setColor(0x000000);
        g.fillRect(0,0,g.getClipWidth(),g.getClipHeight());
g.drawImage(bg,0,0,0);
        // A column's x is widoff (35, 88 or 140) plus 32, so the middle column lands at 120, the
        // screen centre; images 3 and 4 are forced into the left and right columns whatever slot
        // holds them.
        for (int i = 0; i < 3; i++) {
            if (logoInfo[index][i * 2] != -1) {
                int columnX = widoff[i];
                if (logoInfo[index][i * 2] == 3) {
                    columnX = widoff[0];
                } else if (logoInfo[index][i * 2] == 4) {
                    columnX = widoff[2];
                }
                // Image 5 is chosen by its height value: heioff1[0] (18) draws transImg1
                // top-centred at y 129, heioff1[1] (15) draws logo[5] centred at y 156, and
                // heioff1[2] (-2) draws transImg2 at y 128. heioff1[3] (0) matches no branch, so
                // nothing is drawn in that column. jiaozhengx moves the transition images one
                // pixel left in columns 1 and 2.
                if (logoInfo[index][i * 2] == 5) {
                    int[] jiaozhengx = new int[] {0, -1, -1};
                    if (logoInfo[index][i * 2 + 1] == heioff1[0]) {
                        g.drawImage(transImg1, columnX + jiaozhengx[i] + x,
                                73 + y, 1 | 16);
                    } else if (logoInfo[index][i * 2 + 1] == heioff1[1]) {
                        g.drawImage(logo[logoInfo[index][i * 2]],
                                columnX + x, 100 + y, 3);
                    } else if (logoInfo[index][i * 2 + 1] == heioff1[2]) {
                        g.drawImage(transImg2, columnX + jiaozhengx[i] + x,
                                72 + y, 1 | 16);
                    }
                } else {
                    // Other images are centred (anchor 3, HCENTER|VCENTER) at their height plus
                    // 156; for example, row 0, column 0 puts logo[2] at x 35 + 32 = 67, y 2 + 156
                    // = 158.
                    g.drawImage(logo[logoInfo[index][i * 2]],
                            columnX + x, logoInfo[index][i * 2 + 1] + 100 + y,
                            3);
                }
            }
        }
    }
    public static void paint(Graphics g) {
        // The counter goes up before any phase check, so the game logo shows until the new value
        // passes 20; then the counter resets and the sound question starts.
        MyGameCanvas.index ++;
        g.setClip(0, 0, 240, 320);
        if(showGameLogo){
            g.setColor(0);
            g.fillRect(0,0,240,320);
            g.drawImage(gamelogo,120,160,3);
                if(MyGameCanvas.index>20){
                MyGameCanvas.index=0;
                showGameLogo=false;
                showSoundAsk=true;
                }
            return ;
        }
        if(showSoundAsk){
            g.setColor(0);
            g.fillRect(0,0,240,320);
            g.drawImage(gamelogo,120,160,3);
            // Anchor 36 is LEFT|BOTTOM, which pins the question image to the bottom-left corner.
            g.drawImage(soundask,0,320,36);
            // This second increment makes the counter rise by 2 per paint, so after the reset ctrl
            // accepts keys from the 11th sound-question paint on (index 22).
            MyGameCanvas.index++;
            return ;
        }


        if (showLogoEffect) {
            drawLogoEffect(g);
            // Because the first 14 drawLogoEffect calls hold index at 0, the effect lasts 64 paints:
            // 14 at frame 0, then index 1 to 50.
            if(MyGameCanvas.index>=50){
            MyGameCanvas.index = 0;
            showLogoEffect = false;
            }
            return;
        }
        // Reached only once all three flags are false.
        clear();
        MyGameCanvas.setST(MyGameCanvas.ST_LOADOPEN);
    }
    public static void ctrl(int keyCode){
        //帧计数超过20后才响应
       if(MyGameCanvas.index>20&&showSoundAsk){
            switch (keyCode) {
                //静音
           case MyGameCanvas.KEY_RS:
            SoundPlayerUtil.setVolume(0);
           showSoundAsk=false;
           showLogoEffect=true;
           MyGameCanvas.index=0;
           SoundPlayerUtil.playmusic(8,1);
           break;
           case MyGameCanvas.KEY_5:
           case MyGameCanvas.KEY_LS:
           case MyGameCanvas.KEY_OK:
            //打开声音
           showSoundAsk=false;
           showLogoEffect=true;
           MyGameCanvas.index=0;
           SoundPlayerUtil.playmusic(8,1);
           break;  
           }
       }
    }
   /**
    * A plain-text confirmation: 否 in green at the bottom left and 是 in red at the bottom right,
    * using anchors 36 (LEFT|BOTTOM) and 40 (RIGHT|BOTTOM).
    */
   public static void drawClose_0(Graphics g){
             g.setColor(0);
             g.fillRect(0, 0, 240, 320);
             g.setColor(0xFFFFFF);
        g.drawString("确定退出", 120, 160, 17);
        g.setColor(0x00FF00);
        g.drawString("否", 5, 315, 36);
        g.setColor(0xFF0000);
        g.drawString("是", 235, 315, 40);
    }
   public static void drawClose_2(Graphics g){
       g.setColor(0);
       g.drawImage(last,0,0,0);
        g.setColor(0xFFFFFF);
        String[] str = new String[]{
                "访问游戏频道", "并退出游戏吗?"};
        for (int i = 0; i < str.length; i++) {
            // Lines are top-centred at x 120, 35 pixels apart, starting at y 75.
            g.drawString(str[i], 120, 75+35*i, 17);
        }
        drawYesNo(g,"确定","返回");
    }
   public static void drawClose_1(Graphics g){
       g.setColor(0);
       g.drawImage(last,0,0,0);
        g.setColor(0xFFFFFF);
        String[] str = new String[]{
                "更多精彩游戏", "尽在游戏频道","wap.games.example"};
        for (int i = 0; i < str.length; i++) {
            g.drawString(str[i], 120, 120+35*i, 17);
        }
        drawYesNo(g,"确定","退出");
    }
   /**
    * Draws the first label in red at the bottom left and the second in green at the bottom right;
    * passing null leaves that label out.
    */
   public static  void drawYesNo(Graphics g,String yes,String no){
        if(yes!=null){
            g.setColor(0xFF0000);
            g.drawString(yes, 5, 315, 36);
        }
        if(no!=null){
            g.setColor(0x00FF00);
            g.drawString(no, 235, 315, 40);
        }
    }
}
