package com.calsatro.skydstore.event.cangku;

/**
 * 未读消息数需要重新获取（EventBus 事件，不带数据）
 */
public class MsgCountRefreshEvent {
}
