/*
 * Base class for the request tests. Before each test it sets the default locale to US, starts a
 * fresh MockWebServer and points Base at its host and port. After each test it shuts the server
 * down and resets the app key and app type on the shared CloudlarkManager. Subclasses queue
 * replies with reply before firing a request, then read that request back with take, path or
 * await.
 */
package com.evvirex.larkcore.request;

import com.evvirex.larkcore.CloudlarkManager;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The web server played by a MockWebServer on this machine, which Base points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WebServerTest {
    protected MockWebServer server;

    @Before
    public void startServer() throws Exception {
        // The locale is set first because request URLs carry a language parameter taken from it,
        // and an earlier test may have changed it.
        Locale.setDefault(Locale.US);
        server = new MockWebServer();
        server.start();
        Base.setServerAddr(server.getHostName() + ":" + server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        // CloudlarkManager.get returns one shared instance, so values a test sets would otherwise
        // carry over into the next test.
        CloudlarkManager.get().setAppKey("");
        CloudlarkManager.get().setAppType(CloudlarkManager.APP_TYPE_VR);
    }

    /** Serves one reply in the web server's Result shape; result is JSON text, or null for none. */
    protected void reply(int code, String message, String result) throws Exception {
        JSONObject body = new JSONObject().put("code", code).put("message", message);
        if (result != null) {
            // Text starting with { or [ is parsed so the result nests as a JSON object or array.
            // Anything else, such as "task", goes in as a plain string.
            body.put("result", result.startsWith("{") ? new JSONObject(result)
                    : result.startsWith("[") ? new JSONArray(result) : result);
        }
        server.enqueue(new MockResponse().setBody(body.toString()));
    }

    protected RecordedRequest take() throws Exception {
        // Returns null if no request arrives within five seconds, so a test that reads the result
        // then fails with a NullPointerException.
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    protected static String path(RecordedRequest request) {
        return request.getRequestUrl().encodedPath();
    }

    protected static <T> T await(CompletableFuture<T> future) throws Exception {
        return future.get(5, TimeUnit.SECONDS);
    }
}
