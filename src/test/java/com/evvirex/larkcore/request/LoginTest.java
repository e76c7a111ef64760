/*
 * Checks the captcha and login requests. GetCaptcha reports a base64 captcha from the reply's
 * message field when base64 is "1", and the raw body bytes otherwise, each with the captchaId
 * response header. DoLogin posts a form and reports the LoginBean from the reply. One future takes
 * each outcome: a joined string, an array of bytes and id, a bean, or a "fail " text.
 */
package com.evvirex.larkcore.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evvirex.larkcore.request.Bean.LoginBean;

import java.util.concurrent.CompletableFuture;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Test;

public class LoginTest extends WebServerTest {
    private final CompletableFuture<Object> done = new CompletableFuture<>();
    private final GetCaptcha captcha = new GetCaptcha(new GetCaptcha.Callback() {
        @Override public void onFail(String msg) { done.complete("fail " + msg); }
        @Override public void onSuccess(String code, String captchaId) { done.complete(code + " " + captchaId); }
        // The byte overload completes with an array, so the test can check the bytes and the id
        // separately.
        @Override public void onSuccess(byte[] code, String captchaId) { done.complete(new Object[] {code, captchaId}); }
    });

    @Test
    public void base64CaptchaComesFromTheMessage() throws Exception {
        server.enqueue(new MockResponse().setHeader("captchaId", "c-7")
                .setBody("{\"code\":200,\"message\":\"iVBORw0KGgo=\",\"result\":\"\"}"));
        // "1" asks for the text form and is sent as the base64 query parameter.
        captcha.getcaptcha("1");
        assertEquals("iVBORw0KGgo= c-7", await(done));
        RecordedRequest request = take();
        assertEquals("/captcha", path(request));
        assertEquals("1", request.getRequestUrl().queryParameter("base64"));
    }

    @Test
    public void otherwiseTheCaptchaIsTheRawBody() throws Exception {
        server.enqueue(new MockResponse().setHeader("captchaId", "c-8")
                .setBody(new Buffer().write(new byte[] {(byte) 0x89, 'P', 'N', 'G'})));
        // "0" gives the body itself, which here is not JSON at all.
        captcha.getcaptcha("0");
        Object[] result = (Object[]) await(done);
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, (byte[]) result[0]);
        assertEquals("c-8", result[1]);
    }

    @Test
    public void loginPostsTheFormWithTheCaptchaIdHeader() throws Exception {
        reply(Result.RESPONSE_OK, "", "{\"loginId\":\"ann\",\"token\":\"tk-1\"}");
        new DoLogin(new DoLogin.Callback() {
            @Override public void onFail(String msg) { done.complete("fail " + msg); }
            @Override public void onSuccess(LoginBean loginBean) { done.complete(loginBean); }
        }).dorequest("ann", "pw", "x7k2", "c-7");
        LoginBean login = (LoginBean) await(done);
        assertEquals("ann", login.getLoginId());
        assertEquals("tk-1", login.getToken());

        RecordedRequest request = take();
        assertEquals("/doLogin", path(request));
        // The captcha id goes in a header, not the form body, whose fields are sent in the order
        // loginId, password, captcha.
        assertEquals("c-7", request.getHeader("captchaId"));
        assertEquals("loginId=ann&password=pw&captcha=x7k2", request.getBody().readUtf8());
    }
}
