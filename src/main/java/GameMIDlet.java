/*
 * Hosts the MIDlet. The constructor stores the single instance and starts a thread whose run loop
 * repaints the canvas every sleepTime milliseconds, even before startApp puts the canvas on
 * screen. destroyApp clears thread, which ends that loop, and quitApp uses the static instance to
 * destroy the MIDlet and notify the platform. The download methods open a web address with
 * platformRequest. The indexed one first fills the shared s array from the Term application
 * property, and it calls quitApp after the request unless init throws.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
    static short sleepTime = 80;
    static int gameIndex = 0;
    static GameMIDlet instance;
    /**
     * Set up by a field initialiser, so the canvas exists before the constructor starts the thread
     * that repaints it.
     */
    MyGameCanvas displayable = new MyGameCanvas();
    Thread thread;

    public GameMIDlet() {
        instance = this;
        thread = new Thread(this);
        thread.start(); //启动游戏线程

    }
    public void startApp() {
        Display.getDisplay(this).setCurrent(displayable);

    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        thread = null;
    }

    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * It runs until destroyApp. Every sleepTime tick (80 ms) bumps gameIndex and repaints, and
     * any exception, an interrupt included, is swallowed.
     */
    public void run() {
        while (thread != null) {
            try {
                gameIndex++;
                Thread.sleep(sleepTime);
                displayable.repaint();
            } catch (Exception ex) {}
        }
    }

    public void download() {
        try {
            platformRequest("http://www.games.example/gamecms/go/jpgd");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String[] s=new String[5];
    char jixing=0;
    /**
     * Reads Term into s[0] and sorts it by its first character. The K1 suffix test comes before
     * the K/S test, so a value such as K1 gets the second brand string, not the third. If nothing
     * matches, s[1] keeps whatever an earlier call stored, or null, which concatenates as the text
     * null. If Term is missing, getAppProperty returns null and charAt throws, and this happens
     * outside download's try.
     */
    public void init(){
        s[0]= this.getAppProperty("Term");
        s[2]= "APP_ID_0";
        s[3]= "APP_ID_1";
        s[4]= "APP_ID_2";
        jixing = s[0].charAt(0);
        if (jixing == 'N') {
            s[1] = "Nokia";
        }
        else if (jixing == 'E' || jixing == 'C' || jixing == 'L' ||
                 jixing == 'V') {
            s[1] = "Moto";
        }
        else if (s[0].endsWith("K1")){
            s[1] = "Moto";
        }
        else if (jixing == 'K' || jixing == 'S') {
            s[1] = "Sonyericsson";
        }

    }
    public void download(int index) {
        init();
        try {
            // quitApp runs after platformRequest, as the menu's download() and quitApp do. An index
            // outside 0..2 quits without making any request.
            switch(index) {
              case 0:
                platformRequest(
                    "http://dl.games.example/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=" +
                    s[2] +
                    "&chargeMethod=S&feeType=F&brand=" + s[1] +
                    "&series=" + s[0]);
                break;
              case 1:
                platformRequest(
                    "http://dl.games.example/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=" +
                    s[3] +
                    "&chargeMethod=S&feeType=F&brand=" + s[1] +
                    "&series=" + s[0]);
                break;
              case 2:
                platformRequest(
                    "http://dl.games.example/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=" +
                    s[4] +
                    "&chargeMethod=S&feeType=F&brand=" + s[1] +
                    "&series=" + s[0]);
                break;



            }
        }
        catch (Exception ex) {
           ex.printStackTrace();
        }
        quitApp();

    }
}
