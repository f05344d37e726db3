/*
 * Binder plumbing for an interface with no declared operations. The Stub is the service-side
 * object, and asInterface hands a caller either that Stub, when it lives in the caller's process,
 * or a Proxy that wraps the remote IBinder and returns it from asBinder. The Stub also keeps one
 * default implementation for the whole process, which can be set only once.
 */
package com.belmevia.sdk.lib.common.aidl;

public interface RegistrationData extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.belmevia.sdk.lib.common.aidl.RegistrationData
  {
    /**
     * Both processes must use the same string; the local lookup and the descriptor reply both
     * depend on it.
     */
    private static final java.lang.String DESCRIPTOR = "com.belmevia.sdk.lib.common.aidl.IRegistrationData";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.belmevia.sdk.lib.common.aidl.RegistrationData interface,
     * generating a proxy if needed.
     */
    public static com.belmevia.sdk.lib.common.aidl.RegistrationData asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // Returns the attached Stub only within its own process; across processes a Proxy is created
      // instead.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.belmevia.sdk.lib.common.aidl.RegistrationData))) {
        return ((com.belmevia.sdk.lib.common.aidl.RegistrationData)iin);
      }
      return new com.belmevia.sdk.lib.common.aidl.RegistrationData.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    public static boolean setDefaultImpl(com.belmevia.sdk.lib.common.aidl.RegistrationData impl) {
      // Any second call throws; a null impl yields false and keeps the slot free for a later
      // registration.
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.belmevia.sdk.lib.common.aidl.RegistrationData getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Only this descriptor request is answered; other codes go to Binder's default handling.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements com.belmevia.sdk.lib.common.aidl.RegistrationData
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
      public static com.belmevia.sdk.lib.common.aidl.RegistrationData sDefaultImpl;
    }
  }
}
