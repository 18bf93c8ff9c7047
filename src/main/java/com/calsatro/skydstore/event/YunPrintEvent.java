/*
 * Wraps one received text message; msg is set once in the constructor.
 */
package com.calsatro.skydstore.event;

/**
 * 云打印收到的消息，由 UdpServer 发出
 */
public class YunPrintEvent {

    private String msg;

    public YunPrintEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
