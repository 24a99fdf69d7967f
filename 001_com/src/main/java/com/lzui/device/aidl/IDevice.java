/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.lzui.device.aidl;
// 设备信息服务（action com.lzui.idevice.impl）提供的接口

public interface IDevice extends android.os.IInterface
{
  /** Default implementation for IDevice. */
  public static class Default implements com.lzui.device.aidl.IDevice
  {
    /**
     * Every getter in this fallback returns null without any IPC. Once registered through
     * Stub.setDefaultImpl, it is what a Proxy answers with when the remote transact returns false,
     * so callers must accept null for each value.
     */
    @Override public java.lang.String getSn() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getApprresult() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getBoardName() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getGDID() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getIC() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getMac() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getWifiMac() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getModel() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getOsVersion() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getReserved() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getSoftwareVersion() throws android.os.RemoteException
    {
      return null;
    }
    @Override
    public android.os.IBinder asBinder() {
      // This object has no Binder of its own, so any code that needs asBinder(), such as writing
      // the object into a Parcel, gets null.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.lzui.device.aidl.IDevice
  {
    /**
     * The interface token ties client and service together. Each Proxy call writes it first,
     * enforceInterface checks it in onTransact, and attachInterface and queryLocalInterface use it
     * as the lookup key, so both sides must use this exact string.
     */
    private static final java.lang.String DESCRIPTOR = "com.lzui.device.aidl.IDevice";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering this object under DESCRIPTOR is what lets asInterface in the same process
      // return the Stub itself instead of wrapping it in a Proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.lzui.device.aidl.IDevice interface,
     * generating a proxy if needed.
     */
    public static com.lzui.device.aidl.IDevice asInterface(android.os.IBinder obj)
    {
      // A null binder yields a null interface rather than an exception, so callers must check the
      // result before calling any getter.
      if ((obj==null)) {
        return null;
      }
      // queryLocalInterface returns the attached object only when the binder lives in this
      // process. The instanceof check rejects anything else registered under the same descriptor.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.lzui.device.aidl.IDevice))) {
        return ((com.lzui.device.aidl.IDevice)iin);
      }
      // For a remote binder, calls go through a Proxy that turns each getter into a transact call.
      // Nothing is cached, so every asInterface call on a remote binder creates another Proxy.
      return new com.lzui.device.aidl.IDevice.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      // The Stub is its own Binder, so handing this out hands out the object whose onTransact
      // receives the calls.
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      // Each code maps to exactly one getter through the TRANSACTION_ constants below, so a reply
      // always comes from the getter whose constant matches the code the Proxy sent.
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // The framework's descriptor query is answered without enforceInterface, because the
        // caller is asking which interface this binder implements.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_getSn:
        {
          // Reads and checks the token the Proxy wrote first. A caller using a different
          // descriptor gets a SecurityException instead of a result.
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getSn();
          // The no-exception header goes first because Proxy calls readException before
          // readString. Writing the string first would make the client read it as the header.
          reply.writeNoException();
          // A null result is written as a null string and read back as null on the client side.
          reply.writeString(_result);
          return true;
        }
        // This case and the ones after it repeat the same four steps. Only the called getter
        // differs, as fixed by its TRANSACTION_ constant.
        case TRANSACTION_getApprresult:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getApprresult();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getBoardName:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getBoardName();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getGDID:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getGDID();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getIC:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getIC();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getMac:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getMac();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getWifiMac:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getWifiMac();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getModel:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getModel();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getOsVersion:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getOsVersion();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getReserved:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getReserved();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getSoftwareVersion:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getSoftwareVersion();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        default:
        {
          // Codes not listed here go to Binder.onTransact, which returns false for codes it does
          // not handle. The Proxy sees that false as _status and may then fall back to the default
          // implementation.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Client side for a binder in another process. It keeps only the remote binder; each getter
     * sends a request that carries just the interface token and reads one string back.
     */
    private static class Proxy implements com.lzui.device.aidl.IDevice
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        // Returns the wrapped remote binder rather than the proxy, so the underlying object is
        // what gets passed on or compared.
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        // Returns the same token the getters write, without asking the remote side.
        return DESCRIPTOR;
      }
      @Override public java.lang.String getSn() throws android.os.RemoteException
      {
        // Both parcels come from Parcel's pool and are recycled in the finally block. This holds
        // even when transact or readException throws, and when the default implementation answers.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 make this a blocking two-way call: the thread waits until the service has
          // filled _reply.
          boolean _status = mRemote.transact(Stub.TRANSACTION_getSn, _data, _reply, 0);
          // A false status means the remote side did not handle this code. Only then, and only if
          // setDefaultImpl has registered an object, the answer comes from that object instead of
          // from the reply.
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getSn();
          }
          // Rethrows here any exception the service wrote into the reply, and consumes the header
          // that precedes the string.
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        // The String is a separate object from the parcel, so it stays valid after both parcels
        // are recycled.
        return _result;
      }
      @Override public java.lang.String getApprresult() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Same sequence as getSn. The code sent is FIRST_CALL_TRANSACTION + 1, which
          // Stub.onTransact routes to getApprresult on the service.
          boolean _status = mRemote.transact(Stub.TRANSACTION_getApprresult, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getApprresult();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getBoardName() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getBoardName, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getBoardName();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getGDID() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getGDID, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getGDID();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getIC() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getIC, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getIC();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getMac() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getMac, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getMac();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getWifiMac() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getWifiMac, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getWifiMac();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getModel() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Trace for getModel: code FIRST_CALL_TRANSACTION + 7 reaches case TRANSACTION_getModel
          // on the service. The service writes its getModel() result after the no-exception
          // header, and readString below returns it.
          boolean _status = mRemote.transact(Stub.TRANSACTION_getModel, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getModel();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getOsVersion() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getOsVersion, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getOsVersion();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getReserved() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getReserved, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getReserved();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getSoftwareVersion() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // getSoftwareVersion uses the last code, FIRST_CALL_TRANSACTION + 10. A service whose
          // onTransact has no case for it returns false through Binder.onTransact, which sends
          // this call to the default implementation when one is set.
          boolean _status = mRemote.transact(Stub.TRANSACTION_getSoftwareVersion, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getSoftwareVersion();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Shared by every Proxy in the process and by Stub's static accessors. It starts null, and
       * setDefaultImpl writes it at most once.
       */
      public static com.lzui.device.aidl.IDevice sDefaultImpl;
    }
    /**
     * Each code is FIRST_CALL_TRANSACTION (1) plus the method's position, 0 to 10 here, so getSn
     * is 1 and getSoftwareVersion is 11. Client and service must be built from the same method
     * order, or a call runs a different getter.
     */
    static final int TRANSACTION_getSn = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getApprresult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getBoardName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_getGDID = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_getIC = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_getMac = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_getWifiMac = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_getModel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_getOsVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_getReserved = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_getSoftwareVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    /**
     * Only the first non-null implementation is stored. A later call, or a null argument, returns
     * false and leaves the stored value unchanged.
     */
    public static boolean setDefaultImpl(com.lzui.device.aidl.IDevice impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.lzui.device.aidl.IDevice getDefaultImpl() {
      // Returns null until setDefaultImpl has succeeded once.
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /**
   * Reached through a Proxy, each getter is one binder call. It throws RemoteException when that
   * call fails and may return null.
   */
  public java.lang.String getSn() throws android.os.RemoteException;
  public java.lang.String getApprresult() throws android.os.RemoteException;
  public java.lang.String getBoardName() throws android.os.RemoteException;
  public java.lang.String getGDID() throws android.os.RemoteException;
  public java.lang.String getIC() throws android.os.RemoteException;
  public java.lang.String getMac() throws android.os.RemoteException;
  public java.lang.String getWifiMac() throws android.os.RemoteException;
  public java.lang.String getModel() throws android.os.RemoteException;
  public java.lang.String getOsVersion() throws android.os.RemoteException;
  public java.lang.String getReserved() throws android.os.RemoteException;
  public java.lang.String getSoftwareVersion() throws android.os.RemoteException;
}
