/*
 * Asks the server for the start information of one cloud application and hands it back as a
 * Config. Callers tune the request with the setters, then call an enterApp overload or
 * getEnterAppliInfo, which checks SDK authorization and builds a GET carrying those values as
 * query parameters. onResponse merges the server's fields with the locally chosen frame rate, bit
 * rate and nickname and with the address of the server URL. Config implements Parcelable with a
 * fixed field order that its reader must match.
 */
package com.evvirex.larkcore.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.evvirex.larkcore.CloudlarkManager;
import com.evvirex.larkcore.Util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取云游戏或云应用登录信息
 */
public final class EnterAppliInfo extends Base {
    /**
     * Public and not final; mCodeRate copies it when an instance is constructed, so a change
     * affects only later instances. The value 4*1000 = 4000 ends up in Config.bitrateKbps.
     */
    public static int  DEFAULT_CODERATE = 4*1000;    // 4M码率
    public static int  DEFAULT_FRAMERATE = 60;    // 60帧率

    public static final int USER_TYPE_OBSERVER = 0;
    public static final int USER_TYPE_PLAYER = 1;

    public static final int PLAYER_MODE_NORMAL = 0; // 单人单输
    public static final int PLAYER_MODE_INTERACTIVE = 1; // 单房间多人多输
    public static final int PLAYER_MODE_INTERACTIVE_MUTIPLAYER = 2; // 单房间多人多输加入同一个游戏操控的场景

    public static final String TOUCH_OPERATE_MODE_MOUSE = "mouse"; // TOUCH_OPERATE_MODE_MOUSE 模拟鼠标
    public static final String TOUCH_OPERATE_MODE_TOUCHSCREEN = "touchScreen"; // touchScreen 模拟触屏


    private static final String TAG = EnterAppliInfo.class.getSimpleName();

    private static final String METHOD_GET_ENTER_APPLIINFO = "/appli/getStartInfo";


    /**
     * 设置码率
     * @param coderate 码率
     */
    public void setCodeRate(int coderate) {
        // Zero or a negative value is logged and ignored, keeping the previous rate; e.g.
        // setCodeRate(0) on a new instance leaves 4000.
        if (coderate > 0 ) {
            mCodeRate = coderate;
        } else {
            Log.w(TAG, "coderate must positive");
        }
    }

    public void setFrameRate(int framerate) {
        // Same rule as setCodeRate: a non-positive value keeps the current rate, which starts at
        // 30.
        if (framerate > 0) {
            mFrameRate = framerate;
        }else {
            Log.w(TAG, "frame rate must positve");
        }
    }

    /**
     * 设置播放模式，分为单人单输(NORMAL) 和 单房间多人多输(INTERACTIVE)
     * @param playerModeParam NORMAL 或 INTERACTIVE
     */
    public void setPlayerMode(int playerModeParam) {
        // Not checked against the PLAYER_MODE constants; whatever int is given is sent as the
        // playerMode query parameter.
        mPlayerMode = playerModeParam;
    }

    /**
     * 获取区域ID
     */
    public String getRegionId() {
        return regionId;
    }


    /**
     * 设置区域ID
     */
    public void setRegionId(String regionId) {
        // A null or empty id leaves regionId out of the request.
        this.regionId = regionId;
    }


    /**
     * Sent unchecked as userType; the defined values are USER_TYPE_OBSERVER and USER_TYPE_PLAYER.
     */
    public void setUserType(int userType) {
        mUserType = userType;
    }

    /**
     * Sent only when non-empty, and copied straight into Config.nickname because the reply's
     * nickname is not read.
     */
    public void setNickName(String nickname) {
        mNickName = nickname;
    }

    /**
     * Sent as roomCode only when non-null and non-empty.
     */
    public void setRoomCode(String roomCode) {
        mRoomCode = roomCode;
    }
    /**
     * Sent as taskId only when non-empty; the Config's taskId comes from the reply instead.
     */
    public void setTaskId(String taskId) {
        mTaskId = taskId;
    }
    private int mCodeRate = DEFAULT_CODERATE;
    /**
     * Starts at 30 frames per second; setFrameRate or the three-argument enterApp change it.
     */
    private int mFrameRate = 30;
    /**
     * Always sent as clientMac, even when empty, since only the optional values below are checked
     * for emptiness.
     */
    private String mMacAddress = "";
    private int mPlayerMode = PLAYER_MODE_NORMAL; // 单人单输


    private int mUserType = USER_TYPE_PLAYER;
    private String mRoomCode = "";
    private String mTaskId = "";
    private String  mNickName = "";
    private String regionId = "";

    public interface Callback {
        void onFail(String msg);
        void onSuccess(Config config);
    }

    /**
     * Replaced by any non-null callback passed to getEnterAppliInfo; with the macAddress-only
     * constructor it stays null until then.
     */
    private Callback mCallback;

    /**
     * Private, so every instance is created through one of the public constructors.
     */
    private EnterAppliInfo() {

    }

    /**
     *
     * @param cb 回调
     * @param macAddress 映射手机的mac地址，唯一标志这个手机设备
     */
    public EnterAppliInfo(Callback cb, String macAddress) {
        mCallback = cb;
        mMacAddress = macAddress;
    }

    /**
     * @param cb 回调
     */
    public EnterAppliInfo(Callback cb) {
        mCallback = cb;
    }

    /**
     * @param macAddress 映射手机的mac地址，唯一标志这个手机设备
     */
    public EnterAppliInfo(String macAddress) {
        mMacAddress = macAddress;
    }

    /**
     * 进入对应应用,使用指定的码率和帧率
     * @param appliListItem 应用在应用列表中的数据
     * @param coderate 码率
     * @param framerate 帧率
     */
    public void enterApp(AppListItem appliListItem, int coderate, int framerate) {
        // The setters run first so the request uses the new rates; an invalid value is logged, the
        // earlier rate is kept, and the request still goes out.
        setCodeRate(coderate);
        setFrameRate(framerate);
        enterApp(appliListItem);
    }

    /**
     * 进入对应应用
     * @param appliListItem 应用在应用列表中的数据
     */
    public void enterApp(AppListItem appliListItem) {
        // Passing null keeps the callback set at construction or by an earlier call.
        getEnterAppliInfo(appliListItem.getAppliId(), null);
    }

    /**
     * 进入对应应用
     * @param appliListItem 应用在应用列表中的数据
     * @param cb 回调
     */
    public void enterApp(AppListItem appliListItem, Callback cb) {
        getEnterAppliInfo(appliListItem.getAppliId(), cb);
    }

    /**
     * 根据应用ID获取进入应用信息
     * @param appliId 应用id（AppListItem.getAppliId)
     * @param cb 回调
     */
    public void getEnterAppliInfo(String appliId, Callback cb) {
        // A null cb never clears the stored callback, so the last non-null one given stays in
        // effect for later requests too.
        if (cb != null) {
            mCallback = cb;
        }
        // Checked before any network use; without authorization no request is sent and only onFail
        // is called.
        if (!CloudlarkManager.isSdkAuthSuccess()) {
            Log.e(TAG, "LarkSDK授权失败");
            if (mCallback != null) {
                mCallback.onFail("LarkSDK授权失败");
            }
            return;
        }
        requestEnterAppliInfo(appliId);
    }

    /**
     * The request itself, sent once SDK authorization has passed.
     */
    void requestEnterAppliInfo(String appliId) {
        // encodedPath replaces any path on the server URL. Region, nickname, room code and task id
        // are appended only when non-empty, so with just a nickname set the URL carries appliId,
        // clientMac, playerMode, userType and nickname.
        HttpUrl.Builder builder = getServerUrl().getBuilder();
        if (builder != null) {
            builder.encodedPath(METHOD_GET_ENTER_APPLIINFO)
                    .addQueryParameter("appliId", appliId)
                    .addQueryParameter("clientMac", mMacAddress)
                    .addQueryParameter("playerMode", String.valueOf(mPlayerMode))
                    .addQueryParameter("userType", String.valueOf(mUserType));
            if (regionId != null && !regionId.isEmpty()) {
                builder.addQueryParameter("regionId", regionId);
            }
            if (mNickName != null && !mNickName.isEmpty()) {
                builder.addQueryParameter("nickname", mNickName);
            }
            if (mRoomCode != null && !mRoomCode.isEmpty()) {
                builder.addQueryParameter("roomCode", mRoomCode);
            }

            if(mTaskId != null && !mTaskId.isEmpty()) {
                builder.addQueryParameter("taskId", mTaskId);
            }

            // Applied after every request parameter and before build, so whatever it adds to the
            // builder is part of the URL that is sent.
            Util.useAppKey(builder);

            Log.d(TAG, "enter appli url" + builder.build());
            get(builder.build(), METHOD_GET_ENTER_APPLIINFO, null, false);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.d(TAG, "on call:" + call.request().url() + " ;failure:" + e.getLocalizedMessage());
        if (mCallback != null) {
            mCallback.onFail(e.getLocalizedMessage());
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A non-2xx status is reported with its code and the response is closed, since its body is
        // never read.
        if (!response.isSuccessful()) {
            if (mCallback != null) {
                mCallback.onFail(METHOD_GET_ENTER_APPLIINFO + " http request failed " + response.code());
            }
            response.close();
            return;
        }

        ResponseBody body = response.body();
        if (body == null) {
            return;
        }
        // string() reads the whole body, which can be consumed only once, so the text is kept for
        // both parsing and logging.
        String responseBody = body.string();
        try {
            Result result = Result.fromJsonString(responseBody);
            // A 200 status with a non-OK code still goes to onFail with the server's message.
            if (result.getCode() == Result.RESPONSE_OK) {
                String resultJson = result.getResult();
                try {
                    JSONObject j = new JSONObject(resultJson);
                    // getString throws JSONException when the key is missing, so renderServerIp,
                    // appliId and taskId are required; the opt reads fall back to 0, an empty
                    // string or the given default.
                    String serverIp = j.getString("renderServerIp");

                    int port = j.optInt("renderServerPort");
                    String appliId = j.getString("appliId"); // 应用id
                    String regionId = j.optString("regionId"); // 区域id
                    String taskId = j.getString("taskId"); // 任务id
                    int initWinSize  = j.optInt("initWinSize"); // 初始窗口大小
                    String outIp = j.optString("preferPublicIp");
                    // These two arrive as text and are parsed. A missing or non-numeric value
                    // throws NumberFormatException, which is reported through onFail.
                    int noOperationTimeout = Integer.parseInt(j.optString("noOperationTimeout"));
                    int wsProxy = Integer.parseInt(j.optString("wsProxy"));
                    // These defaults match the request defaults, so a reply without the keys
                    // yields normal mode and the player type.
                    int playerMode = j.optInt("playerMode", PLAYER_MODE_NORMAL);
                    int userType = j.optInt("userType", USER_TYPE_PLAYER);
                    String roomCode = j.optString("roomCode", "");
                    // Without bgColor the default "000" becomes "#000" below.
                    String bgColor = j.optString("bgColor", "000");
                    int gamepad = j.optInt("useGamepad", 0);
                    // Only exactly 1 enables the gamepad; 0, 2 or a missing key all give false.
                    boolean useGamepad = gamepad == 1;
                    String touchOperateMode = j.optString("touchOperateMode", TOUCH_OPERATE_MODE_MOUSE);

                    Config cfg = new Config();
                    cfg.appServer = serverIp;
                    cfg.appPort = port;
                    cfg.taskId = taskId;
                    cfg.preferPubOutIp = outIp;
                    // Frame rate and bit rate come from this instance's settings, not from the
                    // reply.
                    cfg.fps = mFrameRate;
                    cfg.bitrateKbps = mCodeRate;
                    cfg.noOperationTimeout = noOperationTimeout;
                    cfg.wsProxy = wsProxy;
                    cfg.playerMode = playerMode;
                    cfg.userType = userType;
                    cfg.nickname = mNickName;
                    // The literal text "null" from the server becomes an empty room code.
                    cfg.roomCode = "null".equals(roomCode) ? "" : roomCode;
                    // Non-empty colors gain a "#" prefix, e.g. "ff8800" becomes "#ff8800"; an
                    // empty value stays empty.
                    cfg.bgColor = bgColor.isEmpty() ? "" : ("#" + bgColor);
                    // The web server address is taken from the same server URL the request was
                    // sent to.
                    cfg.webServerIp = getServerUrl().getUrl().host();
                    cfg.webServerPort = getServerUrl().getUrl().port();
                    cfg.useSecurityProtocol = getServerUrl().useSecurityProtocol();
                    cfg.useGamepad = useGamepad;
                    cfg.appilId = appliId;
                    cfg.regionId = regionId;
                    cfg.touchOperateMode = touchOperateMode;
                    cfg.initWinSize = initWinSize;
                    if (mCallback != null) {
                        mCallback.onSuccess(cfg);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.onFail(e.getMessage());
                    }
                }
            } else {
                if (mCallback != null) {
                    mCallback.onFail(result.getMessage());
                }
            }
        } catch (JSONException e){
            Log.w(TAG, "parse response body failed." + responseBody);
            if (mCallback != null) {
                mCallback.onFail(e.getLocalizedMessage());
            }
            e.printStackTrace();
        }
    }

    /**
     * Session parameters with public mutable fields, filled by onResponse and read by whoever
     * receives onSuccess.
     */
    public static class Config implements Parcelable {
        /**
         * Static, so it is shared by all instances and is not written to the parcel or copied by
         * clone.
         */
        public static String     name           = "rtcparams";
        public String taskId = "";
        public String appServer = "";
        public int appPort = 0;
        public String preferPubOutIp = "";
        /**
         * The 5000 default holds only for a Config built elsewhere; onResponse overwrites it with
         * mCodeRate.
         */
        public int bitrateKbps = 5*1000; // 5M码率
        public int fps =  30;
        public int noOperationTimeout = 0; // 无操作超时时间
        public int wsProxy = 0;
        public boolean useSecurityProtocol = false;
        public String webServerIp = "";
        public int webServerPort = 0;
        /**
         * onResponse never sets wm, so there it stays 0, yet it is copied, parcelled and printed
         * like the other fields.
         */
        public int wm = 0;
        public int playerMode = PLAYER_MODE_NORMAL;
        public int userType = USER_TYPE_PLAYER;
        public String nickname = "";
        public String roomCode = "";
        public String bgColor = "";
        public boolean useGamepad = false;
        public String appilId = "";
        public String touchOperateMode = TOUCH_OPERATE_MODE_MOUSE;
        public String regionId = "";
        public int initWinSize = 0;

        @Override
        public String toString() {
            return "Config{" +
                    "taskId='" + taskId + '\'' +
                    ", appServer='" + appServer + '\'' +
                    ", appPort=" + appPort +
                    ", preferPubOutIp='" + preferPubOutIp + '\'' +
                    ", bitrateKbps=" + bitrateKbps +
                    ", fps=" + fps +
                    ", noOperationTimeout=" + noOperationTimeout +
                    ", wsProxy=" + wsProxy +
                    ", useSecurityProtocol=" + useSecurityProtocol +
                    ", webServerIp='" + webServerIp + '\'' +
                    ", webServerPort=" + webServerPort +
                    ", wm=" + wm +
                    ", playerMode=" + playerMode +
                    ", userType=" + userType +
                    ", nickname='" + nickname + '\'' +
                    ", roomCode='" + roomCode + '\'' +
                    ", bgColor='" + bgColor + '\'' +
                    ", useGamepad=" + useGamepad +
                    ", appilId='" + appilId + '\'' +
                    ", touchOperateMode='" + touchOperateMode + '\'' +
                    ", regionId='" + regionId + '\'' +
                    ", initWinSize=" + initWinSize +
                    '}';
        }

        /**
         * Builds a new Config and copies each instance field without Object.clone, so Config need
         * not implement Cloneable. The strings are shared, which is harmless because String is
         * immutable. A new field must be added here, in toString and in both parcel methods.
         */
        public Config clone() {
            Config config = new Config();
            config.taskId = taskId;
            config.appServer = appServer;
            config.appPort = appPort;
            config.preferPubOutIp = preferPubOutIp;
            config.bitrateKbps = bitrateKbps;
            config.fps = fps;
            config.noOperationTimeout = noOperationTimeout;
            config.wsProxy = wsProxy;
            config.useSecurityProtocol = useSecurityProtocol;
            config.webServerIp = webServerIp;
            config.webServerPort = webServerPort;
            config.wm = wm;
            config.playerMode = playerMode;
            config.userType = userType;
            config.nickname = nickname;
            config.roomCode = roomCode;
            config.bgColor = bgColor;
            config.useGamepad = useGamepad;
            config.appilId = appilId;
            config.touchOperateMode = touchOperateMode;
            config.regionId = regionId;
            config.initWinSize = initWinSize;
            return config;
        }

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written to the parcel.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order is the parcel format and differs from the declaration order (fps before
            // bitrateKbps, touchOperateMode last). createFromParcel must read in exactly this
            // order; a mismatch shifts every later value.
            dest.writeString(taskId);
            dest.writeString(appServer);
            dest.writeInt(appPort);
            dest.writeInt(fps);
            dest.writeInt(bitrateKbps);
            dest.writeString(preferPubOutIp);
            dest.writeInt(noOperationTimeout);
            dest.writeInt(wsProxy);
            // Booleans travel as the ints 1 or 0, and the reader treats any nonzero value as true.
            dest.writeInt(useSecurityProtocol ? 1 : 0);
            dest.writeString(webServerIp);
            dest.writeInt(webServerPort);
            dest.writeInt(wm);
            dest.writeInt(playerMode);
            dest.writeInt(userType);
            dest.writeString(nickname);
            dest.writeString(roomCode);
            dest.writeString(bgColor);
            dest.writeInt(useGamepad ? 1 : 0);
            dest.writeString(appilId);
            dest.writeString(regionId);
            dest.writeInt(initWinSize);
            dest.writeString(touchOperateMode);
        }


        public static final Creator<Config> CREATOR = new Creator<Config>() {
            // Reads in the same order writeToParcel writes, rebuilding the Config field by field.
            public Config createFromParcel(Parcel source) {
                Config cfg = new Config();
                cfg.taskId = source.readString();
                cfg.appServer = source.readString();
                cfg.appPort = source.readInt();
                cfg.fps = source.readInt();
                cfg.bitrateKbps = source.readInt();
                cfg.preferPubOutIp = source.readString();
                cfg.noOperationTimeout = source.readInt();
                cfg.wsProxy = source.readInt();
                cfg.useSecurityProtocol = source.readInt() != 0;
                cfg.webServerIp = source.readString();
                cfg.webServerPort = source.readInt();
                cfg.wm = source.readInt();
                cfg.playerMode = source.readInt();
                cfg.userType = source.readInt();
                cfg.nickname = source.readString();
                cfg.roomCode = source.readString();
                cfg.bgColor = source.readString();
                cfg.useGamepad = source.readInt() != 0;
                cfg.appilId = source.readString();
                cfg.regionId = source.readString();
                cfg.initWinSize = source.readInt();
                cfg.touchOperateMode = source.readString();
                return cfg;
            }
            // Required by Parcelable.Creator; returns an array of the requested size filled with
            // nulls.
            public Config[] newArray(int size) {
                return new Config[size];
            }
        };
    }
}
