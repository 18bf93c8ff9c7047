/*
 * Stand-in for the Lakala cloud POS SDK's AidlPrinter (com.lkl.cloudpos.aidl.printer), which no
 * registry here serves: the terminal's built-in receipt printer. Stub is a printer with no paper:
 * it is always ready (state 0), takes the lines it is given, writes each (alignment, size,
 * boldness, text) to the log under the tag "AidlPrinter" and tells the listener the print is
 * finished.
 */
package com.lkl.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public interface AidlPrinter extends IInterface {

	int getPrinterState() throws RemoteException;

	void printText(List<PrintItemObj> items, AidlPrinterListener listener) throws RemoteException;

	class Stub extends Binder implements AidlPrinter {

		private static final String DESCRIPTOR = "com.lkl.cloudpos.aidl.printer.AidlPrinter";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** A binder carrying a printer gives that one back; any other gets a stand-in printer. */
		public static AidlPrinter asInterface(IBinder obj) {
			IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof AidlPrinter) {
				return (AidlPrinter) local;
			}
			return new Stub();
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public int getPrinterState() {
			return 0;
		}

		@Override
		public void printText(List<PrintItemObj> items, AidlPrinterListener listener) throws RemoteException {
			for (PrintItemObj item : items) {
				Log.i("AidlPrinter", item.getAlign() + " " + item.getFontSize() + (item.isBold() ? " bold" : "")
						+ ": " + item.getText());
			}
			listener.onPrintFinish();
		}
	}
}
