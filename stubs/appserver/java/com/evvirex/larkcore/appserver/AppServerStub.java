// Stand-in for the cloud-rendering app server (a game's server, not rebuilt): a MockWebServer
// WebSocket peer that reads the SDK's frames and answers them from what they carry.
package com.evvirex.larkcore.appserver;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

public class AppServerStub {
    public static final int MESSAGE_MAGIC = 538317090;
    // the server's messages
    public static final int VERSION_CHECK_RESPONSE = 2, TASK_RESPONSE = 3, START_STREAM_RESPONSE = 4,
            WEBRTC_OFFER_ANSWER = 5, WEBRTC_ICE_CANDIDATE = 6, WEBRTC_ERROR = 7, PROCESS_NOTICE = 8,
            START_VR_STREAM_RESPONSE = 10, VR_MONITOR_RESPONSE = 11;
    // the client's
    public static final int VERSION_CHECK = 101, TASK_REQUEST = 102, START_STREAM_REQUEST = 103,
            START_VR_STREAM_REQUEST = 104, VR_MONITOR_REQUEST = 105;

    /** The fields of each message a client sends: i int, f float, b boolean, s string (an EyeFov is ffff). */
    private static final Map<Integer, String> LAYOUTS = Map.of(
            VERSION_CHECK, "iiii", TASK_REQUEST, "sis", START_STREAM_REQUEST, "iiii",
            START_VR_STREAM_REQUEST, "iiiiffffffffffbbb", VR_MONITOR_REQUEST, "siiii",
            WEBRTC_OFFER_ANSWER, "ss", WEBRTC_ICE_CANDIDATE, "sis");

    /** A decoded frame: its type and its fields in order. */
    public static class Frame {
        public final int type;
        public final List<Object> fields;

        Frame(int type, List<Object> fields) {
            this.type = type;
            this.fields = fields;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final int[] version;
    private final int streamPort;
    private final Map<String, Integer> tasks = new ConcurrentHashMap<>();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    private final BlockingQueue<Frame> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> texts = new LinkedBlockingQueue<>();

    /**
     * @param version    its own version: major, minor, revise, build
     * @param streamPort the port it streams VR on
     */
    public AppServerStub(int[] version, int streamPort) {
        this.version = version;
        this.streamPort = streamPort;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new Peer(false));
            }
        });
    }

    public void start() throws IOException {
        server.start();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    public String host() {
        return server.getHostName();
    }

    public int port() {
        return server.getPort();
    }

    /** A task the web server started, and the uid of the user it runs for. */
    public void addTask(String taskId, int uid) {
        tasks.put(taskId, uid);
    }

    /**
     * The answer of the web server's proxy (/websocket/{clientId}/{type}): the same peer, which
     * first sends "200" and answers the keep-alive "1000".
     */
    public MockResponse proxyResponse() {
        return new MockResponse().withWebSocketUpgrade(new Peer(true));
    }

    /** Host side: the app's WebRTC failed. */
    public void sendWebrtcError() {
        broadcast(encode(WEBRTC_ERROR));
    }

    /** Host side: the app's process changed, e.g. 0 when it quit. */
    public void sendProcessNotice(int type) {
        broadcast(encode(PROCESS_NOTICE, type));
    }

    /** The next frame of that type the clients sent, or null after the timeout. */
    public Frame next(int type, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        Frame frame;
        while ((frame = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (frame.type == type) {
                return frame;
            }
        }
        return null;
    }

    /** The next text frame the clients sent, or null after the timeout. */
    public String nextText(long timeoutMs) throws InterruptedException {
        return texts.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** The frames received and not yet taken by next. */
    public List<Frame> drain() {
        List<Frame> frames = new ArrayList<>();
        received.drainTo(frames);
        return frames;
    }

    private void broadcast(ByteString frame) {
        for (WebSocket socket : sockets) {
            socket.send(frame);
        }
    }

    private class Peer extends WebSocketListener {
        private final boolean proxied;

        Peer(boolean proxied) {
            this.proxied = proxied;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            sockets.add(webSocket);
            if (proxied) {
                webSocket.send("200");
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            texts.add(text);
            if (proxied && "1000".equals(text)) {
                webSocket.send("1000");
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            Frame frame = decode(bytes.toByteArray());
            if (frame == null) {
                return;
            }
            received.add(frame);
            for (ByteString answer : answer(frame)) {
                webSocket.send(answer);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            sockets.remove(webSocket);
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(webSocket);
        }
    }

    private List<ByteString> answer(Frame frame) {
        List<Object> f = frame.fields;
        switch (frame.type) {
            case VERSION_CHECK:
                return List.of(encode(VERSION_CHECK_RESPONSE, f.get(0).equals(version[0]),
                        version[0], version[1], version[2], version[3],
                        version[0], version[1], version[2], version[3]));
            case TASK_REQUEST: {
                Integer uid = tasks.get((String) f.get(0));
                return List.of(uid != null ? encode(TASK_RESPONSE, 0, uid) : encode(TASK_RESPONSE, 1, 0));
            }
            case START_STREAM_REQUEST:
                return List.of(encode(START_STREAM_RESPONSE, 0));
            case START_VR_STREAM_REQUEST:
                return List.of(encode(START_VR_STREAM_RESPONSE, 0, streamPort));
            case VR_MONITOR_REQUEST:
                return List.of(encode(VR_MONITOR_RESPONSE, tasks.containsKey((String) f.get(0)) ? 0 : 1));
            case WEBRTC_OFFER_ANSWER:
                if (!"offer".equals(f.get(0))) {
                    return List.of();
                }
                // the answer takes the offer's media and the active side of the DTLS setup
                String sdp = ((String) f.get(1)).replace("a=setup:actpass", "a=setup:active");
                return List.of(encode(WEBRTC_OFFER_ANSWER, "answer", sdp),
                        encode(WEBRTC_ICE_CANDIDATE, "0", 0,
                                "candidate:1 1 udp 2122260223 " + host() + " " + streamPort + " typ host"));
            default:
                return List.of();
        }
    }

    private static ByteString encode(int type, Object... fields) {
        ByteBuffer buffer = ByteBuffer.allocate(8 + 4 * fields.length + sumStringBytes(fields));
        buffer.putInt(MESSAGE_MAGIC).putInt(type);
        for (Object field : fields) {
            if (field instanceof Integer) {
                buffer.putInt((Integer) field);
            } else if (field instanceof Float) {
                buffer.putFloat((Float) field);
            } else if (field instanceof Boolean) {
                buffer.put((byte) ((Boolean) field ? 1 : 0));
            } else {
                byte[] bytes = ((String) field).getBytes(StandardCharsets.UTF_8);
                buffer.putInt(bytes.length).put(bytes);
            }
        }
        return ByteString.of(buffer.array(), 0, buffer.position());
    }

    private static int sumStringBytes(Object[] fields) {
        int sum = 0;
        for (Object field : fields) {
            if (field instanceof String) {
                sum += ((String) field).getBytes(StandardCharsets.UTF_8).length;
            }
        }
        return sum;
    }

    /** The frame's type and fields, or null for another magic, a type no client sends or a short frame. */
    private static Frame decode(byte[] data) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            if (buffer.getInt() != MESSAGE_MAGIC) {
                return null;
            }
            int type = buffer.getInt();
            String layout = LAYOUTS.get(type);
            if (layout == null) {
                return null;
            }
            List<Object> fields = new ArrayList<>();
            for (char c : layout.toCharArray()) {
                if (c == 'i') {
                    fields.add(buffer.getInt());
                } else if (c == 'f') {
                    fields.add(buffer.getFloat());
                } else if (c == 'b') {
                    fields.add(buffer.get() != 0);
                } else {
                    byte[] bytes = new byte[buffer.getInt()];
                    buffer.get(bytes);
                    fields.add(new String(bytes, StandardCharsets.UTF_8));
                }
            }
            return new Frame(type, fields);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
