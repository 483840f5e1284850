/*
 * Loads paid-feature definitions from /payPoint.txt into parallel static arrays. It shows a paged
 * confirmation screen for the selected point and sends that point's text messages one at a time on
 * a worker thread. toSendState selects the point and resets paging. drawPP, called every frame,
 * lays out the text; once ctrlPP sets isKey on the confirm key, drawPP counts frames in index to
 * start a send, show the result and decrement the remaining count in PPData. At zero, sendSucess
 * applies the reward and reSetPP may refill the count; a failed send or the back key goes to
 * sendfaile, while the worker and the screen share isWait and isSuess.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class MyMessage implements Runnable{
	/**
	 * Checks that the messaging class can be loaded before reading payment data; a failure is only
	 * printed, so initPPData runs regardless.
	 */
	public MyMessage(){
		try{
		Class.forName ("javax.wireless.messaging.Message");
		}catch(Exception ex){ex.printStackTrace();}

		initPPData();
	}
	/**
	 * True while no send is running: sendMessage clears it, run sets it again after setMessage
	 * returns, and drawPP stays at index 6 until it is true.
	 */
	public static boolean isWait = true;
	private Thread thread1 = null;

	/**
	 * Parallel arrays with one entry per payment point, that is, one per line of /payPoint.txt
	 * after the first two.
	 */
	static byte[] PPid;
	/**
	 * Messages still to send for each point; starts at PPPrice / perMsgPirce and counts down after
	 * each successful send.
	 */
	static byte[] PPData;
	static String[] PPName;
	static String[] PPInfo;
	static byte[] PPPrice;	//元为单位。0，1，...
	static byte[] perMsgPirce;
	static String[] PPContext;
	static String[] PPNumber;
	static byte[] reBuy;

	static boolean endPage;
	static boolean showPriceOnFristPage;
	/**
	 * The first two lines are key=value flags, read as true only when the text after '=' is
	 * exactly "true". Each later line needs at least eight '#'-separated fields: per-message
	 * price, message text, number, point id, total price, rebuy flag, name and description. A
	 * malformed number or a missing field throws out of the constructor.
	 */
	private void initPPData() {

//		初始化付费点信息
		String data[] = Event.splitString(Script.loadTxt("/payPoint.txt"), "\n");
		endPage = Event.splitString(data[0], "=")[1].equals("true");
		showPriceOnFristPage = Event.splitString(data[1], "=")[1].equals("true");

		int len=data.length-2;
		PPData = new byte[len];
		perMsgPirce = new byte[len];
		PPContext = new String[len];
		PPNumber = new String[len];
		PPid=new byte[len];
		PPPrice=new byte[len];
		reBuy = new byte[len];
		PPName = new String[len];
		PPInfo = new String[len];
		for (int i = 0; i < len; i++) {
			String temp[] = Event.splitString(data[i+2], "#");
			perMsgPirce[i] = Byte.parseByte(temp[0]);
			PPContext[i] =temp[1];
			PPNumber[i] =temp[2];
			PPid[i] = Byte.parseByte(temp[3]);
			PPPrice[i] = Byte.parseByte(temp[4]);
			reBuy[i] = Byte.parseByte(temp[5]);
			PPName[i] = temp[6];
			// Integer division: a total of 6 at 2 per message gives 3 messages, 5 at 2 gives 2,
			// and a per-message price of 0 throws ArithmeticException.
			PPData[i] = (byte)(PPPrice[i] / perMsgPirce[i]);

			String price = ""+perMsgPirce[i]+"元/条（共"+PPData[i]+"条，合计"+PPPrice[i]+"元），不含通信费";
			// With the flag set, the description gets a confirm prompt naming the feature in front
			// of it; the price summary is appended in both cases.
			if(showPriceOnFristPage){
				PPInfo[i] = "点击“确定”，短信点播看游戏秘技，可开启["+PPName[i]+"]功能，"+temp[7]+price;
			}else{
				PPInfo[i] = temp[7]+price;
			}
		}
	}

	public static int PPIndex ;

	/**
	 * An id of -1 keeps the current point and screen state, which drawPP uses between messages of
	 * the same point. Any other value is stored directly as the array index and the screen state
	 * becomes 99.
	 */
	public void toSendState(int PPId) {
		if (PPId!=-1){
			MyGameCanvas.setST((byte)99);
			PPIndex = PPId;
		}
		init();
	}

	/**
	 * True only while the remaining count still equals the full count, i.e. no message of this
	 * point has succeeded yet.
	 */
	private boolean isFristSend(){
		return PPData[PPIndex] == PPPrice[PPIndex]/perMsgPirce[PPIndex];
	}

	private void init() {
		isKey = false;
		pages = 0;
		pageIndex = 0;
		index = 0;
	}

	/**
	 * isWait is cleared before the worker starts so that run's loop does not exit at once. The
	 * game thread object is then waited on, and any exception from that call is printed and
	 * ignored.
	 */
	private void sendMessage() {
		isWait=false;
		thread1=new Thread(this);
		thread1.start();
		try{
			GameMIDlet.instance.thread.wait();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	boolean isKey;
	int pages;
	int pageIndex;

	public void drawPP(Graphics g, int x, int y) {

		Tools.addObject((byte) 1, x, y, 240, 320, true, 20, 0, 1);
		String context = PPInfo[PPIndex];
		// After the first success, the description is replaced by a progress text: total price,
		// message count, how many were sent and the number of the next one. For example, 3
		// messages with PPData 2 gives "sent 1, send number 2?".
		if( !isFristSend()){
			int temp = PPPrice[PPIndex]/perMsgPirce[PPIndex] ;
			context= "您选择["+PPName[PPIndex]+"]功能，需要花费"+(PPPrice[PPIndex])+"元，发送"+temp+"条短信, "+perMsgPirce[PPIndex]+"元/条（不含通讯费）。您已经发送了"+(temp - PPData[PPIndex])+"条短信，是否继续发送第"+(temp - PPData[PPIndex]+1)+"条？";

		}
		String[] cs = MyGameCanvas.changeString(context,
				charLineMax);
		// Rounds up: 10 lines at rowMax 9 gives 2 pages, and 0 lines still gives 1 page because -1
		// / 9 is 0 in Java.
		pages = (cs.length - 1) / rowMax + 1;
		// Wraps an out-of-range page back into range; for example, page 2 of 2 pages becomes page
		// 0.
		if(pageIndex>=pages||pageIndex<0)pageIndex=(pageIndex+pages)%pages;
		int start = pageIndex * rowMax;
		for (int i = 0; i < rowMax; i++) {
			if (start + i >= cs.length)
				break;
			Tools.addObject((byte) 4, cs[start + i], x + 120, y + 10 + i * 19,
					17, 0xfff8a9, 10);
		}
		// The page arrows flash, white when the frame counter is a multiple of 3 and red
		// otherwise.
		if(pageIndex!=0)Tools.addObject((byte) 4,"<<",x+120-1,y+320-1,40,
				(GameMIDlet.gameIndex%3==0)?0xffffff:0xff0000
				,10);
		if(pageIndex!=pages-1)Tools.addObject((byte) 4,">>",x+120+1,y+320-1,36,
				(GameMIDlet.gameIndex%3==0)?0xffffff:0xff0000
				,10);

		// index counts frames inside the dialog. Frames 0 to 4 only wait; frame 5 starts the send;
		// index stays at 6 until the worker sets isWait. "Please wait" shows below 20, the result
		// shows from 20, and at 40 the outcome is applied.
		if(isKey){
			Tools.addObject((byte) 1, x+120-60, y+160-10, 124, 28, true, 20, 0, 1150);
			Tools.addObject((byte) 1, x+120-60+1, y+160-10+1, 122, 26, true, 20, 0x6eb0ff, 1150);
			Tools.addObject((byte) 1, x+120-60+2, y+160-10+2, 120, 24, true, 20, 0, 1150);
			if (index == 5) {
				sendMessage();
				index++;
			}else if(index==6){
				if(isWait)index++;
			}else{
				index++;
			}
			if(index<20){
				Tools.addObject((byte) 4,"请稍候",x + 120,y + 160-10+2+14,17,0xffffff,1200);

			}else{
				Tools.addObject((byte) 4,(isSuess?"发送成功":"发送失败"),x + 120,y + 160-10+2+14,17,0xffffff,1200);
			}
			if(index>=40){
				if(isSuess){
					// Each success uses up one message. If more remain, the same point is kept and
					// index restarts, but init then clears isKey, so the player must confirm the
					// next message again. The count is saved either way.
					PPData[PPIndex]--;
					if(PPData[PPIndex]==0)sendSucess();
					else{
						toSendState(-1);
						index=0;
					}
					MyGameCanvas.writeSmsDB();
				}else{
					sendfaile();
				}
				init();
			}

		}

		// With endPage set, the confirm label appears only on the last page, matching the check in
		// ctrlPP.
		if(!endPage||pageIndex==pages-1)Tools.addObject((byte) 4,  "确定",x + 2,y+320-2, 36, 0xfff8a9, 500);
		Tools.addObject((byte) 4,  "返回",x + 240-2,y+320-2, 40, 0xfff8a9, 500);
	}

	private int index;
	/**
	 * Ignored while a send dialog is open. -4 or 6 pages forward, -3 or 4 pages back, -6 confirms
	 * (only on the last page when endPage is set), and -7 cancels through sendfaile.
	 */
	public void ctrlPP(int keyCode) {
		if (isKey) {
			return;
		}

		switch (keyCode) {
		case -4:
		case Canvas.KEY_NUM6:
			if(pageIndex<pages-1)pageIndex++;
			break;
		case -3:
		case Canvas.KEY_NUM4:
			if(pageIndex>0)pageIndex--;
			break;
		case -6:
			if(endPage&&pageIndex!=pages-1)break;
			isKey = true;
			break;
		case -7:
			sendfaile();
			break;
		default:
		}

	}

	/**
	 * A nonzero rebuy flag refills the count so the point can be bought again; otherwise it stays
	 * 0 and canSendAgian returns false.
	 */
	private void reSetPP() {
		if (reBuy[PPIndex] != 0){
			PPData[PPIndex]=(byte)(PPPrice[PPIndex] / perMsgPirce[PPIndex]);
		}
	}
 	static boolean canSendAgian(int id){
 		return PPData[getPPIndex(id)]>0;
 	}
 	/**
 	 * Linear search by point id; an unknown id falls back to index 0.
 	 */
 	static byte getPPIndex(int id){
 		for(int i=0;i<PPid.length;i++){
 			if(PPid[i]==id)return (byte)i;
 		}
 		return (byte)0;
 	}

	/**
	 * Each pass sends once, stores the result in isSuess and notifies the waiting game thread. It
	 * then sets isWait, so the next pass exits the loop.
	 */
	public void run() {
		while (true) {
			if (isWait)
				break;
			isSuess = setMessage();
			try {
				GameMIDlet.instance.thread.notifyAll();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			isWait = true;
		}
	}

	static boolean isSuess=true;
	/**
	 * Sends the point's text to its number as a text message through the host's WMA; false when
	 * anything fails.
	 */
	private boolean setMessage(){
		MessageConnection conn = null;
		try {
			conn = (MessageConnection) Connector.open("sms://" + PPNumber[PPIndex]);
			TextMessage message = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(PPContext[PPIndex]);
			conn.send(message);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ex) {
			}
		}
    }

	/**
	 * Lines per page and characters per line used to split the dialog text with changeString.
	 */
	private int rowMax = 9;
	private int charLineMax = 11;
	/**
	 * Grants the reward for the point's id and picks the next screen state; an id with no case
	 * here only gets the refill and the save below.
	 */
	private void sendSucess() {
		switch (PPid[PPIndex]) {
		case PP_多倍经验:
			MyGameCanvas.twiceExp = true;
			MyGameCanvas.setInfo("二倍经验状态开启",1);
			MyGameCanvas.setST((byte)98);
			break;
		case PP_死亡复活:
			GameEngine.sprite[0].reborn();
			MyGameCanvas.setST((byte)7);
			break;
		case PP_购买存档:
			MyGameCanvas.setInfo("随时保存开启",1);
			MyGameCanvas.setST((byte)98);
			break;
		case PP_购买等级:
			GameEngine.sprite[0].setRoleLev(GameEngine.sprite[0].level + 5);
			MyGameCanvas.setInfo("等级提升5级",1);
			MyGameCanvas.setST((byte)98);
			break;
		case PP_购买金钱:
			GameEngine.money += 50000;
			MyGameCanvas.setInfo("获得50000两",1);
			MyGameCanvas.setST((byte)98);

			break;
		case PP_开启关卡或模式1:
			MyGameCanvas.setST((byte)7);
			break;
		case PP_等级限制1:
			MyGameCanvas.setInfo("等级上限开放",1);
			MyGameCanvas.setST((byte)7);
			break;
		case PP_购买装备1:
			GameEngine.getItem(0,29,1);
			MyGameCanvas.setInfo("获得金箍棒",1);
			MyGameCanvas.setST((byte)98);
			break;
		case PP_购买装备2:
			GameEngine.getItem(0,59,1);
			MyGameCanvas.setInfo("获得斗战圣铠",1);
			MyGameCanvas.setST((byte)98);
			break;
		case PP_其他功能1:
			MyGameCanvas.hasGodHelp=true;
			MyGameCanvas.setInfo("强化100%成功！",1);
			MyGameCanvas.setST((byte)98);
			break;
		}
		reSetPP();
		MyGameCanvas.writeSmsDB();
	}
	/**
	 * Returns to a screen state chosen by point id; for resurrection, the state depends on whether
	 * the player's hp is at or below 0.
	 */
	private void sendfaile(){
		switch (PPid[PPIndex]) {
		case PP_开启关卡或模式1:
		case PP_其他功能1:
		case PP_其他功能2:
		case PP_等级限制1:
			MyGameCanvas.setST((byte)7);
			break;
		case PP_死亡复活:
			MyGameCanvas.setST((byte)(GameEngine.sprite[0].hp <= 0 ? 15 : 98));
			break;
		default:
			MyGameCanvas.setST((byte)98);
			break;
		}
	}
	/**
	 * Point ids matching the id field of /payPoint.txt, grouped in tens by kind.
	 */
	static public final byte PP_多倍经验 = 0;
	static public final byte PP_多倍金钱 = 1;
	static public final byte PP_死亡复活 = 2;
	static public final byte PP_购买存档 = 3;
	static public final byte PP_不遇敌或无敌 = 4;
	static public final byte PP_购买等级 = 5;
	static public final byte PP_购买金钱 = 6;
	static public final byte PP_购买生命 = 7;
	static public final byte PP_快速过关 = 8;

	static public final byte PP_开启关卡或模式1 = 10;
	static public final byte PP_开启关卡或模式2 = 11;
	static public final byte PP_开启关卡或模式3 = 12;
	static public final byte PP_开启关卡或模式4 = 13;
	static public final byte PP_开启关卡或模式5 = 14;

	static public final byte PP_等级限制1 = 20;
	static public final byte PP_等级限制2 = 21;
	static public final byte PP_等级限制3 = 22;
	static public final byte PP_等级限制4 = 23;
	static public final byte PP_等级限制5 = 24;

	static public final byte PP_购买装备1 = 30;
	static public final byte PP_购买装备2 = 31;
	static public final byte PP_购买装备3 = 32;
	static public final byte PP_购买装备4 = 33;
	static public final byte PP_购买装备5 = 34;
	static public final byte PP_购买装备6 = 35;
	static public final byte PP_购买装备7 = 36;
	static public final byte PP_购买装备8 = 37;
	static public final byte PP_购买装备9 = 38;
	static public final byte PP_购买装备10 = 39;

	static public final byte PP_购买道具1 = 40;
	static public final byte PP_购买道具2 = 41;
	static public final byte PP_购买道具3 = 42;
	static public final byte PP_购买道具4 = 43;
	static public final byte PP_购买道具5 = 44;
	static public final byte PP_购买道具6 = 45;
	static public final byte PP_购买道具7 = 46;
	static public final byte PP_购买道具8 = 47;
	static public final byte PP_购买道具9 = 48;
	static public final byte PP_购买道具10= 49;

	static public final byte PP_购买技能1 = 50;
	static public final byte PP_购买技能2 = 51;
	static public final byte PP_购买技能3 = 52;
	static public final byte PP_购买技能4 = 53;
	static public final byte PP_购买技能5 = 54;
	static public final byte PP_购买技能6 = 55;
	static public final byte PP_购买技能7 = 56;
	static public final byte PP_购买技能8 = 57;
	static public final byte PP_购买技能9 = 58;
	static public final byte PP_购买技能10 = 59;

	static public final byte PP_购买角色1 = 60;
	static public final byte PP_购买角色2 = 61;
	static public final byte PP_购买角色3 = 62;
	static public final byte PP_购买角色4 = 63;
	static public final byte PP_购买角色5 = 64;

	static public final byte PP_购买存储点1 = 70;
	static public final byte PP_购买存储点2 = 71;
	static public final byte PP_购买存储点3 = 72;
	static public final byte PP_购买存储点4 = 73;
	static public final byte PP_购买存储点5 = 74;

	static public final byte PP_其他功能1 = 80;
	static public final byte PP_其他功能2 = 81;
	static public final byte PP_其他功能3 = 82;
	static public final byte PP_其他功能4 = 83;
	static public final byte PP_其他功能5 = 84;
	static public final byte PP_其他功能6 = 85;
	static public final byte PP_其他功能7 = 86;
	static public final byte PP_其他功能8 = 87;
	static public final byte PP_其他功能9 = 88;
	static public final byte PP_其他功能10 = 89;

}
