/*
 * Sends a WeChat authorization request, then blocks its thread until the stored key inMain reads
 * "1". Because it blocks, it must run off the UI thread.
 */
package cn.com.fenrovex.darwin.jsbridge.runnable;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.sns.wechat.TouchWeChat;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class RunnableWechatListener implements Runnable{
	
	private MainActivity activity;

	public RunnableWechatListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		TouchWeChat touch = new TouchWeChat(activity);
		SendAuth.Req req = touch.sendAuth();
		TouchWeChat.getApi().sendReq(req);
		UserDAO dao = new UserDAO(activity);
		// Poll once a second until the main page flags it is back in front
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (dao.readKey("inMain").equals("1")) {
				break;
			}
		}

	}

}
