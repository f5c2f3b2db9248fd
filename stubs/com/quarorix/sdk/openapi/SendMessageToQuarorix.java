// Stand-in for the missing share request of the Quarorix SDK (com.quarorix.sdk.openapi.SendMessageToQuarorix).
package com.quarorix.sdk.openapi;

import android.content.Intent;

public class SendMessageToQuarorix {

    public static class Req {
        public QuarorixMediaMessage message;
        public String transaction;

        public void toIntent(Intent intent) {
            intent.putExtra("extra_sdk_transaction", transaction);
            intent.putExtra("extra_sdk_title", message.title);
            intent.putExtra("extra_sdk_description", message.description);
            intent.putExtra("extra_sdk_tags", message.tags);
        }
    }
}
