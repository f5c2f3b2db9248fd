package cn.com.fenrovex.darwin.modules.service.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import cn.com.fenrovex.darwin.modules.service.api.eventbus.LogoutEvent;
import cn.com.fenrovex.darwin.modules.service.api.request.BannerReq;
import cn.com.fenrovex.darwin.modules.service.api.request.NewsListReq;
import cn.com.fenrovex.darwin.modules.service.api.request.TimelineReq;
import cn.com.fenrovex.darwin.modules.service.api.response.BaseResp;
import cn.com.fenrovex.darwin.modules.service.api.response.result.BannerResult;
import cn.com.fenrovex.darwin.modules.service.api.subscriper.BaseSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Calls made through ApiManager against a loopback HTTP server: the form fields a request sends,
 * and how BaseSubscriber routes the status of the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCallsTest {
    private HttpServer server;
    private String answer;
    private String path;
    private Map<String, String> form;
    private final List<Object> events = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                path = exchange.getRequestURI().getPath();
                form = parseForm(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
                byte[] body = answer.getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        ApiManager.init("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/");
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() {
        EventBus.getDefault().unregister(this);
        server.stop(0);
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        events.add(event);
    }

    @Test
    public void timelineAndNewsListSendTheirFieldsAsTextAndLeaveOutUnsetOnes() {
        answer = "{\"status\":200,\"results\":{\"timeline\":[],\"banners\":[]}}";
        TimelineReq timeline = new TimelineReq();
        timeline.userId = "7";
        timeline.token = "tok";
        timeline.authCd = "auth";
        timeline.count = 15;
        timeline.start = 31;
        timeline.currentRefreshCount = "2";
        ApiManager.getApiService().timeline(timeline.toMap()).toBlocking().first();

        assertEquals("/darwin_member_timeline.do", path);
        assertEquals("15", form.get("count"));
        assertEquals("31", form.get("start"));
        assertEquals("2", form.get("currentRefreshCount"));
        assertEquals("tok", form.get("token"));
        assertEquals("auth", form.get("authCd"));
        assertFalse(form.containsKey("macAddress"));
        assertFalse(form.containsKey("ticket"));

        answer = "{\"status\":200,\"results\":{\"message\":[],\"unreadCount\":0}}";
        NewsListReq news = new NewsListReq();
        news.userId = "7";
        news.count = 10;
        news.ticket = "tk";
        news.sessionId = "sid";
        ApiManager.getApiService().newsList(news.toMap()).toBlocking().first();

        assertEquals("/darwin_message_list.do", path);
        assertEquals("10", form.get("count"));
        assertFalse("the first page has no start", form.containsKey("start"));
        assertEquals("tk", form.get("ticket"));
        assertEquals("sid", form.get("sessionId"));
    }

    @Test
    public void aRequestWritesNoTokenTicketOrSessionIdToTheLog() {
        answer = "{\"status\":200,\"results\":{}}";
        ApiManager.memberStatus("secret-token", "7", "auth", null, "secret-ticket", "secret-session").toBlocking().first();

        assertEquals("secret-token", form.get("token"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("secret-"));
        }
    }

    @Test
    public void baseSubscriberHandsOnlyStatus200ToOnSuccess() {
        RecordingSubscriber ok = callBanner("{\"status\":200,\"results\":{\"banner\":[{\"bannerId\":\"b1\"}]}}");
        assertEquals("b1", ok.result.results.getBanner().get(0).getBannerId());
        assertTrue(events.isEmpty());

        RecordingSubscriber failed = callBanner("{\"status\":500,\"errorMsg\":\"服务器维护中\"}");
        assertNull(failed.result);
        assertEquals("服务器维护中", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());
        assertTrue(failed.completed);
    }

    private RecordingSubscriber callBanner(String json) {
        answer = json;
        RecordingSubscriber subscriber = new RecordingSubscriber();
        ApiManager.getApiService().banner(new BannerReq().toMap()).subscribe(subscriber);
        return subscriber;
    }

    private static class RecordingSubscriber extends BaseSubscriber<BannerResult> {
        BaseResp<BannerResult> result;
        boolean completed;

        @Override
        public void onSuccess(BaseResp<BannerResult> resp) {
            result = resp;
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            completed = true;
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return fields;
    }
}
