/*
 * Shows the activity_wbauth layout and reports the page to the Umeng and Baidu Mobstat analytics
 * services as it resumes and pauses.
 */
package cn.com.fenrovex.darwin;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class WBAuthActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wbauth);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The page label must match the one passed to onPageStart so the service can pair the
		// start and end calls.
		StatService.onPageEnd(this, "新浪微博授权界面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatService.onPageStart(this,"新浪微博授权界面");
	}
	
	
}
