/*
 * Runs a UDP listener on local port 9999 in its own thread. Each datagram is decoded as GBK text
 * and cut after its last closing brace. The result goes both to the registered IMsg callback and
 * to EventBus as a YunPrintEvent. Send replies to the ip and port given to the constructor through
 * the same socket, so it needs run to have opened that socket first. The loop stops on
 * setUdpLife(false) or on a message containing "*akill=". After the socket closes, udpLife is
 * reset to true so the object can be run again, and udpLifeOver drops to false.
 */
package com.calsatro.skydstore.service;

import android.util.Log;

import com.calsatro.skydstore.event.YunPrintEvent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

import org.greenrobot.eventbus.EventBus;

public class UdpServer implements Runnable {

    private String ip = null;
    private int port = 0;
    /**
     * Static, so the socket opened by the latest run is the one every instance's Send uses.
     */
    private static DatagramSocket ds = null;
    private DatagramPacket dpRcv = null;
    private DatagramPacket dpSend = null;
    private InetSocketAddress inetSocketAddress = null;
    private byte[] msgRcv = new byte[1024];
    /**
     * Volatile because another thread clears it to stop the receive loop; the loop reads it again
     * after each received packet or timeout.
     */
    private volatile boolean udpLife = true;
    /**
     * True from the start of run until the socket fails to open or the loop has closed it;
     * getLifeMsg exposes it.
     */
    private boolean udpLifeOver = true;
    private IMsg iMsg;

    //初始化IP地址和端口号
    public UdpServer(String mIp, int mPort) {
        ip = mIp;
        port = mPort;
    }

    //设置消息接口
    public void setiMsg(IMsg iMsg) {
        this.iMsg = iMsg;
    }

    /**
     * 客户端接收消息接口
     */
    public interface IMsg {
        public void getMsg(String string);
    }

    //设置接收超时
    private void SetSoTime(int timeout) throws SocketException {
        ds.setSoTimeout(timeout);
    }

    //判断是否关闭
    public boolean isUdpLife() {
        return udpLife;
    }

    public boolean getLifeMsg() {
        return udpLifeOver;
    }

    public void setUdpLife(boolean b) {
        udpLife = b;
    }

    /**
     * 客户端发送消息
     */
    public void Send(String sendStr) throws IOException {

        Log.i("SocketInfo", sendStr);
        //发送数据包
        dpSend = new DatagramPacket(sendStr.getBytes(),
                sendStr.getBytes().length, InetAddress.getByName(ip), port);
        ds.send(dpSend);

    }

    @Override
    public void run() {
        udpLifeOver = true;
        try {
            ds = new DatagramSocket(9999);
            Log.i("SocketInfo", "UDP服务器已经启动");
            // With a one-second timeout, receive throws SocketTimeoutException, an IOException
            // caught below, so a cleared udpLife is noticed within about a second.
            SetSoTime(1000);
        } catch (SocketException e) {
            e.printStackTrace();
            udpLifeOver = false;
            return;
        }
        //接收数据缓冲区大小
        dpRcv = new DatagramPacket(msgRcv, msgRcv.length);
        while (udpLife) {
            try {
                //等待输入
                Log.i("SocketInfo", "UDP监听中");
                ds.receive(dpRcv);
                String string = new String(dpRcv.getData(), dpRcv.getOffset(),
                        dpRcv.getLength(), "GBK");
                // For the text {"a":1} followed by padding bytes, endFlag points at the brace and
                // msg keeps only {"a":1}. With no brace, endFlag is -1 and msg is empty.
                int endFlag = string.lastIndexOf("}");
                String msg = string.substring(0, endFlag + 1);
                if (msg.contains("*akill=")) {
                    setUdpLife(false);
                }
                Log.i("SocketInfo", "收到信息：" + msg);
                iMsg.getMsg(msg);
                EventBus.getDefault().post(new YunPrintEvent(msg));
            } catch (IOException e) {
                Log.e("loge", "消息等待超时  重新进入等待");
            }
        }
        ds.close();
        Log.i("SocketInfo", "UDP监听关闭");
        udpLife = true;
        udpLifeOver = false;
    }

}
