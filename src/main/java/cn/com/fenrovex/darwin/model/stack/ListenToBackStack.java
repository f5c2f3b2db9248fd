/*
 * A process-wide LIFO of strings reached through getInstance: put appends, pop removes and returns
 * the newest entry, and both log.
 */
package cn.com.fenrovex.darwin.model.stack;

import android.util.Log;

import java.util.LinkedList;

public class ListenToBackStack {
	
	private static final ListenToBackStack instance = new ListenToBackStack();
	
	private LinkedList<String> backQuene;
	
	public ListenToBackStack(){
		this.backQuene = new LinkedList<String>();
	}
	
	public static ListenToBackStack getInstance(){
		return instance;
	}
	
	public void put(String listenBack){
		backQuene.add(listenBack);
		Log.e("system", "ListenToBackStack-put:"+listenBack);
	}
	
	public String pop(){
		// On an empty stack pollLast returns null rather than throwing, so callers get null back.
		String back = backQuene.pollLast();
		Log.e("system", "ListenToBackStack-pop:"+back);
		return back;
	}
	
}
