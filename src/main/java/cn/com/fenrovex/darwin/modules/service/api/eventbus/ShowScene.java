/*
 * Event describing a page to show or a navigation action, identified either by a target string or
 * by a numeric show type. Each constructor sets only its own arguments, so an event built from a
 * target keeps showType at SHOW_TYPE_WEB, and the int constructor leaves target null.
 */
package cn.com.fenrovex.darwin.modules.service.api.eventbus;

import android.os.Bundle;

public class ShowScene {


    /**
     * 响应方处理该事件逻辑说明:
     * 1 如果type是SHOW_TYPE_WEB, 由于目标地址是一个网页, 展示WEB页面即可, 此时有效的成员为:
     * 1.1 target
     * 1.2 extra
     * 2 如果type是SHOW_TYPE_HISTORY_BACK, 实际是一个回退操作, 此时有效的成员为:
     * 2.1 target: 含义是回退对象的tag
     */
    public static final String FINISH_PAGE = "finish_page";
    /**
     * The three show types are distinct values that receivers compare against showType.
     */
    public static final int SHOW_TYPE_WEB = 0x01;
    public static final int SHOW_TYPE_HISTORY_BACK = 0x02;
    public static final int SHOW_TYPE_REFRESH = 0x03;
    /**
     * 目标, 也可以是结束当前页面: FINISH_PAGE
     */
    public String target;
    /**
     * 页面类型
     */
    public int showType = SHOW_TYPE_WEB;
    /**
     * Stays false unless the two- or three-argument constructor sets it.
     */
    public boolean forceFresh;
    /**
     * 附加参数
     */
    public Bundle extra;

    public ShowScene(int showType) {
        this.showType = showType;
    }

    public ShowScene(String target) {
        this.target = target;
    }


    public ShowScene(String target, boolean forceFresh) {
        this.target = target;
        this.forceFresh = forceFresh;
    }

    public ShowScene(String target, boolean forceFresh, Bundle bundle) {
        this.target = target;
        this.forceFresh = forceFresh;
        this.extra = bundle;
    }


    public String getTarget() {
        return target;
    }
}
