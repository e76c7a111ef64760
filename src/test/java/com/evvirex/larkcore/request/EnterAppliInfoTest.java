/*
 * Checks EnterAppliInfo against a mock web server. It covers which query parameters go to the
 * start-info endpoint, how a Config is built from the JSON reply and the instance's setters, and
 * what failure text reaches the callback. A Config must also keep its fields through a Parcel
 * round trip and a clone. Outcomes arrive through one future that the callback completes with the
 * Config or a string prefixed with "fail ".
 */
package com.evvirex.larkcore.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.concurrent.CompletableFuture;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class EnterAppliInfoTest extends WebServerTest {
    /**
     * A full start-info reply; tests strip single fields from it with replace, so each key-value
     * pair and its trailing comma must stay written exactly as here.
     */
    private static final String START_INFO = "{\"renderServerIp\":\"render.test\",\"renderServerPort\":10002,"
            + "\"appliId\":\"a1\",\"regionId\":\"r1\",\"taskId\":\"t9\",\"initWinSize\":1,\"preferPublicIp\":\"out.test\","
            + "\"noOperationTimeout\":\"300\",\"wsProxy\":\"1\",\"playerMode\":1,\"userType\":0,\"roomCode\":\"null\","
            + "\"bgColor\":\"1a2b3c\",\"useGamepad\":1,\"touchOperateMode\":\"touchScreen\"}";

    /**
     * Not final: the failure test swaps in a fresh future for its second request, since a
     * completed future cannot be completed again. The callback reads the field each time, so it
     * completes the new one.
     */
    private CompletableFuture<Object> done = new CompletableFuture<>();
    private final EnterAppliInfo.Callback callback = new EnterAppliInfo.Callback() {
        @Override public void onFail(String msg) { done.complete("fail " + msg); }
        @Override public void onSuccess(EnterAppliInfo.Config config) { done.complete(config); }
    };

    @Test
    public void withoutSdkAuthorizationNothingIsSent() throws Exception {
        // enterApp on an empty item fails at once with the authorization message; the sleep gives
        // any stray request time to arrive before the request count is checked as zero.
        new EnterAppliInfo(callback, "mac1").enterApp(AppListItem.empty());
        assertEquals("fail LarkSDK授权失败", await(done));
        Thread.sleep(200);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void requestCarriesOptionalParametersOnlyWhenSet() throws Exception {
        reply(Result.RESPONSE_OK, "", START_INFO);
        new EnterAppliInfo(callback, "mac1").requestEnterAppliInfo("a1");
        RecordedRequest request = take();
        assertEquals("/appli/getStartInfo", path(request));
        HttpUrl bare = request.getRequestUrl();
        assertEquals("mac1", bare.queryParameter("clientMac"));
        // Without setters the request still carries playerMode 0 and userType 1. The four optional
        // parameters are left out entirely rather than sent empty.
        assertEquals("0", bare.queryParameter("playerMode"));
        assertEquals("1", bare.queryParameter("userType"));
        assertNull(bare.queryParameter("regionId"));
        assertNull(bare.queryParameter("nickname"));
        assertNull(bare.queryParameter("roomCode"));
        assertNull(bare.queryParameter("taskId"));

        reply(Result.RESPONSE_OK, "", START_INFO);
        EnterAppliInfo enter = new EnterAppliInfo(callback, "mac1");
        enter.setRegionId("r1");
        enter.setNickName("Ann");
        enter.setRoomCode("R42");
        enter.setTaskId("t9");
        // Interactive mode and observer type flip the defaults, to 1 and 0 as checked below.
        enter.setPlayerMode(EnterAppliInfo.PLAYER_MODE_INTERACTIVE);
        enter.setUserType(EnterAppliInfo.USER_TYPE_OBSERVER);
        enter.requestEnterAppliInfo("a1");
        HttpUrl full = take().getRequestUrl();
        assertEquals("r1", full.queryParameter("regionId"));
        assertEquals("Ann", full.queryParameter("nickname"));
        assertEquals("R42", full.queryParameter("roomCode"));
        assertEquals("t9", full.queryParameter("taskId"));
        assertEquals("1", full.queryParameter("playerMode"));
        assertEquals("0", full.queryParameter("userType"));
    }

    @Test
    public void configIsMadeFromTheReplyAndTheSetters() throws Exception {
        reply(Result.RESPONSE_OK, "", START_INFO);
        EnterAppliInfo enter = new EnterAppliInfo(callback, "mac1");
        enter.setFrameRate(72);
        enter.setCodeRate(0);   // ignored: the default stays
        enter.setNickName("Ann");
        enter.requestEnterAppliInfo("a1");

        EnterAppliInfo.Config cfg = (EnterAppliInfo.Config) await(done);
        assertEquals("render.test", cfg.appServer);
        assertEquals(10002, cfg.appPort);
        assertEquals("t9", cfg.taskId);
        assertEquals("out.test", cfg.preferPubOutIp);
        assertEquals(72, cfg.fps);
        assertEquals(EnterAppliInfo.DEFAULT_CODERATE, cfg.bitrateKbps);
        // The reply's noOperationTimeout is the string "300" and comes out as the number 300.
        assertEquals(300, cfg.noOperationTimeout);
        assertEquals(1, cfg.wsProxy);
        assertEquals(0, cfg.userType);
        assertEquals("Ann", cfg.nickname);
        // The reply's roomCode is the literal text "null", which comes back as an empty room code.
        assertEquals("", cfg.roomCode);
        // The reply's "1a2b3c" gains a leading '#'.
        assertEquals("#1a2b3c", cfg.bgColor);
        assertTrue(cfg.useGamepad);
        // The web server address in the Config is the one the request went to; the reply holds no
        // such key.
        assertEquals(server.getHostName(), cfg.webServerIp);
        assertEquals(server.getPort(), cfg.webServerPort);
        assertFalse(cfg.useSecurityProtocol);
        assertEquals(EnterAppliInfo.TOUCH_OPERATE_MODE_TOUCHSCREEN, cfg.touchOperateMode);
    }

    @Test
    public void replyWithoutRenderServerOrWsProxyFails() throws Exception {
        reply(Result.RESPONSE_OK, "", START_INFO.replace("\"renderServerIp\":\"render.test\",", ""));
        new EnterAppliInfo(callback).requestEnterAppliInfo("a1");
        // A missing renderServerIp gives the JSON library's no-value message.
        assertEquals("fail No value for renderServerIp", await(done));

        done = new CompletableFuture<>();
        reply(Result.RESPONSE_OK, "", START_INFO.replace("\"wsProxy\":\"1\",", ""));
        new EnterAppliInfo(callback).requestEnterAppliInfo("a1");
        // With wsProxy removed, the number parse sees an empty string, and its
        // NumberFormatException text reaches onFail as is.
        assertEquals("fail For input string: \"\"", await(done));
    }

    @Test
    public void configSurvivesParcelAndClone() {
        EnterAppliInfo.Config cfg = new EnterAppliInfo.Config();
        cfg.taskId = "t9";
        cfg.appServer = "render.test";
        cfg.appPort = 10002;
        cfg.fps = 72;
        cfg.bitrateKbps = 8000;
        cfg.preferPubOutIp = "out.test";
        cfg.noOperationTimeout = 300;
        cfg.wsProxy = 1;
        cfg.useSecurityProtocol = true;
        cfg.webServerIp = "web.test";
        cfg.webServerPort = 8181;
        cfg.wm = 2;
        cfg.playerMode = 1;
        cfg.userType = 0;
        cfg.nickname = "Ann";
        cfg.roomCode = "R42";
        cfg.bgColor = "#000";
        cfg.useGamepad = true;
        cfg.appilId = "a1";
        cfg.regionId = "r1";
        cfg.initWinSize = 3;
        cfg.touchOperateMode = EnterAppliInfo.TOUCH_OPERATE_MODE_TOUCHSCREEN;

        Parcel parcel = Parcel.obtain();
        cfg.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Fields are compared through toString, after the parcel read and after clone;
        // setDataPosition(0) rewinds the parcel so reading starts at the first written value.
        assertEquals(cfg.toString(), EnterAppliInfo.Config.CREATOR.createFromParcel(parcel).toString());
        assertEquals(cfg.toString(), cfg.clone().toString());
        parcel.recycle();
    }
}
