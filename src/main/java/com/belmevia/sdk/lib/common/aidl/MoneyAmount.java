/*
 * IPC glue for an interface with no declared calls: Stub is the Binder a service publishes, and
 * asInterface gives a caller either that Stub, when it is in the same process, or a Proxy wrapping
 * the remote IBinder. The Stub also keeps one process-wide default implementation, settable once
 * and readable through getDefaultImpl.
 */
package com.belmevia.sdk.lib.common.aidl;

public interface MoneyAmount extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.belmevia.sdk.lib.common.aidl.MoneyAmount
  {
    /**
     * Must match on both sides of the connection; the local lookup and the descriptor reply both
     * depend on it.
     */
    private static final java.lang.String DESCRIPTOR = "com.belmevia.sdk.lib.common.aidl.IMoneyAmount";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.belmevia.sdk.lib.common.aidl.MoneyAmount interface,
     * generating a proxy if needed.
     */
    public static com.belmevia.sdk.lib.common.aidl.MoneyAmount asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // Finds the Stub only when it was attached in this process; otherwise a Proxy is built
      // around the handle.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.belmevia.sdk.lib.common.aidl.MoneyAmount))) {
        return ((com.belmevia.sdk.lib.common.aidl.MoneyAmount)iin);
      }
      return new com.belmevia.sdk.lib.common.aidl.MoneyAmount.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    public static boolean setDefaultImpl(com.belmevia.sdk.lib.common.aidl.MoneyAmount impl) {
      // The slot can be filled only once, and a second call throws; passing null returns false and
      // stores nothing.
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.belmevia.sdk.lib.common.aidl.MoneyAmount getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Only the descriptor request is handled; all other codes fall through to
        // Binder.onTransact.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements com.belmevia.sdk.lib.common.aidl.MoneyAmount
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
      public static com.belmevia.sdk.lib.common.aidl.MoneyAmount sDefaultImpl;
    }
  }
}
