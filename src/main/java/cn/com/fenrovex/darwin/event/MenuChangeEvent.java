/*
 * Event naming the menu item now selected and where the change came from, as FROM_BOTTOM_MENU (1),
 * FROM_RIGHT_MENU (2) or FROM_NONE (3). Both fields can be changed after creation through the
 * setters, and nothing here checks that from is one of those three values.
 */
package cn.com.fenrovex.darwin.event;

import cn.com.fenrovex.darwin.ui.menu.BottomMenu;

/**
 *  底部/右侧菜单切换事件
 */

public class MenuChangeEvent {
    //来自于正常的点击左边底部菜单   选中发现等页面
    public static final int FROM_BOTTOM_MENU = 1;
    //来自于右侧菜单列表中的点击事件 选中我的页面
    public static final int FROM_RIGHT_MENU = 2;
    //点击照片画廊跳转场景
    public static final int FROM_NONE = 3;
    private int from;
    private BottomMenu.MenuItem selectedMenu;

    public MenuChangeEvent(final int from, final BottomMenu.MenuItem selectedMenu) {
        this.from = from;
        this.selectedMenu = selectedMenu;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(final int from) {
        this.from = from;
    }

    public BottomMenu.MenuItem getSelectedMenu() {
        return selectedMenu;
    }

    public void setSelectedMenu(final BottomMenu.MenuItem selectedMenu) {
        this.selectedMenu = selectedMenu;
    }

}
