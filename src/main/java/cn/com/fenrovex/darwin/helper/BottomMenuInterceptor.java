/*
 * Vetoes the bottom menu for certain menu items unless stored flags allow them. Each of four items
 * maps to a UserDAO key whose value must be exactly "ok", and other items pass without a check. On
 * a veto it hides the menu on the UI thread and returns true so that the caller skips showing it.
 */
package cn.com.fenrovex.darwin.helper;

import android.content.Context;

import cn.com.fenrovex.darwin.activity.IWJSActivity;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.ui.menu.BottomMenu;

/**
 * @Description:底部菜单拦截器
 */
public class BottomMenuInterceptor implements BottomMenuVisibilityHelper.MenuInterceptor {
    private UserDAO userDAO;

    public BottomMenuInterceptor(Context context){
        userDAO = new UserDAO(context);
    }

    @Override
    public boolean interceptor(final IWJSActivity wjsActivity,BottomMenu.MenuItem item) {
        boolean hasInterceptor=false;
        boolean showMenu=true;
        // TIMELINE, NONE and any other item not listed keep showMenu true and are never
        // intercepted.
        switch (item){
            //时间轴和挑战菜单底部公开，其它内容页对应的原生菜单检查是否发布公开。
            case USER_PROFILE:showMenu=allowShowMenu("mainpage-list");break;
            case FRIENDS:showMenu=allowShowMenu("friend-list");break;
            case GALLERY:showMenu=allowShowMenu("gallery-list");break;
            case TEACHER_LIST:
                showMenu=allowShowMenu("teachers-list");break;
        }
        if(!showMenu){
            hasInterceptor=true;
            // The hide call is posted to the activity's UI thread, so this method can be called
            // from any thread.
            wjsActivity.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wjsActivity.showBottomMenu(false);
                }
            });
        }
        return hasInterceptor;
    }

    private boolean allowShowMenu(String key){
        // A missing value (null) or anything other than "ok" hides the menu.
        return "ok".equals(userDAO.readKey(key));
    }
}
