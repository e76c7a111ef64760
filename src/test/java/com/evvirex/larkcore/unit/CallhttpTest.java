/*
 * Exercises Callhttp, which performs a request away from the test thread and hands the parsed bean
 * back through a Handler. The Handler runs on a HandlerThread and copies each message into a
 * blocking queue, so next can wait up to five seconds for the reply. The copy is needed because a
 * Looper recycles a Message once handleMessage returns. The tests cover a POST with name-value
 * pairs, a GET with an extra int argument, a plain GET, and a port where nothing listens.
 */
package com.evvirex.larkcore.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.evvirex.larkcore.request.Bean.LoginBean;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallhttpTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own server and its own
     * message queue.
     */
    private final MockWebServer server = new MockWebServer();
    private final LinkedBlockingQueue<Message> messages = new LinkedBlockingQueue<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private HandlerThread thread;
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        server.start();
        thread = new HandlerThread("callhttp");
        thread.start();
        // The Handler is bound to the HandlerThread's own looper, so the test thread only has to
        // wait on the queue rather than run a looper.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
    }

    @After
    public void tearDown() throws Exception {
        // Quitting the looper ends the HandlerThread so it does not outlive the test.
        thread.quit();
        server.shutdown();
    }

    /**
     * Returns null after five seconds with no message, which makes the assertions that follow
     * fail.
     */
    private Message next() throws InterruptedException {
        return messages.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void postSendsThePairsAsJsonAndDeliversTheBean() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"loginId\":\"ann\",\"token\":\"tk-1\"}"));
        // The trailing arguments are read as name-value pairs, loginId=ann and password=pw. The
        // assertions below expect them as keys of a JSON object in the POST body.
        new Callhttp(7, context, LoginBean.class, handler, server.url("/login").toString(),
                "loginId", "ann", "password", "pw");
        Message msg = next();
        assertEquals(7, msg.what);
        assertEquals("tk-1", ((LoginBean) msg.obj).getToken());

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("ann", body.getString("loginId"));
        assertEquals("pw", body.getString("password"));
    }

    @Test
    public void bothGetFormsDeliverTheBean() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"token\":\"tk-2\"}"));
        server.enqueue(new MockResponse().setBody("{\"token\":\"tk-3\"}"));
        // The extra 42 comes back as arg1 of the message, next to what=8.
        new Callhttp(8, 42, context, LoginBean.class, handler, server.url("/a").toString());
        Message withArg = next();
        assertEquals(8, withArg.what);
        assertEquals(42, withArg.arg1);
        assertEquals("tk-2", ((LoginBean) withArg.obj).getToken());

        // MockWebServer serves replies in queue order, so this second call receives tk-3.
        new Callhttp(9, context, LoginBean.class, handler, server.url("/b").toString());
        Message plain = next();
        assertEquals(9, plain.what);
        assertEquals("tk-3", ((LoginBean) plain.obj).getToken());
        // takeRequest returns the first recorded request, the one sent by the call with an
        // argument, so that form is also a GET.
        assertEquals("GET", server.takeRequest().getMethod());
    }

    @Test
    public void unreachableServerShowsAToastAndTheThreadEnds() throws Exception {
        int closedPort;
        // Port 0 makes the system pick a free port. Closing the socket leaves a port where nothing
        // listens, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        new Callhttp(9, context, LoginBean.class, handler, "http://localhost:" + closedPort + "/b");
        // Polls for up to 250 rounds of 20 ms, about five seconds. Each round idles the main
        // looper so that work posted to it can run before the toast text is checked.
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("服务器不可用", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        // No live thread may still have a Callhttp frame on its stack, which shows the request
        // thread ended after the failure.
        assertTrue(Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.toString(stack).contains("(Callhttp.java:")));
        // A failed request delivers no message to the handler.
        assertNull(messages.poll());
    }
}
