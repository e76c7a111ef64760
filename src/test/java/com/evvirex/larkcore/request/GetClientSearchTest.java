/*
 * Checks one GetClientSearch request. Its query must carry the admin key, the app key set on
 * CloudlarkManager, a single timestamp, and a single signature from Util.getSignature over the
 * admin key, secret and that timestamp. The reply's records become ClientListItem objects and the
 * page info is reported. A failure completes the result future exceptionally with the server's
 * message.
 */
package com.evvirex.larkcore.request;

import static org.junit.Assert.assertEquals;

import com.evvirex.larkcore.CloudlarkManager;
import com.evvirex.larkcore.Util;
import com.evvirex.larkcore.request.Bean.ClientListItem;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import okhttp3.HttpUrl;

import org.junit.Test;

public class GetClientSearchTest extends WebServerTest {

    @Test
    public void searchIsSignedWithTheAdminKeyAndListsClients() throws Exception {
        reply(Result.RESPONSE_OK, "", "{\"current\":1,\"size\":1,\"total\":\"1\",\"pages\":1,\"records\":["
                + "{\"clientId\":\"c1\",\"clientMac\":\"mac1\",\"status\":\"1\",\"serverIp\":\"render.test\"}]}");
        CompletableFuture<List<ClientListItem>> done = new CompletableFuture<>();
        CompletableFuture<PageInfo> page = new CompletableFuture<>();
        GetClientSearch search = new GetClientSearch(new GetClientSearch.Callback() {
            @Override public void onSuccess(List<ClientListItem> items) { done.complete(items); }
            @Override public void onPageInfoChange(PageInfo pageInfo) { page.complete(pageInfo); }
            @Override public void onFail(String errorMsg) { done.completeExceptionally(new AssertionError(errorMsg)); }
        });
        // setmPage(0) still sends page 1, as asserted below.
        search.setmPage(0);
        // The app key is manager-wide state, set before dorequest so that it appears in the query.
        CloudlarkManager.get().setAppKey("key1");
        search.dorequest("admin1", "secret1");

        List<ClientListItem> items = await(done);
        assertEquals(1, items.size());
        assertEquals("mac1", items.get(0).getClientMac());
        assertEquals("render.test", items.get(0).getServerIp());
        // A record without taskId yields an empty string.
        assertEquals("", items.get(0).getTaskId());
        assertEquals(1, await(page).getLastPage());

        HttpUrl sent = take().getRequestUrl();
        assertEquals("/client/search", sent.encodedPath());
        assertEquals("1", sent.queryParameter("page"));
        assertEquals("admin1", sent.queryParameter("adminKey"));
        assertEquals("key1", sent.queryParameter("appKey"));
        // one timestamp and one signature, the search's own
        assertEquals(1, sent.queryParameterValues("timestamp").size());
        // The expected signature is recomputed from the timestamp actually sent, since the test
        // cannot know that timestamp in advance.
        assertEquals(Collections.singletonList(Util.getSignature("admin1", "secret1", sent.queryParameter("timestamp"))),
                sent.queryParameterValues("signature"));
        // MD5 of "abc" (the three joined), as hex
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.getSignature("a", "b", "c"));
    }
}
