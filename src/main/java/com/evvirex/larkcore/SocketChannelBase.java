/*
 * Base for socket channels that keeps the observer fixed at construction and gives every operation
 * an empty default, with isConnected returning false unless a subclass overrides it.
 */
package com.evvirex.larkcore;

import okio.ByteString;

public abstract class SocketChannelBase {
    protected final SocketChannelObserver mSocketChannelObserver;
    SocketChannelBase(SocketChannelObserver observer){
        mSocketChannelObserver = observer;
    }
    void send(byte[] bytes){

    }

    void send(String str){

    }

    void send(ByteString byteString){

    }
    void connect(){

    }

    void close(){

    }

    boolean isConnected(){
        return false;
    }

    void sendKeepAlive(){

    }

    void connect(String host,String cmd,int port){

    }
}
