/*
 * Reads and writes string settings in one SharedPreferences file named by R.string.database_name,
 * through a single Editor made in the constructor. Writes use apply, so they show in memory at
 * once and reach disk in the background. clear() removes the keys listed in the JSON array under
 * "sync_keys", that list itself, the user entry and both session keys, then writes a new random
 * session id and showAdvert = "1".
 */
package cn.com.fenrovex.darwin.database;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.constant.DaoKeys;
import cn.com.fenrovex.darwin.utils.AppUtils;

import org.json.JSONArray;

/**
 * description: 用户设置DAO
 */

public class UserDAO {

    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private String databaseName;

    public UserDAO(Context context) {
        this(context, Context.MODE_PRIVATE);
    }

    /**
     * @param context
     * @param readMode 文件的操作模式
     * @see android.content.Context#MODE_PRIVATE
     * @see android.content.Context#MODE_WORLD_READABLE
     * @see android.content.Context#MODE_WORLD_WRITEABLE
     * @see android.content.Context#MODE_APPEND
     */
    public UserDAO(Context context, int readMode) {
        databaseName = context.getResources().getString(R.string.database_name);
        sharedPreferences = context.getSharedPreferences(databaseName, readMode);
        editor = sharedPreferences.edit();
        this.context = context;
    }

    /**
     * Always returns true, since apply reports no result.
     */
    public boolean saveKey(final String dataName, final String value) {
        editor.putString(dataName, value);
        editor.apply();
        return true;
    }

    public String readKey(final String dataName) {
        return sharedPreferences.getString(dataName, null);
    }


    /**
     * @param databaseItem 清除某一项数据
     */
    public void clear(final String databaseItem) {
        // Putting null removes the key from SharedPreferences, so readKey then returns null.
        editor.putString(databaseItem, null);
        editor.apply();
    }

    /**
     * 清空所有数据
     * 除Cookie和是否显示首页广告，其余清空
     */
    public void clear() {

        // If "sync_keys" is missing or is not a JSON array, the exception is printed and the steps
        // below still run.
        try {
            JSONArray jsonArray = new JSONArray(readKey("sync_keys"));
            for (int i = 0; i < jsonArray.length(); i++) {
                clear(jsonArray.getString(i));
            }
            clear("sync_keys");

        } catch (Exception e) {
            e.printStackTrace();
        }

        clear(context.getString(R.string.user));

        // add session id
        clear(DaoKeys.SessionId.SESSION_ID);
        clear(DaoKeys.SessionId.TICKET);

        saveKey(DaoKeys.SessionId.SESSION_ID, AppUtils.getRandomString(32));

        //首页广告
        saveKey("showAdvert", "1");
    }

}
