/*
 * Records which guide pages have already been shown. It keeps one JSON object under a single
 * UserDAO key, and the object's member names are guide types. hasShow reads that object and checks
 * whether the type is present. setShowed reads the same object, adds the type and writes the whole
 * object back.
 */
package cn.com.fenrovex.darwin.helper;

import android.text.TextUtils;

import cn.com.fenrovex.darwin.database.UserDAO;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideHelper {
    //是否显示过相应的指导页面的字符串key
    private final static String KEY_GUIDE = "GuideHelper.KEY_GUIDE";
    private UserDAO dao = null;

    public GuideHelper(UserDAO dao) {
        this.dao = dao;
    }

    /**
     * Returns true for a null or empty type, and also when the stored text fails to parse, so a
     * bad record hides guides rather than repeating them. It returns false only when nothing is
     * stored or the type is absent. Example: with {"a":"1"} stored, type "b" gives false.
     */
    public boolean hasShow(String type) {
        boolean result = true;

        if (!TextUtils.isEmpty(type)) {
            String guideList = dao.readKey(KEY_GUIDE);
            if (TextUtils.isEmpty(guideList)) {
                result = false;
            } else {
                try {
                    JSONObject guideListObj = new JSONObject(guideList);
                    result = guideListObj.has(type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public void setShowed(String type) {
        try {
            String guideList = dao.readKey(KEY_GUIDE);
            JSONObject guideListObj;
            if (TextUtils.isEmpty(guideList)) {
                guideListObj = new JSONObject();
            } else {
                guideListObj = new JSONObject(guideList);
            }

            // Only the key's presence is checked by hasShow, and the "1" value is never read. If
            // the stored text fails to parse, the save is skipped and the old text stays.
            guideListObj.put(type, "1");

            dao.saveKey(KEY_GUIDE, guideListObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
