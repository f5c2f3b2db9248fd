package cn.com.fenrovex.darwin.withoutnetwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.fenrovex.darwin.ErrorPage;

/**
 * Registered in code for the "withoutnetwork" broadcast that a screen sends when it finds no
 * network; it opens the error page.
 */
public class WithoutNetWorkReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startActivity(new Intent(context, ErrorPage.class));
    }
}
