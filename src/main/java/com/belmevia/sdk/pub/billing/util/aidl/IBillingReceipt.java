/*
 * Binder plumbing for an interface that declares no methods of its own. Stub attaches itself under
 * DESCRIPTOR, answers INTERFACE_TRANSACTION with that string and passes every other code to
 * Binder. asInterface returns the same-process object when the binder has one registered, and
 * otherwise wraps the binder in a Proxy. A process-wide default implementation is kept in
 * Proxy.sDefaultImpl, written once by setDefaultImpl and read by getDefaultImpl.
 */
package com.belmevia.sdk.pub.billing.util.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBillingReceipt extends IInterface {

	public static abstract class Stub extends Binder implements IBillingReceipt {
		private static final String DESCRIPTOR = "com.belmevia.sdk.pub.billing.util.aidl.IBillingReceipt";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IBillingReceipt asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}

			// A non-null result means the binder lives in this process and was attached under
			// DESCRIPTOR, so that object is returned directly instead of through a Proxy.
			IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
			if (localInterface != null && localInterface instanceof IBillingReceipt) {
				return (IBillingReceipt) localInterface;
			}
			return new Proxy(binder);
		}

		public static IBillingReceipt getDefaultImpl() {
			return Proxy.sDefaultImpl;
		}

		public static boolean setDefaultImpl(IBillingReceipt impl) {
			// Only one user of this interface can use this function
			// at a time. This is a heuristic to detect if two different
			// users in the same process use this function.
			if (Proxy.sDefaultImpl != null) {
				throw new IllegalStateException("setDefaultImpl() called twice");
			}
			// A null impl leaves the slot empty and returns false, so a later call with a real
			// implementation can still succeed.
			if (impl != null) {
				Proxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IBillingReceipt {
			private IBinder mRemote;
			public static IBillingReceipt sDefaultImpl;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
		}
	}

	class Default implements IBillingReceipt {

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
