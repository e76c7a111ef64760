package com.evvirex.larkcore;

/**
 * What a SocketChannelBase reports about its connection and the frames it receives.
 */
public interface SocketChannelObserver {
    void onOpen();

    void onClose();

    void onError(String error);

    void onMessage(String text);

    void onMessage(byte[] bytes);
}
