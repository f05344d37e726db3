/*
 * Binder glue for an interface with no declared calls. Stub is the service-side Binder, and
 * asInterface returns either that Stub, when it lives in the same process, or a Proxy holding the
 * remote IBinder. Unlike the sibling interfaces, it keeps no default implementation.
 */
package com.belmevia.sdk.lib.common.aidl;

public interface OpenInvite extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.belmevia.sdk.lib.common.aidl.OpenInvite
  {
    /**
     * Both ends must use this same string; the local lookup and the descriptor reply compare
     * against it.
     */
    private static final java.lang.String DESCRIPTOR = "com.belmevia.sdk.lib.common.aidl.IOpenInvite";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.belmevia.sdk.lib.common.aidl.OpenInvite interface,
     * generating a proxy if needed.
     */
    public static com.belmevia.sdk.lib.common.aidl.OpenInvite asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // A hit means the Stub was attached in this process and can be returned as is, with no
      // marshalling.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.belmevia.sdk.lib.common.aidl.OpenInvite))) {
        return ((com.belmevia.sdk.lib.common.aidl.OpenInvite)iin);
      }
      return new com.belmevia.sdk.lib.common.aidl.OpenInvite.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // The descriptor request is the only code answered; anything else is left to Binder's
        // default handling.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements com.belmevia.sdk.lib.common.aidl.OpenInvite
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
    }
  }
}
