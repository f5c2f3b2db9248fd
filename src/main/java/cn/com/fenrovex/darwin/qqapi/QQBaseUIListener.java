/*
 * Creates the QQ login and share listeners for an activity and publishes them in static fields;
 * each new instance replaces both.
 */
package cn.com.fenrovex.darwin.qqapi;

import cn.com.fenrovex.darwin.MainActivity;

public class QQBaseUIListener {

    public static QQLoginListener loginListener;
    public static QQShareListener shareListener;

    public QQBaseUIListener(MainActivity activity) {
        loginListener = new QQLoginListener(activity);
        shareListener = new QQShareListener(activity);
    }
}
