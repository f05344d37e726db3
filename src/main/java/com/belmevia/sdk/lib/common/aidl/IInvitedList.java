/*
 * Binder scaffolding for a method-less interface. The Stub registers under DESCRIPTOR, so a lookup
 * in the same process returns the stub itself. Binders from elsewhere are wrapped in a Proxy that
 * exposes only the underlying binder.
 */
package com.belmevia.sdk.lib.common.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// Declare the interface.
public interface IInvitedList extends IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements IInvitedList
	{
		private static final java.lang.String DESCRIPTOR = "com.belmevia.sdk.lib.common.aidl.IInvitedList";

		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IInvitedList interface, generating a
		 * proxy if needed.
		 */
		public static IInvitedList asInterface(IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			// Null returns null and a matching local object is returned cast. Every other binder
			// gets a new Proxy, so repeated calls do not share proxies.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IInvitedList)))
			{
				return ((IInvitedList) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		/** Stub인 원격측 객체를 로컬로 Export해 주기 위한 Proxy이다. */
		private static class Proxy implements IInvitedList
		{
			private IBinder remote;
			public static IInvitedList defaultImpl;

			Proxy(IBinder remote)
			{
				this.remote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return this.remote;
			}

		}

		public static IInvitedList getDefaultImpl()
		{
			return Proxy.defaultImpl;
		}

		public static boolean setDefaultImpl(IInvitedList impl)
		{
			// The static default is shared by all proxies of this interface. It accepts one
			// non-null value (true), reports false for null while unset, and throws once a value
			// exists.
			if (Proxy.defaultImpl == null && impl != null)
			{
				Proxy.defaultImpl = impl;
				return true;
			}
			else if (Proxy.defaultImpl != null)
			{
				throw new IllegalStateException("setDefaultImpl() called twice");
			}
			return false;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException
		{
			switch (code)
			{
			// Writes the descriptor for the identity query and delegates all other codes to
			// Binder.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}
	}
}
