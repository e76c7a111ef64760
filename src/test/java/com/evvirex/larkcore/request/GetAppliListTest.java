/*
 * Drives GetAppliList against a mock web server and checks the items parsed from a page of records
 * and the PageInfo reported. It also checks that a malformed record is dropped, that the sync call
 * has delivered before returning, and that refusals and HTTP errors reach onFail. The callback
 * completes one shared future with the list or a "fail " string, and it collects every PageInfo
 * report so a test can count them.
 */
package com.evvirex.larkcore.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;

public class GetAppliListTest extends WebServerTest {
    /**
     * Page 2 of 3 with two records; total is a string, and the second record lacks picUrl and
     * useGamepad, so their defaults get tested.
     */
    private static final String PAGE = "{\"current\":2,\"size\":2,\"total\":\"5\",\"pages\":3,\"records\":["
            + "{\"appliId\":\"a1\",\"appliName\":\"Museum\",\"instanceMax\":4,\"runCnt\":1,\"picUrl\":\"/p.png\",\"useGamepad\":1},"
            + "{\"appliId\":\"a2\",\"appliName\":\"Factory\",\"instanceMax\":2,\"runCnt\":0}]}";

    /**
     * A thread-safe list, since the callback may add to it from a request thread while the test
     * thread reads it.
     */
    private final List<PageInfo> pageInfos = new CopyOnWriteArrayList<>();
    private CompletableFuture<Object> done = new CompletableFuture<>();

    private final GetAppliList list = new GetAppliList(new GetAppliList.Callback() {
        @Override public void onFail(String msg) { done.complete("fail " + msg); }
        @Override public void onSuccess(List<AppListItem> items) { done.complete(items); }
        @Override public void onPageInfoChange(PageInfo pageInfo) { pageInfos.add(pageInfo); }
    });

    @SuppressWarnings("unchecked")
    private List<AppListItem> items() throws Exception {
        Object result = await(done);
        done = new CompletableFuture<>();
        return (List<AppListItem>) result;
    }

    @Test
    public void listsOnePageAndReportsItsPageInfoOnce() throws Exception {
        reply(Result.RESPONSE_OK, "ok", PAGE);
        list.setPage(2);
        list.setPageSize(2);
        list.getAppliList();

        List<AppListItem> items = items();
        assertEquals(2, items.size());
        AppListItem museum = items.get(0);
        assertEquals("a1", museum.getAppliId());
        assertEquals("Museum", museum.getAppliName());
        assertEquals(4, museum.getInstanceMax());
        assertTrue(museum.useGamepad());
        assertFalse(items.get(1).useGamepad());
        assertEquals("", items.get(1).getPicUrl());
        assertEquals("/appli/getAppliList", path(take()));

        PageInfo info = pageInfos.get(0);
        // From current page 2 of 3, the previous page is 1 and the next is 3.
        assertEquals(1, info.getPrePage());
        assertEquals(3, info.getNextPage());
        assertEquals("5", info.getTotal());

        // the same page again: its info is not reported a second time
        reply(Result.RESPONSE_OK, "ok", PAGE);
        list.getAppliList();
        assertEquals(2, items().size());
        assertEquals(1, pageInfos.size());
    }

    @Test
    public void syncCallDeliversBeforeReturning() throws Exception {
        reply(Result.RESPONSE_OK, "ok", PAGE);
        list.getAppliListSync();
        assertTrue(done.isDone());
        // Without setPage the request asks for page 1.
        assertEquals("1", take().getRequestUrl().queryParameter("page"));
    }

    @Test
    public void malformedEntryIsSkipped() throws Exception {
        reply(Result.RESPONSE_OK, "ok", "{\"current\":1,\"size\":2,\"total\":\"2\",\"pages\":1,\"records\":["
                + "{\"appliName\":\"no id\"},{\"appliId\":\"a2\",\"appliName\":\"Factory\",\"instanceMax\":2,\"runCnt\":0}]}");
        list.getAppliList();
        List<AppListItem> items = items();
        assertEquals(1, items.size());
        assertEquals("a2", items.get(0).getAppliId());
        // With current page 1 of 1, previous and next both come out as 1.
        assertEquals(1, pageInfos.get(0).getPrePage());
        assertEquals(1, pageInfos.get(0).getNextPage());
    }

    @Test
    public void serverRefusalAndHttpErrorReachOnFail() throws Exception {
        reply(500100, "no such app type", null);
        list.getAppliList();
        assertEquals("fail no such app type", await(done));

        done = new CompletableFuture<>();
        server.enqueue(new MockResponse().setResponseCode(502));
        list.getAppliList();
        // An HTTP error message carries the endpoint path before the status code.
        assertEquals("fail /appli/getAppliList http request failed 502", await(done));
    }
}
