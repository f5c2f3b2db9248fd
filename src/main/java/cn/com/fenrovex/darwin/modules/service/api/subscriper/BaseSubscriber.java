package cn.com.fenrovex.darwin.modules.service.api.subscriper;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.LogoutEvent;
import cn.com.fenrovex.darwin.modules.service.api.response.BaseResp;
import cn.com.fenrovex.darwin.utils.UiUtils;

import rx.Subscriber;

/**
 * Hands only status 200 to onSuccess. A lost token (401) posts a logout, any other status shows
 * the server's errorMsg, as the callers' own subscribers do.
 */
public abstract class BaseSubscriber<T> extends Subscriber<BaseResp<T>> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(MyApplication.TAG, "request failed", e);
    }

    @Override
    public void onNext(BaseResp<T> resp) {
        if (resp.loseToken()) {
            EventBus.getDefault().post(new LogoutEvent());
        } else if (!resp.success()) {
            UiUtils.toast(MyApplication.context, resp.errorMsg);
        } else {
            onSuccess(resp);
        }
    }

    public abstract void onSuccess(BaseResp<T> resp);
}
