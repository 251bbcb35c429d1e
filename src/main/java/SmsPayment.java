import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;

/**
 *
 * 计费相关类，包括读取计费字段，以及计费后的回馈效果
 */
public final class SmsPayment {

    private static DeviceInfo			device;

    public static String[]  			shortCodes;
    public static String[]  			encodedCodes;//加密的短代码
    public static String[]  			salts;//短代码的 salt key
    public static String[]  			decoded;//salt解码后的key

    public static String[]          	prefixes;//短信内容前缀

    public static String[]  			contents;//sms内容部分
    public static int[]     			counts;//每条短信的金额
    public static int[]     			values;//各商品总金额
    public static int[]     			defaults;
    public static int[][]   			pairs;//每个商品的短信条数和单条金额
    public static boolean[]				flags;//商品是否需要计费
    public static int[][][]				tables;

    public static String[]  			suffixes;//显示文字的后缀
    public static String[]  			labels;
    public static String[]  			texts;//显示文字
    public static String[]  			urls;//第三方网址

    public static int 					mode;//计费模式

    private static String           	filename = "/bin/l1.bin";
    private static boolean          	dt = false;//测试模式，由设备信息决定
    public static String            	heightText;
    public static String            	widthText;

    public static short         		paidTotal = 0;//已付总金额
    public static final String[]        names = {"激活游戏","死亡复活","购买金钱","财源滚滚","双倍经验","复苏之风"};//商品名字
    public static String[]  			replies;//付费成功后的提示
    public static final boolean[]       sentable = {true,false,false,false,true,true};
    /**当前商品索引*/
	public static byte               	itemIndex = 0;
	/**各商品是否已成功付款标记 false 示未付款 true示已付款*/
	public static boolean[]             paids = new boolean[6];
	/**各商品已发送短信的条数*/
	public static byte[]				sentcount = new byte[6];
    private static String				rms = "SJL_FEE_SG";//rms名字
    private static int 					reserved = 0;
    private static int            		confirmKey = 6;//确认键
    private static int            		cancelKey = 7;//返回键
    public static short 				stage = 0;//激活状态
    public static String 				hint = null;
    private static MessageConnection	conn = null;

    public static int					state = 0;//当前界面状态
    public static String				message;//当前提示文字
    public static boolean  				showConfirm;
    public static boolean               showCancel;
    public static boolean               canSend = true;//为true时才会启动付费线程
    public static int                	command = 0;//当前按键命令
    public static boolean               infoOn = false;
    private static String[]				buttons = {"确认","返回","重试","返回"};
    public static int					scrollRange = 0;
    public static int					scrollOffset = 0;
    private static int                  textColor = 16776960;

    /**保存计费状态到rms*/
    public static final void saveState(){
		RecordStore rs = null;
		try{
			rs = RecordStore.openRecordStore(rms,false);
		}
		catch(Exception e){
		}
		if(rs==null){
			try{
				rs = RecordStore.openRecordStore(rms,true);
				rs.addRecord(new byte[]{0},0,1);
			}
			catch(Exception e){
			}
		}
		try{
			 ByteArrayOutputStream baos=new ByteArrayOutputStream();
			 DataOutputStream dos=new DataOutputStream(baos);
			try{
				for(byte idx = 0;idx<paids.length;idx++)
				{
					dos.writeBoolean(paids[idx]);
				}
                dos.writeBoolean(Game.moneyBonus);
				dos.writeShort(paidTotal);
				for(int i=0;i<6;i++){
					dos.writeByte(sentcount[i]);
				}
				dos.writeInt(reserved);
                dos.writeShort(stage);
				dos.writeBoolean(Hero.autoRegen);
				dos.writeBoolean(Hero.autoHeal);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			dos.close();
			byte [] readBuf=baos.toByteArray();
			rs.setRecord(1,readBuf, 0,readBuf.length);
			rs.closeRecordStore();
			baos.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static void loadState(){
		RecordStore rs = null;
		try{
			rs = RecordStore.openRecordStore(rms,false);
		}
		catch(Exception e){
		}
		if(rs==null)return;
		try{
            byte [] readBuf=rs.getRecord(1);
			DataInputStream dis=new DataInputStream(new ByteArrayInputStream(readBuf));
			for(byte idx = 0;idx<paids.length;idx++)
			{
				paids[idx] =dis.readBoolean();
			}
            Game.moneyBonus =dis.readBoolean();
			paidTotal = dis.readShort();
			for(int i=0;i<6;i++){
				sentcount[i]=dis.readByte();
			}
			reserved =dis.readInt();
            stage=dis.readShort();
			Hero.autoRegen =dis.readBoolean();
			Hero.autoHeal = dis.readBoolean();
			dis.close();
			rs.closeRecordStore();
		}
		catch(Exception e){
		}
	}
	
	//读取计费字段
	public SmsPayment() {
		device = new DeviceInfo(CMIDlet.instance);
		dt = device.getTestFlag() == 1;
		loadConfig();
		formatContents();
		loadState();
		formatTexts();
	}
	
	//格式化发送短信的前缀，内容
	private void formatContents() {
		switch (mode) {
		case 0:
			if (!dt) {
				for (int i = 0; i < contents.length; i++) {
					contents[i] = prefixes[0]
							+ device.getPlatform() + " " + device.getModel() + " "
							+ device.getImei() + " " + device.getImsi() + " "
							+ device.getChannel() + " " + contents[i];
					System.out.println("strContents[" + i + "] " + contents[i]);
				}
			}
			break;
		default:
			for (int i = 0; i < contents.length; i++) {
				contents[i] = prefixes[0] + contents[i];
				System.out.println("strContents[" + i + "] " + contents[i]);
			}
			break;
		}
	}

	//格式化组装显示的字符串
	public static final void formatTexts() {
		if(counts[0] <= 0){
			return;
		}
		for (int i = 0; i < texts.length; i++) {
			if (dt) {
				texts[i] = texts[i].replace('S',
						(new StringBuffer()).append("").append(values[i]).toString().charAt(0));
				int n = 0;
				texts[i] = texts[i].replace('N',
						(new StringBuffer()).append("").append(1).toString().charAt(0));
				pairs[i][0] = 1;
				n = values[i];
				texts[i] = texts[i].replace('P',
						(new StringBuffer()).append("").append(n).toString().charAt(0));
				pairs[i][1] = n;
				texts[i] = texts[i] + suffixes[0];
				System.out.println("texts[" + i + "]=" + texts[i]);
			} else {
				texts[i] = texts[i].replace('S',
						(new StringBuffer()).append("").append(values[i]).toString().charAt(0));
				int n = values[i] < counts[0] ? 1
						: values[i] / counts[0];
				texts[i] = texts[i].replace('N',
						(new StringBuffer()).append("").append(n).toString().charAt(0));
				pairs[i][0] = n;
				n = values[i] < counts[0] ? values[i] : counts[0];
				texts[i] = texts[i].replace('P',
						(new StringBuffer()).append("").append(n).toString().charAt(0));
				pairs[i][1] = n;
				texts[i] = texts[i] + suffixes[0];
				System.out.println("texts[" + i + "]=" + texts[i]);
			}
		}
	}

	//载入资源文件
	private static void loadConfig() {
		DataInputStream dis = new DataInputStream(
		filename.getClass().getResourceAsStream(filename));
		try {
			heightText = dis.readUTF();
			DisplayManager.itemHeight = Integer.parseInt(heightText);
			widthText = dis.readUTF();
            DisplayManager.itemWidth = Integer.parseInt(widthText);
			
			dis.readUTF();
			int b0size;
			encodedCodes = new String[b0size = dis.readInt()];
			for (int cnt = 0; cnt < b0size; cnt++)
				encodedCodes[cnt] = dis.readUTF();

			int key0size;
			salts = new String[key0size = dis.readInt()];
			decoded = new String[key0size];
			for (int cnt = 0; cnt < key0size; cnt++) {
				salts[cnt] = dis.readUTF();
				decoded[cnt] = xorDecode(encodedCodes[cnt], salts[cnt]);
			}

			int prefixsize;
			prefixes = new String[prefixsize = dis.readInt()];
			for (int cnt = 0; cnt < prefixsize; cnt++)
				prefixes[cnt] = dis.readUTF();

			int contentsize;
			contents = new String[contentsize = dis.readInt()];
			for (int cnt = 0; cnt < contentsize; cnt++)
				contents[cnt] = dis.readUTF();

			int countsize;
			counts = new int[countsize = dis.readInt()];
			for (int cnt = 0; cnt < countsize; cnt++)
				counts[cnt] = dis.readInt();

			int values0size;
			values = new int[values0size = dis.readInt()];
			pairs = new int[values0size][2];
			for (int cnt = 0; cnt < values0size; cnt++)
				values[cnt] = dis.readInt();
			
			int defaults0size;
			defaults = new int[defaults0size = dis.readInt()];
			for (int cnt = 0; cnt < defaults0size; cnt++)
				defaults[cnt] = dis.readInt();
			
			int b0sizea;
			flags = new boolean[b0sizea = dis.readInt()];
			for (int cnt = 0; cnt < b0sizea; cnt++)
				flags[cnt] = dis.readBoolean();
			
			int k1size;
			tables = new int[k1size = dis.readInt()][][];
			for (int cnt = 0; cnt < k1size; cnt++) {
				int sizeb2 = dis.readInt();
				tables[cnt] = new int[sizeb2][];
				for(int b2cnt = 0;b2cnt<tables[cnt].length;b2cnt++)
				{
					tables[cnt][b2cnt] = new int[dis.readInt()];
					for(int j = 0;j<tables[cnt][b2cnt].length;j++)
					{
						tables[cnt][b2cnt][j] = dis.readInt();
					}
				}
				System.out.println();
			}
			
			int olsize;
			suffixes = new String[olsize = dis.readInt()];
			for (int cnt = 0; cnt < olsize; cnt++)
				suffixes[cnt] = dis.readUTF();

			int plsize;
			labels = new String[plsize = dis.readInt()];
			for (int cnt = 0; cnt < plsize; cnt++)
				labels[cnt] = dis.readUTF();

			int p1size;
			texts = new String[p1size = dis.readInt()];
			for (int cnt = 0; cnt < p1size; cnt++)
				texts[cnt] = dis.readUTF();

			int reply1size;
			replies = new String[reply1size = dis.readInt()];
			for (int cnt = 0; cnt < reply1size; cnt++)
				replies[cnt] = dis.readUTF();

			int urse;
			urls = new String[urse = dis.readInt()];
			for (int cnt = 0; cnt < urse; cnt++) {
				urls[cnt] = dis.readUTF();
				if (urls[cnt].charAt(0) == '#') {
					urls[cnt] = null;
				}
			}

			MainMenu.mainMenuItems[3] = urls[0];
			MainMenu.mainMenuItems[2] = urls[2];
			MainMenu.mainMenuItems[9] = urls[9];
			hint =urls[8];
			mode = dis.readInt();
			dis.readInt();

			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 用salt的每个字节依次异或解码
	private static final String xorDecode(String b0, String b1) {
		byte[] n = b0.getBytes();
		byte[] n1 = b1.getBytes();
		for (int i = 0; i < n.length; i++)
			for (int i1 = 0; i1 < n1.length; i1++) {
				n[i] ^= n1[i1];
			}
		return new String(n);
	}

	//短代码核对
	public static final boolean checkCode(int j) {
		try {
			switch (mode) {
			case 0:
				if (keepFirst(decoded[0], contents[j]).equals(
						xorDecode(encodedCodes[0], salts[0]))) {
					return true;
				}
				return false;
			default:
				if (keepFirst(decoded[0], contents[j]).equals(
						xorDecode(encodedCodes[0], salts[0]))) {
					return true;
				}
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	private static String keepFirst(String decodedkey, String text) {
		return decodedkey;
	}

	public static final void openUrl(int i) {
		try {
			if (!urls[i].startsWith("#")) {
				CMIDlet.instance.platformRequest(urls[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void select(byte b0,boolean flag)
	{
		itemIndex = b0;
		KeyInput.clear();
		KeyInput.keyCode = 0;
		scrollOffset = 0;
		canSend = true;
		infoOn = false;

		setMessage(0,texts[itemIndex],true,true);

		if(!flags[itemIndex])
		{
			return;
		}
		
		loadState();
		if(!flags[itemIndex])
		{
			return;
		}
		
		if(flag)
		{
			Game.setState((byte)21);
			if(itemIndex==0)return;
		}
		else
		{
			sentcount[itemIndex] = 0;
			Game.setState((byte)21);
		}
	}
	
	public static final void setMessage(int nS,String sTip,boolean isConfirm,boolean isCancel)
	{
		state = nS;
		if(sTip!=null)
		{
			message = null;
			message = sTip;
		}
		showConfirm = isConfirm;
		showCancel = isCancel;
	}
	
	public static final void setCommand(int nCommand)
	{
		command = Math.abs(nCommand);
		KeyInput.clear();
	}
	
	public static final void update()
	{
		if(scrollRange>0 && scroll(command))
		{
			return;
		}

		switch(state)
		{
			case 0:
				if (command == confirmKey) {
					setMessage(1, "付费中请稍等...", false, false);
					setCommand(0);
					KeyInput.locked = true;
					return;
				}
				if (command == cancelKey) {
					setCommand(0);
					closeItem();
					return;
				}
				break;
			case 1:
				KeyInput.locked = true;
				if (canSend) {
					canSend = false;
					KeyInput.locked = true;
					(new Thread() {

						public final void run() {
							sentcount[itemIndex]++;
							if (sentcount[itemIndex] >= pairs[itemIndex][0]) {
								paidTotal += pairs[itemIndex][0] * pairs[itemIndex][1];
								if (pairs[itemIndex][0] == 1) {
									sentcount[itemIndex] = 0;
								}
								paids[itemIndex] = true;
								saveState();
								setMessage(2, replies[itemIndex], false, true);
								KeyInput.locked = false;
							} else {
								setMessage(4, "发送成功！", false, true);
								KeyInput.locked = false;
							}
							saveState();
						}

					}).start();
					return;
				}
				break;
			case 2:
				if (command == cancelKey) {
					setCommand(0);
					applyItem();
					return;
				}
				break;
			case 3:
				if (command == confirmKey) {
					canSend = true;
					setMessage(0, texts[itemIndex], true, true);
					setCommand(0);
					return;
				}
				if (command == cancelKey) {
					canSend = true;
					setCommand(0);
					closeItem();
				}
				break;
			case 4:
				if (command == cancelKey) {
					canSend = true;
					setMessage(0, texts[itemIndex], true, true);
					setCommand(0);
					return;
				}
				break;
			default:
				break;
		}
	}
	
	public static final void paint(Graphics g,short w,short h)
	{
		Game.drawBackground(g, 0);
		g.setFont(Fonts.main);

		ImageLoader.fillRect(g, 0, 0, 320, 240, 0xAC000000);
		FrameManager.drawLayout(g,28);
	
		if(message!=null)
		{
			Camera.drawTextArea(g, message, 28, 3, Graphics.TOP | Graphics.HCENTER, 62203, -1, 0);
		}
		
		if(3==state)
		{
			if(showConfirm)
			{
				Camera.drawTextArea(g, buttons[2], 28, 4, Graphics.TOP | Graphics.LEFT, 62203, -1, 0);
			}
			
			if(showCancel)
			{
				Camera.drawTextArea(g, buttons[3], 28, 5, Graphics.TOP | Graphics.LEFT, 62203, -1, 0);
			}
		}
		else
		{
			if(0==state)
			{
				final short [] field = Camera.getRect(28,5);
				if(pairs[itemIndex][0]>0)
				{
					final int k = field[1] + field[3] + 9 - Camera.margin - 7*10;
					FontUtil.drawString(g,new StringBuffer().append("已交付金额:").append((sentcount[itemIndex] * pairs[itemIndex][1])).append("/").
					append(pairs[itemIndex][0] * pairs[itemIndex][1]).
					append("元").toString(),160,k,Graphics.HCENTER | Graphics.TOP,textColor);

					FontUtil.drawString(g,new StringBuffer().append("已发送短信:").append(sentcount[itemIndex]).append("/").
				append(pairs[itemIndex][0]).
				append("条").toString(),160,k + 20 + 2,Graphics.HCENTER | Graphics.TOP,textColor);
				}
			}
			if(showConfirm)
			{
				Camera.drawTextArea(g, buttons[0], 28, 4, Graphics.TOP | Graphics.LEFT, 62203, -1, 0);
			}
			
			if(showCancel)
			{
				Camera.drawTextArea(g, buttons[1], 28, 5, Graphics.TOP | Graphics.LEFT, 62203, -1, 0);
			}
		}
		
		Camera.drawTextArea(g, names[itemIndex], 28, 2, Graphics.TOP | Graphics.LEFT,
		16711680, -1, 0);
	}

    /**滚动提示文字，处理了按键时返回true*/
	private static boolean scroll(int key)
   {
        if (key == 1)
        {
            scrollOffset = scrollOffset + 10 >= 0 ? 0 : scrollOffset + 10;
            return true;
        }

        if (key == cancelKey)
        {
            scrollOffset = -scrollOffset >= scrollRange - 10 ? -scrollRange : scrollOffset - 10;
            return true;
        }

        return false;
    }

	public static final void applyItem()
	{
		switch(itemIndex)
	    {
	        case 1://死亡复活
	        {
				Hero.reviveTime = 300;
				Game.players[0].clearFlag(8192);
				Game.players[0].setFlag(16);
				Game.players[0].setFlag(8);
				Game.players[0].setState((short) 0);
                Item temp = Item.create((short)1,(short)0);
                Game.players[0].add(temp,5,false);
                temp = Item.create((short)1,(short)1);
                Game.players[0].add(temp,10,false);

				Game.players[0].stats[2] = Game.players[0].stats[3];
				Game.players[0].stats[4] = Game.players[0].stats[5];

	            Game.setState((byte)4);
	            break;
	        }
	        case 2:
	        {
	        	Game.players[0].gold += 5000;
	            saveState();
				Game.setState(Game.lastState);
				break;
	        }
	        case 3:
	        {
	        	Game.moneyBonus = true;
	        	saveState();
				Game.setState(Game.lastState);
				break;
	        }
	        case 4:
	        {
	        	Hero.autoRegen=true;
	        	saveState();
				Game.setState(Game.lastState);
				break;
	        }
	        case 5:
	        {
	        	System.out.println("复苏之风");
	        	Hero.autoHeal=true;
	        	saveState();
				Game.setState(Game.lastState);
				break;
	        }
	        case 0: //激活游戏
	        {
	            RecordStore2.save("RMS_YWGD_500_PUB",RecordStore2.data);
	
	            Game.setState((byte)4);
	            Game.switches[16] = 1;
	            stage = 1;
	            saveState();
	            break;
	        }
	    }

		KeyInput.clear();
	}
	public static final void closeItem()
	{
		switch(itemIndex)
		{
			case 0:
                Game.switches[16] = 0;
				stage = 0;
				Game.unlocked = false;
				Game.setState(Game.lastState);
				break;
			case 3:
			case 2:
			case 4:
			case 5:
				Game.setState((byte)17);
				FrameManager.switchFrame(30);
				break;
			case 1:
				Game.players[0].setFlag(8192);
				Game.players[0].clearFlag(16);
				Game.players[0].clearFlag(8);
				Game.setState((byte)5);
				break;
		}

		KeyInput.clear();
	}
}
