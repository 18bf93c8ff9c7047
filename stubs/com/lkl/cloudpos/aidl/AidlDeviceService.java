/*
 * Stand-in for the Lakala cloud POS SDK's AidlDeviceService (com.lkl.cloudpos.aidl), which no
 * registry here serves: the terminal's device service, handing out its built-in printer. The
 * terminal's own service can't be spoken to without its SDK, so Stub is the device itself: a
 * service binder carrying one gives that one back, and any other binder gets a stand-in device
 * whose printer is the stand-in AidlPrinter.Stub.
 */
package com.lkl.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.lkl.cloudpos.aidl.printer.AidlPrinter;

public interface AidlDeviceService extends IInterface {

	IBinder getPrinter() throws RemoteException;

	class Stub extends Binder implements AidlDeviceService {

		private static final String DESCRIPTOR = "com.lkl.cloudpos.aidl.AidlDeviceService";

		private final AidlPrinter.Stub printer = new AidlPrinter.Stub();

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static AidlDeviceService asInterface(IBinder obj) {
			IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof AidlDeviceService) {
				return (AidlDeviceService) local;
			}
			return new Stub();
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public IBinder getPrinter() {
			return printer;
		}
	}
}
