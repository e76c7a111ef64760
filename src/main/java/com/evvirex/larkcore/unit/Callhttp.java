/*
 * Runs one HTTP request per constructor call on a new background thread, turns the response body
 * into an instance of the given class through ToJavaBean and sends it to the caller's Handler as a
 * Message tagged with what. The first constructor POSTs a JSON object built from key/value
 * varargs; the other two send GET, and the second also copies arg1 into the message. On any
 * exception the handler receives no message; a toast is posted to the main thread instead, except
 * that a JSON error in either GET constructor is only printed.
 */
package com.evvirex.larkcore.unit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Callhttp {

    /**
     * value holds alternating keys and values. urlpath is the POST target URL.
     */
    public Callhttp(int what, Context context, Class<?> obj, Handler handler, String urlpath, String... value) {
        //new thread to connect server
        new Thread(() -> {
            HttpURLConnection connection;
            try {
                connection = (HttpURLConnection) new URL(urlpath).openConnection();
                //设置请求超时
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("POST");
                // Required before getOutputStream below, which otherwise throws ProtocolException.
                connection.setDoOutput(true);
                //设置发送json参数
                connection.setRequestProperty("Content-type", "application/json;charset=UTF-8");
                //创建提交Json参数输出操作对象
                OutputStream out = connection.getOutputStream();
                // key/value pairs; a trailing key without a value is sent as null
                JSONObject json = new JSONObject();
                // For value {"user","u1","pwd","p"} the loop runs with j = 0 and 2 and builds
                // {"user":"u1","pwd":"p"}; a repeated key keeps its last value because put
                // overwrites.
                int size = value.length;
                for (int j = 0; j < size; j += 2) {
                    if (j + 1 >= size) {
                        json.put(value[j], null);
                    }else {
                        json.put(value[j], value[j+1]);
                    }
                }

                //写入字节到输出流
                out.write(json.toString().getBytes());

                Log.e("发送数据：", json.toString());
                Log.e("url：", urlpath);
                // Sends the request and waits for the reply; an HTTP error status of 400 or above
                // makes this throw an IOException, which ends in the 服务器不可用 branch.
                InputStream in = connection.getInputStream();

                //Transfer InputStream to String format
                String info = readStreamToString(in);

                Log.e("value：", info);

                // Message.obtain takes a pooled Message; handler.sendMessage below delivers it on
                // the thread of the handler's Looper.
                Message msg = Message.obtain();
                msg.what = what;
                // Fills a new instance of obj through its setters; a body that is not a JSON
                // object throws JSONException here, so no message is sent.
                msg.obj = ToJavaBean.toJavaBean(info, obj);

                //connected successfully
                handler.sendMessage(msg);

                //Close all Io operation.
                in.close();
                out.close();
            } catch (MalformedURLException e) {
                // MalformedURLException extends IOException, so this catch must stay before the
                // IOException one. The toast is shown on the main thread, and this one ends.
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(context.getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show());
                Log.e("请检查网络连接", "请检查网络连接");
                e.printStackTrace();
            } catch (IOException |JSONException e) {
                // JSON errors from the body share this toast with network and server failures, so
                // the toast text alone does not tell them apart.
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(context.getApplicationContext(), "服务器不可用", Toast.LENGTH_SHORT).show());
                Log.e("服务器不可用", "服务器不可用");
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Same GET flow as the constructor below, except that arg1 is copied into the message next to
     * what and the url is logged before the response is read.
     */
    public Callhttp(int what, int arg1, Context context, Class<?> obj, Handler handler, String urlpath) {
        //new thread to connect server
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection;
                try {
                    //通过url开启一个Http连接
                    connection = (HttpURLConnection) new URL(urlpath).openConnection();
                    //设置请求超时，单位是毫秒
                    connection.setConnectTimeout(5000);
                    //请求方式，需要大写（一般是GET或者POST）
                    connection.setRequestMethod("GET");

                    Log.e("url：", urlpath);

                    InputStream in = connection.getInputStream();
                    //Transfer InputStream to String format

                    String info = readStreamToString(in);


                    Log.e("value：", info);

                    Message msg = Message.obtain();
                    msg.arg1 = arg1;
                    msg.what = what;
                    msg.obj = ToJavaBean.toJavaBean(info, obj);
                    //connected successfully
                    handler.sendMessage(msg);
                    in.close();

                } catch (MalformedURLException e) {
                    new Handler(Looper.getMainLooper()).post(() ->
                            Toast.makeText(context.getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show());
                    Log.e("请检查网络连接", "请检查网络连接");
                    e.printStackTrace();
                } catch (IOException e) {
                    new Handler(Looper.getMainLooper()).post(() ->
                            Toast.makeText(context.getApplicationContext(), "服务器不可用", Toast.LENGTH_SHORT).show());
                    Log.e("服务器不可用", "服务器不可用");
                    e.printStackTrace();
                } catch (JSONException e) {
                    // A body that is not valid JSON is only printed: no toast is shown and the
                    // handler gets no message.
                    e.printStackTrace();
                }
            }
        }).start();
    }
    public Callhttp(int what, Context context, Class<?> obj, Handler handler, String urlpath) {
        //new thread to connect server
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection;
                try {
                    //通过url开启一个Http连接
                    connection = (HttpURLConnection) new URL(urlpath).openConnection();
                    //设置请求超时，单位是毫秒
                    connection.setConnectTimeout(5000);
                    //请求方式，需要大写（一般是GET或者POST）
                    connection.setRequestMethod("GET");
                    InputStream in = connection.getInputStream();
                    //Transfer InputStream to String format
                    String info = readStreamToString(in);

                    // Logged after the body is read, so a failed request leaves no url entry in
                    // the log.
                    Log.e("url：", urlpath);
                    Log.e("value：", info);


                    Message msg = Message.obtain();
                    msg.what = what;
                    msg.obj = ToJavaBean.toJavaBean(info, obj);
                    //connected successfully
                    handler.sendMessage(msg);
                    in.close();

                } catch (MalformedURLException e) {
                    new Handler(Looper.getMainLooper()).post(() ->
                            Toast.makeText(context.getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show());
                    Log.e("请检查网络连接", "请检查网络连接");
                    e.printStackTrace();
                } catch (IOException e) {
                    new Handler(Looper.getMainLooper()).post(() ->
                            Toast.makeText(context.getApplicationContext(), "服务器不可用", Toast.LENGTH_SHORT).show());
                    Log.e("服务器不可用", "服务器不可用");
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1 and decodes the bytes once at
     * the end with the platform default charset, so a multi-byte character split across two reads
     * still decodes correctly; an empty body gives empty text.
     */
    public String readStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream baos =  new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while((len = in.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        String infos = baos.toString();
        // Closes the stream the caller passed in before the text is returned.
        in.close();
        baos.close();
        return infos;
    }

}
