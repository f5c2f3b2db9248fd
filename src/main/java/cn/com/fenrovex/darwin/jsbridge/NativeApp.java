/*
 * A Crosswalk extension that wraps each asynchronous JavaScript message in a Message bound to the
 * main activity. When commitMessage returns true, it posts the message's callback string back to
 * the same instance. Call initActivity before any messages arrive.
 */
package cn.com.fenrovex.darwin.jsbridge;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.model.Message;

import org.xwalk.core.XWalkExtension;

public class NativeApp extends XWalkExtension {

	/**
	 * Holds only the latest request and is replaced on every message.
	 */
	public Message request;
	private MainActivity activity;

	public NativeApp(String name, String jsApiContent) {
		super(name, jsApiContent);
	}

	@Override
	public String onSyncMessage(int instanceId, String message) {
		// Synchronous calls are not handled; this always returns null.
		return null;
	}

	@Override
	public void onMessage(int id, String requestJSON) {
		send(id, requestJSON);
	}

	private void send(int id, String requestJSON) {
		System.out.println("!!! request JSON " + requestJSON + "  " + id);
		request = new Message(activity, requestJSON, this, id);
		boolean reply = request.commitMessage();
		if (reply) {
			System.out.println("!!! nativeApp.send id"+id+" callback"+request.callback());
			postMessage(id, request.callback());
		}
	}

	public void initActivity(MainActivity activity) {
		this.activity = activity;
	}

}
