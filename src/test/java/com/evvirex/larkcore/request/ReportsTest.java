/*
 * Exercises the smaller request classes against a mock web server, each through its own callback
 * that completes a future with the result or a "fail " message. The checks cover the path and
 * method of each request, the query or form fields it sends, and which part of the reply reaches
 * onSuccess. That part is the result field, the message field, or the whole reply parsed into a
 * bean. Later tests check that a refusal, an HTTP error and a non-JSON body each reach onFail with
 * their own text. A success with no callback must be dropped without throwing.
 */
package com.evvirex.larkcore.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evvirex.larkcore.request.Bean.CredentialBean;
import com.evvirex.larkcore.request.Bean.GetRunModeBean;
import com.evvirex.larkcore.request.Bean.RenderServerBean;
import com.evvirex.larkcore.request.Bean.VersionInfoBean;

import java.util.concurrent.CompletableFuture;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

/**
 * The task and client reports: what each sends and what it hands back.
 */
public class ReportsTest extends WebServerTest {
    /**
     * Shared by tests that need one result; tests with two requests add their own futures, because
     * a completed future keeps its first value.
     */
    private final CompletableFuture<Object> done = new CompletableFuture<>();

    /**
     * Gives failures the "fail " prefix, so an unexpected failure shows up as a mismatch in the
     * assertion on the result.
     */
    private void fail(String message) {
        done.complete("fail " + message);
    }

    @Test
    public void getTaskHandsBackTheTaskInfo() throws Exception {
        reply(Result.RESPONSE_OK, "", "{\"taskId\":\"t9\"}");
        new GetTask(new GetTask.Callback() {
            @Override public void onSuccess(String taskInfo) { done.complete(taskInfo); }
            @Override public void onFail(String message) { fail(message); }
        }).dorequest("t9");
        // onSuccess receives the result field as raw JSON text, not a parsed object.
        assertEquals("{\"taskId\":\"t9\"}", await(done));
        RecordedRequest request = take();
        assertEquals("/taskInfo/getTask", path(request));
        assertEquals("t9", request.getRequestUrl().queryParameter("taskId"));
    }

    @Test
    public void clientInfoAndHeartbeat() throws Exception {
        // A null result is enough here: GetClientInfo reports success with no value.
        reply(Result.RESPONSE_OK, "", null);
        new GetClientInfo(new GetClientInfo.Callback() {
            @Override public void onSuccess() { done.complete("info sent"); }
            @Override public void onFail(String message) { fail(message); }
        }).dorequest("t9", "a1", "r1", "2", "Android", "Android", "Quest");
        assertEquals("info sent", await(done));
        RecordedRequest info = take();
        assertEquals("/client/info", path(info));
        assertEquals("Quest", info.getRequestUrl().queryParameter("deviceInfo"));

        CompletableFuture<String> beat = new CompletableFuture<>();
        reply(Result.RESPONSE_OK, "alive", null);
        new GetClientHeartbeat(new GetClientHeartbeat.Callback() {
            @Override public void onSuccess(String message) { beat.complete(message); }
            @Override public void onFail(String message) { beat.complete("fail " + message); }
        }).dorequest("mac1");
        // The heartbeat hands back the message field, not the result.
        assertEquals("alive", await(beat));
        assertEquals("mac1", take().getRequestUrl().queryParameter("clientMac"));
    }

    @Test
    public void onlineAndOfflinePostTheClientMac() throws Exception {
        reply(Result.RESPONSE_OK, "", "online");
        new ClientOnline(new ClientOnline.Callback() {
            @Override public void onSuccess(String result) { done.complete(result); }
            @Override public void onFail(String err) { fail(err); }
        }).dorequest("mac1");
        assertEquals("online", await(done));
        RecordedRequest online = take();
        // Method and path are joined so one assertion checks both.
        assertEquals("POST /client/online", online.getMethod() + " " + path(online));
        // The client MAC travels in the POST form body, not the query.
        assertEquals("clientMac=mac1", online.getBody().readUtf8());

        CompletableFuture<String> offline = new CompletableFuture<>();
        reply(Result.RESPONSE_OK, "", "offline");
        new ClientOffline(new ClientOffline.Callback() {
            @Override public void onSuccess(String result) { offline.complete(result); }
            @Override public void onFail(String err) { offline.complete("fail " + err); }
        }).dorequest("mac1");
        assertEquals("offline", await(offline));
        RecordedRequest request = take();
        assertEquals("/client/offline", path(request));
        assertEquals("clientMac=mac1", request.getBody().readUtf8());
    }

    @Test
    public void runModeAndRenderServersAreParsedFromTheWholeReply() throws Exception {
        // Enqueued as a raw body because these two requests parse the whole reply into a bean,
        // with result a number here and an array of regions below.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"message\":\"ok\",\"result\":2}"));
        new GetRunMode(new GetRunMode.Callback() {
            @Override public void onSuccess(GetRunModeBean result) { done.complete(result); }
            @Override public void onFail(String message) { fail(message); }
        }).dorequest("mac1");
        GetRunModeBean mode = (GetRunModeBean) await(done);
        assertEquals(2, mode.getResult());
        assertEquals("/client/getRunMode", path(take()));

        CompletableFuture<RenderServerBean> regions = new CompletableFuture<>();
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"message\":\"ok\",\"result\":"
                + "[{\"regionId\":\"r1\",\"regionName\":\"North\"},{\"regionId\":\"r2\",\"regionName\":\"South\"}]}"));
        new GetRenderServer(new GetRenderServer.Callback() {
            @Override public void onSuccess(RenderServerBean result) { regions.complete(result); }
            @Override public void onFail(String message) { }
        }).dorequest();
        RenderServerBean bean = await(regions);
        assertEquals("ok", bean.getMessage());
        assertEquals("South", bean.getResult().get(1).getRegionName());
        assertEquals("/renderServer/regionList", path(take()));
    }

    @Test
    public void versionInfoComesFromTheMessage() throws Exception {
        // The version details come as a JSON string inside the message field, which is parsed into
        // the bean; the result is null and unused.
        reply(Result.RESPONSE_OK, "{\"version\":\"3.2.8\",\"downloadUrl\":\"http://web.test/c.apk\"}", null);
        new GetVersionInfo(new GetVersionInfo.Callback() {
            @Override public void onSuccess(VersionInfoBean versionInfo) { done.complete(versionInfo); }
            @Override public void onFail(String message) { fail(message); }
        }).dorequest();
        VersionInfoBean info = (VersionInfoBean) await(done);
        assertEquals("3.2.8", info.getVersion());
        assertEquals("http://web.test/c.apk", info.getDownloadUrl());
    }

    @Test
    public void credentialSearch() throws Exception {
        // remainMinutes stays a string, and a key absent from the reply, such as version, comes
        // back null.
        reply(Result.RESPONSE_OK, "", "{\"remainMinutes\":\"120\",\"mId\":\"m7\",\"snTypeName\":\"trial\"}");
        new GetCredential(new GetCredential.Callback() {
            @Override public void onSuccess(CredentialBean productInfo) { done.complete(productInfo); }
            @Override public void onFail(String message) { fail(message); }
        }).doget("code-1");
        CredentialBean credential = (CredentialBean) await(done);
        assertEquals("120", credential.getRemainMinutes());
        assertEquals("m7", credential.getMId());
        assertEquals("trial", credential.getSnTypeName());
        assertNull(credential.getVersion());
        // The credential code goes in the authorization query parameter.
        assertEquals("code-1", take().getRequestUrl().queryParameter("authorization"));
    }

    @Test
    public void errorLogAndResourceReport() throws Exception {
        // The log request hands onSuccess the message field, so the result "ignored" must not
        // appear.
        reply(Result.RESPONSE_OK, "logged", "ignored");
        new LogError(new LogError.Callback() {
            @Override public void onSuccess(String msg) { done.complete(msg); }
            @Override public void onFail(String msg) { fail(msg); }
        }).dorequest("E1", "decoder lost", "{}", "mac1");
        assertEquals("logged", await(done));
        RecordedRequest log = take();
        assertEquals("/client/log/error", path(log));
        // In the form body a space becomes %20 and the braces become %7B and %7D.
        assertEquals("errorCode=E1&errorMsg=decoder%20lost&params=%7B%7D&clientMac=mac1", log.getBody().readUtf8());

        CompletableFuture<String> report = new CompletableFuture<>();
        // Here the roles swap: the resource report hands back the result field and ignores the
        // message.
        reply(Result.RESPONSE_OK, "ignored", "stored");
        new ReportResource(new ReportResource.Callback() {
            @Override public void onSuccess(String msg) { report.complete(msg); }
            @Override public void onFail(String msg) { }
        }).dorequest("mac1", "brand", "8", "4", "128", "64", "0", "0", "90", "80", "70");
        assertEquals("stored", await(report));
        RecordedRequest resource = take();
        assertEquals("/client/reportResource", path(resource));
        // Everything up to the last '&' is removed, leaving the final field; the last argument,
        // "70", is sent as batteryHandRight.
        assertEquals("batteryHandRight=70", resource.getBody().readUtf8().replaceAll(".*&", ""));
    }

    @Test
    public void roomCodeIsTheResultOrElseTheMessage() throws Exception {
        // Two replies are queued up front: the first has a result, the second only a message.
        reply(Result.RESPONSE_OK, "M123", "R42");
        reply(Result.RESPONSE_OK, "M123", null);
        CompletableFuture<String> second = new CompletableFuture<>();
        RoomCode roomCode = new RoomCode(new RoomCode.Callback() {
            // The first delivery completes done; complete returns false on a second call, so the
            // second delivery goes to second instead.
            @Override public void onSuccess(String orderId) { if (!done.complete(orderId)) second.complete(orderId); }
            @Override public void onFail(String msg) { }
        });
        // A null argument still sends the request; only the first of the two is checked for its
        // path.
        roomCode.getRoomCode(null);
        assertEquals("R42", await(done));
        roomCode.getRoomCode(null);
        assertEquals("M123", await(second));
        assertEquals("/getRoomCode", path(take()));
    }

    @Test
    public void refusalsHttpErrorsAndBadRepliesReachOnFail() throws Exception {
        CompletableFuture<String> refused = new CompletableFuture<>();
        CompletableFuture<String> httpError = new CompletableFuture<>();
        CompletableFuture<String> notJson = new CompletableFuture<>();
        // The three replies are consumed in order by the three requests below, each awaited for
        // its failure before the next one starts.
        reply(403, "unknown client", null);
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("<html>"));
        new ClientOnline(new ClientOnline.Callback() {
            @Override public void onSuccess(String result) { }
            @Override public void onFail(String err) { refused.complete(err); }
        }).dorequest("mac1");
        // A reply code of 403 passes the server's message to onFail.
        assertEquals("unknown client", await(refused));
        new GetTask(new GetTask.Callback() {
            @Override public void onSuccess(String taskInfo) { }
            @Override public void onFail(String message) { httpError.complete(message); }
        }).dorequest("t9");
        // An HTTP 500 fails with the endpoint path and the status code.
        assertEquals("/taskInfo/getTask http request failed 500", await(httpError));
        new GetVersionInfo(new GetVersionInfo.Callback() {
            @Override public void onSuccess(VersionInfoBean versionInfo) { }
            @Override public void onFail(String message) { notJson.complete(message); }
        }).dorequest();
        // A body that is not JSON passes the JSON library's exception text to onFail unchanged.
        assertEquals("Value <html> of type java.lang.String cannot be converted to JSONObject", await(notJson));
    }

    @Test
    public void successWithoutACallbackIsDropped() throws Exception {
        Response ok = new Response.Builder().request(new Request.Builder().url(server.url("/")).build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(null, "{\"code\":200,\"message\":\"{}\"}")).build();
        // Calling onResponse directly, with no call and a null callback, checks that a successful
        // reply with nobody to receive it completes without throwing.
        new GetVersionInfo(null).onResponse(null, ok);
    }
}
