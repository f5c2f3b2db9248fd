/*
 * Broadcast receiver that, for every intent it receives, builds a UserDAO on the given context and
 * prints the intent's action to standard output.
 */
package cn.com.fenrovex.darwin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.fenrovex.darwin.database.UserDAO;

public class AppInstallReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        UserDAO userDAO = new UserDAO(context);

        String action = intent.getAction();
        System.out.println("intent action "+action);
    }
}
