/*
 * Stand-in for the Lakala cloud POS SDK's AidlPrinterListener (com.lkl.cloudpos.aidl.printer),
 * which no registry here serves: told whether a print finished or failed. Callers extend Stub.
 */
package com.lkl.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPrinterListener extends IInterface {

	void onError(int error) throws RemoteException;

	void onPrintFinish() throws RemoteException;

	abstract class Stub extends Binder implements AidlPrinterListener {

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
