/*
 * lib_larkcore: the native half of ProtoWrap, the codec of the messages between the SDK and its
 * app server.
 *
 * A frame is MESSAGE_MAGIC (int32), the message type (int32), then the fields in the order of
 * the Java parameters. Numbers are big-endian: int and float 4 bytes (a float as its IEEE-754
 * bits), boolean 1 byte; a string is its UTF-8 byte length (int32) then the bytes; an EyeFov is
 * its left, right, up and down floats. A frame with another magic, or too short, is type 0.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <string.h>

#define MESSAGE_MAGIC 538317090

/* the server's messages, ProtoWrap.ToClientMessageType */
#define MSG_NOT_SET 0
#define VERSION_CHECK_RESPONSE 2
#define TASK_RESPONSE 3
#define START_STREAM_RESPONSE 4
#define WEBRTC_OFFER_ANSWER 5
#define WEBRTC_ICE_CANDIDATE 6
#define START_VR_STREAM_RESPONSE 10
#define VR_MONITOR_RESPONSE 11
/* the client's */
#define VERSION_CHECK 101
#define TASK_REQUEST 102
#define START_STREAM_REQUEST 103
#define START_VR_STREAM_REQUEST 104
#define VR_MONITOR_REQUEST 105

/* a cursor over a Java byte array; ok turns 0 once a read or write would pass the end */
typedef struct {
    JNIEnv *env;
    jbyte *data;
    jsize len;
    jsize pos;
    int ok;
} Cursor;

static int room(Cursor *c, jsize n) {
    if (c->ok && n >= 0 && c->len - c->pos >= n) {
        return 1;
    }
    c->ok = 0;
    return 0;
}

static void put_int(Cursor *c, int32_t v) {
    if (room(c, 4)) {
        uint32_t u = (uint32_t) v;
        for (int i = 0; i < 4; i++) {
            c->data[c->pos++] = (jbyte) (u >> (24 - 8 * i));
        }
    }
}

static void put_float(Cursor *c, float f) {
    int32_t v;
    memcpy(&v, &f, 4);
    put_int(c, v);
}

static void put_bool(Cursor *c, jboolean b) {
    if (room(c, 1)) {
        c->data[c->pos++] = b ? 1 : 0;
    }
}

/* the string's UTF-8 bytes, through String.getBytes("UTF-8") */
static void put_string(Cursor *c, jstring s) {
    JNIEnv *env = c->env;
    if (s == NULL) {
        c->ok = 0;
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, s);
    jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    if (bytes == NULL) {
        c->ok = 0;
        return;
    }
    jsize n = (*env)->GetArrayLength(env, bytes);
    put_int(c, n);
    if (room(c, n)) {
        (*env)->GetByteArrayRegion(env, bytes, 0, n, c->data + c->pos);
        c->pos += n;
    }
}

static void put_fov(Cursor *c, jobject fov) {
    JNIEnv *env = c->env;
    if (fov == NULL) {
        c->ok = 0;
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, fov);
    const char *sides[] = {"left", "right", "up", "down"};
    for (int i = 0; i < 4; i++) {
        put_float(c, (*env)->GetFloatField(env, fov, (*env)->GetFieldID(env, cls, sides[i], "F")));
    }
}

static int32_t get_int(Cursor *c) {
    uint32_t u = 0;
    if (room(c, 4)) {
        for (int i = 0; i < 4; i++) {
            u = (u << 8) | (uint8_t) c->data[c->pos++];
        }
    }
    return (int32_t) u;
}

static jboolean get_bool(Cursor *c) {
    return room(c, 1) && c->data[c->pos++] != 0;
}

/* a Java String from the frame's UTF-8 bytes, through new String(bytes, "UTF-8") */
static jstring get_string(Cursor *c) {
    JNIEnv *env = c->env;
    jsize n = get_int(c);
    if (!room(c, n)) {
        return NULL;
    }
    jbyteArray bytes = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, bytes, 0, n, c->data + c->pos);
    c->pos += n;
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    return (jstring) (*env)->NewObject(env, cls, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

/* An encoder writes into the caller's array; a decoder reads from it. */
static Cursor open_cursor(JNIEnv *env, jbyteArray array, jsize len) {
    Cursor c = {env, NULL, 0, 0, 1};
    if (array == NULL) {
        c.ok = 0;
        return c;
    }
    jsize size = (*env)->GetArrayLength(env, array);
    c.len = (len >= 0 && len < size) ? len : size;
    c.data = (*env)->GetByteArrayElements(env, array, NULL);
    c.ok = c.data != NULL;
    return c;
}

/* Ends an encoder: the bytes written, or -1 when the message did not fit. */
static jint finish_encode(Cursor *c, jbyteArray array) {
    if (c->data != NULL) {
        (*c->env)->ReleaseByteArrayElements(c->env, array, c->data, c->ok ? 0 : JNI_ABORT);
    }
    return c->ok ? c->pos : -1;
}

static void finish_decode(Cursor *c, jbyteArray array) {
    if (c->data != NULL) {
        (*c->env)->ReleaseByteArrayElements(c->env, array, c->data, JNI_ABORT);
    }
}

static Cursor start_encode(JNIEnv *env, jbyteArray buffer, int32_t type) {
    Cursor c = open_cursor(env, buffer, -1);
    put_int(&c, MESSAGE_MAGIC);
    put_int(&c, type);
    return c;
}

/* The frame's type, or MSG_NOT_SET for another magic or a frame too short. */
static int32_t read_header(Cursor *c) {
    int32_t magic = get_int(c);
    int32_t type = get_int(c);
    return (c->ok && magic == MESSAGE_MAGIC) ? type : MSG_NOT_SET;
}

/* Opens a decoder on a frame of the given type; ok is 0 when the frame is not one. */
static Cursor start_decode(JNIEnv *env, jbyteArray data, jint len, int32_t type) {
    Cursor c = open_cursor(env, data, len);
    if (read_header(&c) != type) {
        c.ok = 0;
    }
    return c;
}

/* an object of the parse method's own class, through the constructor of that signature */
static jobject new_object(JNIEnv *env, jclass cls, const char *sig, ...) {
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", sig);
    va_list args;
    va_start(args, sig);
    jobject obj = (*env)->NewObjectV(env, cls, init, args);
    va_end(args);
    return obj;
}

JNIEXPORT jint JNICALL
Java_com_evvirex_larkcore_ProtoWrap_nativeToClientMessageType(JNIEnv *env, jclass cls, jbyteArray data, jint len) {
    Cursor c = open_cursor(env, data, len);
    int32_t type = read_header(&c);
    finish_decode(&c, data);
    return type;
}

/* encoders */

JNIEXPORT jint JNICALL
Java_com_evvirex_larkcore_ProtoWrap_00024VersionCheck_nativeAssignByteArray(JNIEnv *env, jobject self, jbyteArray buffer,
        jint maj, jint min, jint rev, jint bul) {
    Cursor c = start_encode(env, buffer, VERSION_CHECK);
    put_int(&c, maj);
    put_int(&c, min);
    put_int(&c, rev);
    put_int(&c, bul);
    return finish_encode(&c, buffer);
}

JNIEXPORT jint JNICALL
Java_com_evvirex_larkcore_ProtoWrap_00024TaskRequest_nativeAssignByteArray(JNIEnv *env, jobject self, jbyteArray buffer,
        jstring taskId, jint type, jstring nickname) {
    Cursor c = start_encode(env, buffer, TASK_REQUEST);
    put_string(&c, taskId);
    put_int(&c, type);
    put_string(&c, nickname);
    return finish_encode(&c, buffer);
}

JNIEXPORT jint JNICALL
Java_com_evvirex_larkcore_ProtoWrap_00024StartStreamRequest_nativeAssignByteArray(JNIEnv *env, jobject self,
        jbyteArray buffer, jint width, jint height, jint fps, jint bitrate) {
    Cursor c = start_encode(env, buffer, START_STREAM_REQUEST);
    put_int(&c, width);
    put_int(&c, height);
    put_int(&c, fps);
    put_int(&c, bitrate);
    return finish_encode(&c, buffer);
}

JNIEXPORT jint JNICALL
Java_com_evvirex_larkcore_ProtoWrap_00024StartVrStreamRequest_nativeAssignByteArray(JNIEnv *env, jobject self,
        jbyteArray buffer, jint width, jint height, jint fps, jint bitrate, jfloat ipd, jfloat roomSet,
        jobject fovLeft, jobject fovRight, jboolean hasTouchController, jboolean useKcp, jboolean useH265) {
    Cursor c = start_encode(env, buffer, START_VR_STREAM_REQUEST);
    put_int(&c, width);
    put_int(&c, height);
    put_int(&c, fps);
    put_int(&c, bitrate);
    put_float(&c, ipd);
    put_float(&c, roomSet);
    put_fov(&c, fovLeft);
    put_fov(&c, fovRight);
    put_bool(&c, hasTouchController);
    put_bool(&c, useKcp);
    put_bool(&c, useH265);
    return finish_encode(&c, buffer);
}

JNIEXPORT jint JNICALL
Java_com_evvirex_larkcore_ProtoWrap_00024VrMonitorRequest_nativeAssignByteArray(JNIEnv *env, jobject self,
        jbyteArray buffer, jstring taskId, jint width, jint height, jint fps, jint bitrate) {
    Cursor c = start_encode(env, buffer, VR_MONITOR_REQUEST);
    put_string(&c, taskId);
    put_int(&c, width);
    put_int(&c, height);
    put_int(&c, fps);
    put_int(&c, bitrate);
    return finish_encode(&c, buffer);
}

JNIEXPORT jint JNICALL
Java_com_evvirex_larkcore_ProtoWrap_00024WebrtcOfferAnswer_nativeAssignByteArray(JNIEnv *env, jobject self,
        jbyteArray buffer, jstring type, jstring sdp) {
    Cursor c = start_encode(env, buffer, WEBRTC_OFFER_ANSWER);
    put_string(&c, type);
    put_string(&c, sdp);
    return finish_encode(&c, buffer);
}

JNIEXPORT jint JNICALL
Java_com_evvirex_larkcore_ProtoWrap_00024WebrtcIceCandidate_nativeAssignByteArray(JNIEnv *env, jobject self,
        jbyteArray buffer, jstring sdpMid, jint sdpMLineIndex, jstring candidate) {
    Cursor c = start_encode(env, buffer, WEBRTC_ICE_CANDIDATE);
    put_string(&c, sdpMid);
    put_int(&c, sdpMLineIndex);
    put_string(&c, candidate);
    return finish_encode(&c, buffer);
}

/* decoders: null, or -1 where the native returns an int, for a frame that is not theirs */

JNIEXPORT jobject JNICALL
Java_com_evvirex_larkcore_ProtoWrap_00024VersionCheckResponse_nativeParse(JNIEnv *env, jclass cls, jbyteArray data,
        jint len) {
    Cursor c = start_decode(env, data, len, VERSION_CHECK_RESPONSE);
    jboolean response = get_bool(&c);
    jint v[8];
    for (int i = 0; i < 8; i++) {
        v[i] = get_int(&c);
    }
    finish_decode(&c, data);
    if (!c.ok) {
        return NULL;
    }
    return new_object(env, cls, "(ZIIIIIIII)V", response,
                      v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7]);
}

/* a response of a type and one more int, e.g. a task's uid or a stream's port */
static jobject parse_type_and_int(JNIEnv *env, jclass cls, jbyteArray data, jint len, int32_t msg) {
    Cursor c = start_decode(env, data, len, msg);
    jint type = get_int(&c);
    jint value = get_int(&c);
    finish_decode(&c, data);
    return c.ok ? new_object(env, cls, "(II)V", type, value) : NULL;
}

JNIEXPORT jobject JNICALL
Java_com_evvirex_larkcore_ProtoWrap_00024TaskResponse_nativeParse(JNIEnv *env, jclass cls, jbyteArray data, jint len) {
    return parse_type_and_int(env, cls, data, len, TASK_RESPONSE);
}

static jint parse_type_only(JNIEnv *env, jbyteArray data, jint len, int32_t msg) {
    Cursor c = start_decode(env, data, len, msg);
    jint type = get_int(&c);
    finish_decode(&c, data);
    return c.ok ? type : -1;
}

JNIEXPORT jint JNICALL
Java_com_evvirex_larkcore_ProtoWrap_00024StartStreamResponse_nativeParse(JNIEnv *env, jclass cls, jbyteArray data,
        jint len) {
    return parse_type_only(env, data, len, START_STREAM_RESPONSE);
}

JNIEXPORT jint JNICALL
Java_com_evvirex_larkcore_ProtoWrap_00024VrMonitorResponse_nativeParse(JNIEnv *env, jclass cls, jbyteArray data,
        jint len) {
    return parse_type_only(env, data, len, VR_MONITOR_RESPONSE);
}

JNIEXPORT jobject JNICALL
Java_com_evvirex_larkcore_ProtoWrap_00024StartVrStreamResponse_nativeParse(JNIEnv *env, jclass cls, jbyteArray data,
        jint len) {
    return parse_type_and_int(env, cls, data, len, START_VR_STREAM_RESPONSE);
}

JNIEXPORT jobject JNICALL
Java_com_evvirex_larkcore_ProtoWrap_00024WebrtcOfferAnswer_nativeParse(JNIEnv *env, jclass cls, jbyteArray data,
        jint len) {
    Cursor c = start_decode(env, data, len, WEBRTC_OFFER_ANSWER);
    jstring type = get_string(&c);
    jstring sdp = get_string(&c);
    finish_decode(&c, data);
    if (!c.ok) {
        return NULL;
    }
    return new_object(env, cls, "(Ljava/lang/String;Ljava/lang/String;)V", type, sdp);
}

JNIEXPORT jobject JNICALL
Java_com_evvirex_larkcore_ProtoWrap_00024WebrtcIceCandidate_nativeParse(JNIEnv *env, jclass cls, jbyteArray data,
        jint len) {
    Cursor c = start_decode(env, data, len, WEBRTC_ICE_CANDIDATE);
    jstring sdpMid = get_string(&c);
    jint index = get_int(&c);
    jstring candidate = get_string(&c);
    finish_decode(&c, data);
    if (!c.ok) {
        return NULL;
    }
    return new_object(env, cls, "(Ljava/lang/String;ILjava/lang/String;)V", sdpMid, index, candidate);
}
