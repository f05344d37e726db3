/*
 * Binder plumbing for an IPC interface that declares no calls of its own. Stub is the service-side
 * Binder, and asInterface turns a received IBinder into either that same Stub, when it lives in
 * this process, or a Proxy that only holds the remote handle. A single process-wide default
 * implementation can be registered and read back through the Stub.
 */
package com.belmevia.sdk.lib.common.aidl;

public interface LoyaltyBase extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.belmevia.sdk.lib.common.aidl.LoyaltyBase
  {
    /**
     * Both processes must agree on this exact string, because queryLocalInterface and the
     * INTERFACE_TRANSACTION reply both use it to identify the interface.
     */
    private static final java.lang.String DESCRIPTOR = "com.belmevia.sdk.lib.common.aidl.ILoyaltyBase";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.belmevia.sdk.lib.common.aidl.LoyaltyBase interface,
     * generating a proxy if needed.
     */
    public static com.belmevia.sdk.lib.common.aidl.LoyaltyBase asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // A non-null result only when the Stub was attached in this process, so a same-process
      // caller gets the object itself and skips Parcel traffic.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.belmevia.sdk.lib.common.aidl.LoyaltyBase))) {
        return ((com.belmevia.sdk.lib.common.aidl.LoyaltyBase)iin);
      }
      return new com.belmevia.sdk.lib.common.aidl.LoyaltyBase.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    public static boolean setDefaultImpl(com.belmevia.sdk.lib.common.aidl.LoyaltyBase impl) {
      // Registering again throws, even with the same object; a null impl returns false and leaves
      // the slot empty for a later call.
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.belmevia.sdk.lib.common.aidl.LoyaltyBase getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // The descriptor query is the only code answered here; every other code goes to Binder's
        // own handling.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements com.belmevia.sdk.lib.common.aidl.LoyaltyBase
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public static com.belmevia.sdk.lib.common.aidl.LoyaltyBase sDefaultImpl;
    }
  }
}
