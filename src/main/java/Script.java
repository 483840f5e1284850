/*
 * Loads a scene script file by game rank and splits it into map properties, NPC blocks and events.
 * Each tick, runScript runs those events. loadScript must have run first, because runScript reads
 * commonEvents. scriptVar holds shared script variables that only initScriptVar resets.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

public final class Script {
	static final int SCRIPTVARMAX = 100;
	static short[]scriptVar = new short[SCRIPTVARMAX];
	static final byte FLAG_无 = 0;
	static final byte FLAG_可接 = 1;
	static final byte FLAG_不可交 = 2;
	static final byte FLAG_可交 = 3;

	static int temp;

	static String[] mapProperty;
	static String[][] npcProperty;
	static Event[] commonEvents;
	static Event initEvent;
	static boolean isNormal=true;
	public static void initScriptVar(){
		for(int i = 0;i<scriptVar.length;i++){
			scriptVar[i] = 0;
		}
	}
	/**
	 * An empty list returns early, leaving npcProperty from the previous scene in place; otherwise
	 * each block is split into its lines.
	 */
	private static void initNpc(Vector v){
		if(v.size()==0){
			System.out.println("nothing npc!!!");
			return;
		}
		npcProperty = new String[v.size()][];
		for(int i = 0;i<v.size();i++){
			String temp = (String)v.elementAt(i);
			npcProperty[i] = Event.splitString(temp,"\n");
		}
	}

	static boolean scriptPause = false;
	static int wall;
	/**
	 * While paused, the current sprite is held at x = wall until it is stopping or moving, and
	 * then the pause ends. A pending Event.waitTime uses up the tick. If any event is alive, only
	 * the first such event runs; otherwise every event runs in order.
	 */
	public static void runScript(){
		if(scriptPause){	//脚本暂停时的特判
			if(!(GameEngine.sprite[GameEngine.spriteIndex].curStates==GameSprite.ST_STOP||
					GameEngine.sprite[GameEngine.spriteIndex].curStates==GameSprite.ST_MOVE)
				){
				GameEngine.sprite[GameEngine.spriteIndex].x = wall;
				return;
			}else {
				scriptPause = false;
			}
		}
		if(Event.waitTime>0){
			Event.waitTime--;
			return;
		}
		int curEvent = -1;
		for(int i = 0;i<commonEvents.length;i++){
			if(commonEvents[i].eventIsAlive){
				curEvent = i;
				break;
			}
		}
		if(curEvent==-1){
			for(int i = 0;i<commonEvents.length;i++){
				commonEvents[i].run();
			}
		}else
			commonEvents[curEvent].run();
	}

	public static boolean runInitEvent(){
		if(initEvent==null)return true;
		return initEvent.runInitEvent();
	}

	/**
	 * Sections are found by keyword markers; each npc or event search starts where the previous
	 * block ended, and each block keeps its start keyword but not its end marker. Within an event
	 * block, the first "type" line decides its kind: commonEvent is collected, initEvent replaces
	 * the previous one, and any other type is dropped. Errors are printed.
	 */
	public static void loadScript(int gameRank){
		scriptPause = false;
		isNormal = true;
		String tmp = null;
		initEvent = null;
		try{
			String str = loadTxt("/scene/"+gameRank+".txt");
			int start=0,end=0;
	//load mapProperty;
			start = str.indexOf("scene");
			if(start != -1){
				end = str.indexOf("endScene",start);
				// A missing "endScene" leaves end at -1, so substring throws and the catch below
				// ends the load.
				tmp = str.substring(start,end);
				mapProperty = Event.splitString(tmp,"\n");
			}

	//load npcProperty;
			Vector vNpc = new Vector();
			start = 0;
			while(true){
				start = str.indexOf("npc",end);
				if(start == -1){
					break;
				}
				end = str.indexOf("endNpc",start);
				if(end == -1){
					break;
				}
				tmp = str.substring(start,end);
				vNpc.addElement(tmp);
			}
			initNpc(vNpc);
	//load events;
			Vector vEvent = new Vector();
			start = 0;
			while(true){
				start = str.indexOf("event",end);
				if(start == -1){
					break;
				}
				end = str.indexOf("endEvent",start);
				if(end == -1){
					break;
				}
				tmp = str.substring(start,end);
				String[] s = Event.splitString(tmp,"\n");
				for(int i = 0;i < s.length;i++){
					String[] commands = Event.splitString(s[i]," ");
					if(commands[0].equals("type")){
						if(commands[1].equals("commonEvent"))
							vEvent.addElement(new Event(s));
						else if(commands[1].equals("initEvent"))
							initEvent = new Event(s);
						break;
					}
				}
			}
			commonEvents = null;
			commonEvents = new Event[vEvent.size()];
			vEvent.copyInto(commonEvents);
			vEvent.removeAllElements();
			System.out.println("load complete");
		}catch(Exception ex){
			System.out.println("loadScript error!!!!!!!!!!!!!!!!");
			ex.printStackTrace();
		}

	}

	/**
	 * Reads the resource in 2048-byte chunks and decodes it as UTF-8. Any exception, including a
	 * missing resource, is printed and null is returned.
	 */
	static String loadTxt(String name){
		InputStream is= Script.class.getResourceAsStream(name);
		ByteArrayOutputStream	baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		String strReturn = null;
		try {
			byte[] buffer = new byte[2048];
			int read;
			while ((read = is.read(buffer)) > 0) {
				dos.write(buffer, 0, read);
			}
			strReturn = new String(baos.toByteArray(),"UTF-8");
			is.close();dos.close();baos.close();
			return strReturn;
		} catch (Exception e) {
		e.printStackTrace();
		}
		return strReturn;
	}

}
