/*
 * Process-wide event bus built on a lazily created singleton that wraps one serialized
 * PublishSubject. send pushes any object into that subject, and toObservable hands out the same
 * subject for subscribing. Because it is a PublishSubject, a subscriber sees only events sent
 * after it subscribed.
 */
package com.calsatro.skydstore.bill.rxbus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxBus {

	private static RxBus mRxBus = null;

	/**
	 * synchronized so that two threads calling at the same time cannot each create a bus with its
	 * own separate subject.
	 */
	public static synchronized RxBus newInstance() {
		if (mRxBus == null) {

			mRxBus = new RxBus();
		}

		return mRxBus;
	}

	/** 应用内发消息通道 */
	private final Subject<Object, Object> _bus = new SerializedSubject<>(
			PublishSubject.create());

	/** 发送消息 */
	public void send(Object o) {
		// The SerializedSubject wrapper serializes concurrent onNext calls; an event sent while
		// there are no observers is dropped.
		_bus.onNext(o);
	}

	/** 接收消息 用于业务逻辑的订阅和接收 */
	public Observable<Object> toObservable() {
		return _bus;
	}

	/** 判断是否有订阅者 */
	public boolean hasObservable() {
		return _bus.hasObservers();
	}

}
