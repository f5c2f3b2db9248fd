package cn.com.fenrovex.darwin.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.response.UnReadCountBean;
import cn.com.fenrovex.darwin.modules.service.api.response.UnReadCountResp;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Asks the server for the signed-in user's unread message count once a minute and posts it on the
 * main thread as an UnReadCountBean (the timeline's bell badge).
 */
public class UnReadMsgService extends Service {
    private static final String TAG = UnReadMsgService.class.getSimpleName();
    private static final String CHANNEL_ID = "unread_channel";
    private static final int NOTIFICATION_ID = 1;
    private Subscription subscription;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService on O and later, so it must go to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_MIN));
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }
        if (subscription == null) {
            subscription = Observable.interval(0, 60, TimeUnit.SECONDS)
                    .flatMap(new Func1<Long, Observable<UnReadCountResp>>() {
                        @Override
                        public Observable<UnReadCountResp> call(Long tick) {
                            Map<String, String> params = unReadParams();
                            if (params == null) {
                                return Observable.empty();
                            }
                            // A failed request is skipped; the next tick asks again.
                            return ApiManager.getApiService().unReadMsgCount(params)
                                    .subscribeOn(Schedulers.io())
                                    .onErrorResumeNext(Observable.<UnReadCountResp>empty());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UnReadCountResp>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "unread count", e);
                        }

                        @Override
                        public void onNext(UnReadCountResp resp) {
                            if (resp.success() && resp.results != null) {
                                EventBus.getDefault().post(new UnReadCountBean(resp.results.unreadCount));
                            }
                        }
                    });
        }
        return START_STICKY;
    }

    /**
     * The signed-in user's request fields, or null while nobody is signed in.
     */
    private Map<String, String> unReadParams() {
        UserDAO dao = new UserDAO(this);
        String user = dao.readKey("user");
        if (TextUtils.isEmpty(user)) {
            return null;
        }
        try {
            JSONObject userInfo = new JSONObject(user);
            String userId = userInfo.optString("userId");
            Map<String, String> params = new HashMap<>();
            params.put("authCd", TouchTeamLab.getAuthCd("DARWIN_API_0037", userId));
            params.put("token", userInfo.optString("accessToken"));
            params.put("userId", userId);
            String ticket = dao.readKey("ticket");
            if (!TextUtils.isEmpty(ticket)) {
                params.put("ticket", ticket);
                params.put("sessionId", dao.readKey("sessionId"));
            }
            return params;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
