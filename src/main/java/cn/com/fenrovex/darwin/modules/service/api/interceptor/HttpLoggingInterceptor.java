package cn.com.fenrovex.darwin.modules.service.api.interceptor;

import android.util.Log;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.BufferedSource;

/**
 * Logs each request and response. At BODY: the request line, headers and body, then the status,
 * headers and body of the response.
 */
public class HttpLoggingInterceptor implements Interceptor {
    private static final String TAG = "OkHttp";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public enum Level {
        NONE,
        BODY
    }

    private volatile Level level = Level.NONE;

    public HttpLoggingInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        Log.d(TAG, "--> " + request.method() + " " + request.urlString());
        Log.d(TAG, request.headers().toString());
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            Log.d(TAG, buffer.readString(UTF8));
        }
        Log.d(TAG, "--> END " + request.method());

        long startNs = System.nanoTime();
        Response response = chain.proceed(request);
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        Log.d(TAG, "<-- " + response.code() + " " + response.message() + " " + request.urlString() + " (" + tookMs + "ms)");
        Log.d(TAG, response.headers().toString());
        BufferedSource source = response.body().source();
        source.request(Long.MAX_VALUE);
        Log.d(TAG, source.buffer().clone().readString(UTF8));
        Log.d(TAG, "<-- END HTTP");
        return response;
    }
}
