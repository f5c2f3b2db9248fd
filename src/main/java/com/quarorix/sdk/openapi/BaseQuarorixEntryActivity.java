/*
 * Turns the intent the other app sends back into a Response and passes it to one of two subclass
 * callbacks: onResp when extra_result_name is true, onRespError otherwise.
 */
package com.quarorix.sdk.openapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the result the QUARORIX app sends back. Both onCreate and onNewIntent parse it, so a
 * reused instance still reports each result.
 */
public abstract class BaseQuarorixEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parserIntent(intent);
    }

    private void parserIntent(Intent intent) {
        // A null intent reaches neither callback.
        if (intent != null) {
            // A missing extra_result_name counts as failure, so such an intent goes to onRespError
            // with errorCode -1 unless extra_error_code is present.
            boolean result = intent.getBooleanExtra("extra_result_name", false);
            Response response = new Response();
            if (result) {
                String code = intent.getStringExtra("extra_result_content_name");
                response.setCode(code);
                onResp(response);
            } else {
                String code = intent.getStringExtra("extra_result_content_name");
                int errorCode = intent.getIntExtra("extra_error_code", -1);
                // extra_result_content_name carries the code on success and the error description
                // on failure.
                response.setErrorDescription(code);
                response.setErrorCode(errorCode);
                onRespError(response);
            }
        }
    }

    protected abstract void onResp(BaseResponse response);

    protected abstract void onRespError(BaseResponse response);
}
