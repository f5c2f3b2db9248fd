/*
 * Builds a five-item bottom navigation bar that keeps one item highlighted and turns taps into
 * navigation over the default EventBus. Construction inflates the layout, binds the views and
 * highlights the first item. A tap either posts a ShowScene or opens the top activity's menu. It
 * then moves the highlight and posts a MenuChangeEvent marked as coming from this menu. While the
 * view is attached, MenuChangeEvents from other sources move the highlight through
 * onMenuChangeEvent.
 */
package cn.com.fenrovex.darwin.ui.menu;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectViews;
import butterknife.OnClick;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.activity.IWJSActivity;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.event.MenuChangeEvent;
import cn.com.fenrovex.darwin.helper.SidebarControllerHelper;
import cn.com.fenrovex.darwin.model.ISidebar;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeFragment;
import cn.com.fenrovex.darwin.ui.timeline.TimelineFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottomMenu extends FrameLayout {

    /**
     * Position i in this list corresponds to MenuItem index i. The binding replaces the empty
     * initial list.
     */
    @InjectViews({R.id.menu_home,R.id.menu_chat_group,R.id.menu_challenge,R.id.menu_user_profile,R.id.menu_menu})
    List<ViewGroup> menus=new ArrayList<>();
    /**
     * The index is the item's position in menus. Entries with -1 have no bottom button, so
     * selecting one of them calls setMenuSelected(-1), which clears every highlight.
     */
    public enum MenuItem{
        TIMELINE(0),
        CHAT_GROUP(1),
        CHALLENGE(2),
        USER_PROFILE(3),
        MENU(4),
        FRIENDS(-1),
        GALLERY(-1),
        TEACHER_LIST(-1),
        NONE(-1);
        private int index;

        MenuItem(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Enum constants are shared singletons, so changing the index here changes it for every
         * user of that constant.
         */
        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * Supplies the stored URL prefix that the chat group and user profile items put in front of
     * their page paths.
     */
    UserDAO userDAO;


    public BottomMenu(@NonNull Context context) {
        super(context);
        init();
    }

    public BottomMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomMenu(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this, so the layout is inflated and bound however the view is
     * created.
     */
    private void init(){
        View view= LayoutInflater.from(getContext()).inflate(R.layout.menu_bottom,this);
        ButterKnife.inject(view,this);
        // The highlight lives on each item's first child, not on the ViewGroup itself.
        menus.get(0).getChildAt(0).setSelected(true);
        userDAO=new UserDAO(getContext());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuChangeEvent(MenuChangeEvent menuChangeEvent){
        // FROM_BOTTOM_MENU marks events posted by this bottom menu itself
        if(menuChangeEvent.getFrom()!=MenuChangeEvent.FROM_BOTTOM_MENU){
            // For example, an event carrying CHALLENGE has index 2, so only the third item's child
            // is selected.
            setMenuSelected(menuChangeEvent.getSelectedMenu().getIndex());
        }
    }

    /**
     * Sets every item, so all other highlights are cleared. Any position outside 0 to 4 clears
     * them all.
     */
    private void setMenuSelected(int position){
        for (int i = 0; i < menus.size(); i++) {
            menus.get(i).getChildAt(0).setSelected(i==position);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Events reach this view only while it is in a window; unregistering on detach stops the
        // bus from holding a reference to the detached view.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.menu_home,R.id.menu_chat_group,R.id.menu_challenge,R.id.menu_user_profile,R.id.menu_menu})
    public void onMenuClicked(View view){
        // The activity may be null; it is needed only to open the menu and to call onMenuSelected.
        IWJSActivity activity= SidebarControllerHelper.getInstance().getTopActivity();
        // FROM_BOTTOM_MENU makes this menu's own handler skip the echo, because the highlight is
        // already set below before posting.
        MenuChangeEvent menuChangeEvent=new MenuChangeEvent(MenuChangeEvent.FROM_BOTTOM_MENU,null);
        switch (view.getId()){
            case R.id.menu_home:{
                EventBus.getDefault().post(new ShowScene(TimelineFragment.getRouterName(),true));
                menuChangeEvent.setSelectedMenu(MenuItem.TIMELINE);
            }break;
            case R.id.menu_chat_group:{
                // The web page address is the stored prefix, then entry 6 of ISidebar.url, then a
                // from=timeline query.
                String url=ISidebar.url[6];
                EventBus.getDefault().post(new ShowScene(userDAO.readKey(getContext().getString(R.string.url_head))+url+"?from=timeline"));
                menuChangeEvent.setSelectedMenu(MenuItem.CHAT_GROUP);

            }break;
            case R.id.menu_challenge:{
                EventBus.getDefault().post(new ShowScene(ChallengeFragment.getRouterName(),true));
                menuChangeEvent.setSelectedMenu(MenuItem.CHALLENGE);
            }
            break;
            case R.id.menu_user_profile:{
                String url=ISidebar.url[2];
                EventBus.getDefault().post(new ShowScene(userDAO.readKey(getContext().getString(R.string.url_head))+url+"?from=timeline"));
                menuChangeEvent.setSelectedMenu(MenuItem.USER_PROFILE);
            }
            break;
            // This case sets no selected menu, so the highlight stays where it was and no
            // MenuChangeEvent is posted.
            case R.id.menu_menu:{
                if(activity!=null){
                    activity.showMenu();
                }
            }
            break;
        }
        // The selected menu is null only for the menu item.
        if(menuChangeEvent.getSelectedMenu()!=null){
            setMenuSelected(menuChangeEvent.getSelectedMenu().getIndex());
            EventBus.getDefault().post(menuChangeEvent);
        }
        // onMenuSelected is called for the four navigation items but not for the item that opens
        // the menu.
        if(view.getId()!=R.id.menu_menu&&activity!=null){
            activity.onMenuSelected();
        }

    }
}
