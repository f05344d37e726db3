/*
 * IPC binding for an interface that declares no methods. Stub is what a service publishes, and
 * asInterface turns an IBinder into that same Stub, when it is local, or into a Proxy wrapping the
 * remote handle. One default implementation per process can be stored once and fetched through the
 * Stub.
 */
package com.belmevia.sdk.lib.common.aidl;

public interface Profile extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.belmevia.sdk.lib.common.aidl.Profile
  {
    /**
     * Both sides must share this exact string; it is the key for the local lookup and the reply to
     * the descriptor query.
     */
    private static final java.lang.String DESCRIPTOR = "com.belmevia.sdk.lib.common.aidl.IProfile";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.belmevia.sdk.lib.common.aidl.Profile interface,
     * generating a proxy if needed.
     */
    public static com.belmevia.sdk.lib.common.aidl.Profile asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // Succeeds only for a Stub attached in this process, letting a same-process caller use it
      // directly.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.belmevia.sdk.lib.common.aidl.Profile))) {
        return ((com.belmevia.sdk.lib.common.aidl.Profile)iin);
      }
      return new com.belmevia.sdk.lib.common.aidl.Profile.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    public static boolean setDefaultImpl(com.belmevia.sdk.lib.common.aidl.Profile impl) {
      // Registering twice throws, whatever the argument; null returns false and stores nothing.
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.belmevia.sdk.lib.common.aidl.Profile getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // The descriptor query is the only transaction handled; others go to the Binder
        // superclass.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements com.belmevia.sdk.lib.common.aidl.Profile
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
      public static com.belmevia.sdk.lib.common.aidl.Profile sDefaultImpl;
    }
  }
}
