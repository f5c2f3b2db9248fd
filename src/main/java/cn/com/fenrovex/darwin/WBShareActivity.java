/*
 * Inherits all behaviour from the Umeng WBShareCallBackActivity and adds nothing of its own.
 */
package cn.com.fenrovex.darwin;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
