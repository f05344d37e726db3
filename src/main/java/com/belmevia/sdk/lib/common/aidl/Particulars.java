/*
 * Service-side and client-side Binder code for an interface with no calls of its own. asInterface
 * gives back the local Stub when it is attached in this process, and otherwise a Proxy that only
 * keeps the remote IBinder. The Stub also holds a process-wide default implementation that can be
 * set once.
 */
package com.belmevia.sdk.lib.common.aidl;

public interface Particulars extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.belmevia.sdk.lib.common.aidl.Particulars
  {
    /**
     * Both processes need the identical string, since it keys the local lookup and is sent back
     * for the descriptor request.
     */
    private static final java.lang.String DESCRIPTOR = "com.belmevia.sdk.lib.common.aidl.IParticulars";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.belmevia.sdk.lib.common.aidl.Particulars interface,
     * generating a proxy if needed.
     */
    public static com.belmevia.sdk.lib.common.aidl.Particulars asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // Non-null only when the Stub was attached in this process, so no Proxy or Parcel is needed
      // then.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.belmevia.sdk.lib.common.aidl.Particulars))) {
        return ((com.belmevia.sdk.lib.common.aidl.Particulars)iin);
      }
      return new com.belmevia.sdk.lib.common.aidl.Particulars.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    public static boolean setDefaultImpl(com.belmevia.sdk.lib.common.aidl.Particulars impl) {
      // A second registration throws, even with the same object; null returns false and leaves the
      // slot open.
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.belmevia.sdk.lib.common.aidl.Particulars getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Apart from this descriptor request, every code goes to Binder.onTransact.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements com.belmevia.sdk.lib.common.aidl.Particulars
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
      public static com.belmevia.sdk.lib.common.aidl.Particulars sDefaultImpl;
    }
  }
}
