/*
 * Checks, against the mock server that WebServerTest starts, how ServerUrl turns an address text
 * into a base URL with a language query, when requests are sent at all, and which query parameters
 * they carry. sendGetTask queues one reply, fires a GetTask and returns the request the server
 * recorded, so each call needs its own queued reply. The language test relies on the superclass
 * setting the default locale to US before each test.
 */
package com.evvirex.larkcore.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvirex.larkcore.CloudlarkManager;
import com.evvirex.larkcore.Util;

import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class ServerUrlTest extends WebServerTest {

    /**
     * The reply is queued before sending because take waits at most five seconds for a request.
     * The callbacks ignore the outcome because only the recorded request is inspected.
     */
    private RecordedRequest sendGetTask() throws Exception {
        reply(Result.RESPONSE_OK, "", "task");
        new GetTask(new GetTask.Callback() {
            @Override public void onSuccess(String taskInfo) { }
            @Override public void onFail(String message) { }
        }).dorequest("t1");
        return take();
    }

    @Test
    public void addressForms() {
        ServerUrl url = new ServerUrl();
        // An address without a scheme gets http and keeps its port. The base URL also gains a
        // language parameter from the default locale, en-US here.
        url.updateServerAddr("example.test:8181");
        assertEquals("http://example.test:8181/?language=en-US", url.getBuilder().build().toString());
        assertFalse(url.useSecurityProtocol());

        // A https prefix turns the security flag on, and any path after the host is dropped from
        // the base URL.
        url.updateServerAddr("https://example.test:8443/ignored/path");
        assertTrue(url.useSecurityProtocol());
        assertEquals("https://example.test:8443/?language=en-US", url.getBuilder().build().toString());

        // With the flag passed explicitly and no port given, the URL takes the scheme's default
        // port, 80 for http.
        url.updateServerAddr(false, "http://example.test");
        assertEquals(80, url.getUrl().port());

        url.updateServerAddr(true, "example.test");
        assertEquals("https", url.getUrl().scheme());

        // switching the scheme keeps a port that was given, and no other
        url.updateServerAddr("example.test");
        url.setUseSecurityProtocol(true);
        assertEquals("https://example.test/", url.getUrl().toString());
        url.updateServerAddr("example.test:8181");
        url.setUseSecurityProtocol(true);
        assertEquals("https://example.test:8181/", url.getUrl().toString());

        // An empty address leaves no builder at all, which is the state the next test shows sends
        // nothing.
        url.updateServerAddr("");
        assertNull(url.getBuilder());
    }

    @Test
    public void emptyAddressSendsNothing() throws Exception {
        // Both request kinds are fired with null callbacks. The sleep gives any background send
        // time to reach the server before the count is read.
        Base.setServerAddr("");
        new GetTask(null).dorequest("t1");
        new GetAppliList(null).getAppliList();
        Thread.sleep(200);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void languageFollowsDefaultLocale() throws Exception {
        assertEquals("en-US", sendGetTask().getRequestUrl().queryParameter("language"));
        // The address is not set again after the locale changes, yet the parameter follows it, so
        // the language is read for each request.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("zh-CN", sendGetTask().getRequestUrl().queryParameter("language"));
    }

    @Test
    public void appKeyIsSentOnceSet() throws Exception {
        // Before any app key is set, useAppKey leaves the builder equal to a fresh one taken from
        // the base URL.
        HttpUrl.Builder unnamed = Base.getServerUrl().getBuilder();
        Util.useAppKey(unnamed);
        assertEquals(Base.getServerUrl().getBuilder().build(), unnamed.build());

        CloudlarkManager.get().setAppKey("key1");
        reply(Result.RESPONSE_OK, "", "{\"records\":[]}");
        new GetAppliList(null).getAppliList();
        assertEquals("key1", take().getRequestUrl().queryParameter("appKey"));
    }
}
