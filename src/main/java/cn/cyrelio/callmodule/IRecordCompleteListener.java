/*
 * Defines a binder callback that carries a recording's file path and file name from one process to
 * another. Stub receives incoming transactions and hands them to the implementer's onComplete.
 * Proxy turns a client's onComplete call into the same transaction. asInterface chooses between
 * the local object and a Proxy. Both sides must agree on the descriptor string, the transaction
 * code, and writing path before fileName.
 */
package cn.cyrelio.callmodule;

public interface IRecordCompleteListener extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements cn.cyrelio.callmodule.IRecordCompleteListener
    {
        /**
         * Must match on both ends: the proxy writes it as the interface token, onTransact enforces
         * it, and asInterface uses it to look up a local implementation.
         */
        private static final java.lang.String DESCRIPTOR = "cn.cyrelio.callmodule.IRecordCompleteListener";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it within
            // the same process, so asInterface can skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an cn.cyrelio.callmodule.IRecordCompleteListener interface,
         * generating a proxy if needed.
         */
        public static cn.cyrelio.callmodule.IRecordCompleteListener asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof cn.cyrelio.callmodule.IRecordCompleteListener))) {
                return ((cn.cyrelio.callmodule.IRecordCompleteListener)iin);
            }
            // Reached when the binder lives in another process or its local interface is not an
            // IRecordCompleteListener, so calls then go through transact.
            return new cn.cyrelio.callmodule.IRecordCompleteListener.Stub.Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        /**
         * The only method code of this interface; Proxy sends it and onTransact matches it, so
         * both must come from the same definition.
         */
        static final int TRANSACTION_onComplete = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onComplete:
                {
                    // Throws a SecurityException if the caller's interface token differs from
                    // DESCRIPTOR.
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    // Path is read first and fileName second, mirroring the order Proxy.onComplete
                    // writes them; swapping either side would swap the two values.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.onComplete(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        private static class Proxy implements cn.cyrelio.callmodule.IRecordCompleteListener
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
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            /**
             * 录音完成后回调
             *
             * @param path     录音文件路径
             * @param fileName 录音文件名
             */
            @Override public void onComplete(java.lang.String path, java.lang.String fileName) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    _data.writeString(fileName);
                    // Flags 0 makes this a blocking call that returns only after the remote
                    // onComplete has run.
                    mRemote.transact(Stub.TRANSACTION_onComplete, _data, _reply, 0);
                    // Rethrows here any exception the remote side reported in the reply.
                    _reply.readException();
                }
                finally {
                    // Both parcels come from a pool, so they are recycled even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
    /**
     * 录音完成后回调
     *
     * @param path     录音文件路径
     * @param fileName 录音文件名
     */
    public void onComplete(java.lang.String path, java.lang.String fileName) throws android.os.RemoteException;
}
