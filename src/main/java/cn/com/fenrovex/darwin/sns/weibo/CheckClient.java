/*
 * Runnable that keeps a MainActivity reference; its run method performs no work.
 */
package cn.com.fenrovex.darwin.sns.weibo;

import cn.com.fenrovex.darwin.MainActivity;

public class CheckClient implements Runnable {
    private MainActivity activity;
    public CheckClient(MainActivity activity) {
        this.activity= activity;
    }

    @Override
    public void run() {
    }
}
