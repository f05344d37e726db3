/*
 * Client and service Binder glue for an interface that declares no calls. asInterface returns the
 * Stub itself when it is attached in this process, and otherwise a Proxy that holds the remote
 * IBinder. The Stub also carries a process-wide default implementation that may be set once and
 * read back.
 */
package com.belmevia.sdk.lib.common.aidl;

public interface RewardList extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.belmevia.sdk.lib.common.aidl.RewardList
  {
    /**
     * Must be identical in both processes, because it identifies the interface for the local
     * lookup and the descriptor reply.
     */
    private static final java.lang.String DESCRIPTOR = "com.belmevia.sdk.lib.common.aidl.IRewardList";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.belmevia.sdk.lib.common.aidl.RewardList interface,
     * generating a proxy if needed.
     */
    public static com.belmevia.sdk.lib.common.aidl.RewardList asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // Only a Stub attached in this process is found here, so a local caller avoids marshalling.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.belmevia.sdk.lib.common.aidl.RewardList))) {
        return ((com.belmevia.sdk.lib.common.aidl.RewardList)iin);
      }
      return new com.belmevia.sdk.lib.common.aidl.RewardList.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    public static boolean setDefaultImpl(com.belmevia.sdk.lib.common.aidl.RewardList impl) {
      // A repeated registration throws even with the same object; null returns false without
      // filling the slot.
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.belmevia.sdk.lib.common.aidl.RewardList getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // The descriptor request is the only code handled; others are passed to Binder.onTransact.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements com.belmevia.sdk.lib.common.aidl.RewardList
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
      public static com.belmevia.sdk.lib.common.aidl.RewardList sDefaultImpl;
    }
  }
}
