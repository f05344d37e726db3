/*
 * Defines a Binder interface with a local stub and a remote proxy in the AIDL pattern. asInterface
 * returns the in-process implementation when the binder holds one for DESCRIPTOR, and otherwise
 * wraps the binder in a proxy. The stub itself answers only the interface-descriptor query.
 */
package com.belmevia.sdk.core.event;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IC2CallEvent extends IInterface {
	
	static abstract class CallEventStub extends Binder implements IC2CallEvent {
		private static final String DESCRIPTOR = "com.belmevia.sdk.lib.c2callclient.events.aidl.IC2CallEvent";
			
		public CallEventStub() {
			attachInterface(this, DESCRIPTOR);
		}
		
		public static IC2CallEvent asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
			if ((iface != null) && (iface instanceof IC2CallEvent)) {
				return (IC2CallEvent) iface;
			}
			return new CallEventProxy(obj);
		}

		public static IC2CallEvent getDefaultImpl() {
			return CallEventProxy.defaultImpl;
		}

		/**
		 * Stores the fallback implementation once. A second call throws, and a null argument
		 * stores nothing and returns false.
		 */
		public static boolean setDefaultImpl(IC2CallEvent impl) {
			if (CallEventProxy.defaultImpl != null)
				throw new IllegalStateException("setDefaultImpl() called twice"); 
			else if (impl != null) {
				CallEventProxy.defaultImpl = impl; 
				return true;
			}
			return false;
		} 
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// INTERFACE_TRANSACTION is answered with DESCRIPTOR so a client can check the
			// interface name; every other code goes to Binder's default handling.
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			} 
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class CallEventProxy implements IC2CallEvent {
			private IBinder remote;
			CallEventProxy(IBinder remote) {
				this.remote = remote;
			}
			
            public static IC2CallEvent defaultImpl;
			
			@Override
			public IBinder asBinder() {
				return remote;
			}			
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
	}
}
