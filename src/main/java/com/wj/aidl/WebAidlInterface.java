/*
 * Each method is a call without arguments that returns one string. The proxy writes the interface
 * token and sends the method's transaction code; the stub's onTransact checks the token, runs the
 * matching method on the service side and writes "no exception" and then the string. Stub and
 * Proxy share the descriptor and the codes, so a change must be made on both sides.
 */
package com.wj.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What the web pages' process asks the app's main process (ProcessService) for: the session
 * cookie and the values the pages need about the signed-in user. Written in the shape aidl
 * generates: WebAidlStub is the service side, asInterface gives callers a proxy (or the stub
 * itself within one process).
 */
public interface WebAidlInterface extends IInterface {

    /** The session cookie of the forum site. */
    String getCookie() throws RemoteException;

    /** The host name of the forum site. */
    String getDomain() throws RemoteException;

    /** The forum site's root address. */
    String getBaseUrl() throws RemoteException;

    /** The signed-in user's uid; empty when no one is signed in. */
    String getToken() throws RemoteException;

    /** The uid the current session belongs to; empty when no one is signed in. */
    String getSessionId() throws RemoteException;

    /** The session's formhash, which the pages send back with every write. */
    String getAppVersion() throws RemoteException;

    abstract class WebAidlStub extends Binder implements WebAidlInterface {

        /**
         * Both ends must use the same descriptor: the proxy writes it as the token and
         * enforceInterface checks it.
         */
        private static final String DESCRIPTOR = "com.wj.aidl.WebAidlInterface";

        /**
         * Codes run in order from FIRST_CALL_TRANSACTION, e.g. getToken is FIRST_CALL_TRANSACTION
         * + 3; the stub and the proxy both use these constants.
         */
        static final int TRANSACTION_getCookie = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getDomain = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getBaseUrl = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getToken = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getSessionId = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getAppVersion = IBinder.FIRST_CALL_TRANSACTION + 5;

        public WebAidlStub() {
            // Registering the descriptor lets queryLocalInterface return this stub to a caller in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service's interface behind the binder: the stub itself when it lives in this
         * process, otherwise a proxy that calls across processes. Null for a null binder.
         */
        public static WebAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Within the same process this returns the stub, and calls skip parcels entirely.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof WebAidlInterface) {
                return (WebAidlInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String result;
            switch (code) {
                // The standard descriptor query is answered without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getCookie:
                    // enforceInterface throws SecurityException when the caller's token is not
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    result = getCookie();
                    break;
                case TRANSACTION_getDomain:
                    data.enforceInterface(DESCRIPTOR);
                    result = getDomain();
                    break;
                case TRANSACTION_getBaseUrl:
                    data.enforceInterface(DESCRIPTOR);
                    result = getBaseUrl();
                    break;
                case TRANSACTION_getToken:
                    data.enforceInterface(DESCRIPTOR);
                    result = getToken();
                    break;
                case TRANSACTION_getSessionId:
                    data.enforceInterface(DESCRIPTOR);
                    result = getSessionId();
                    break;
                case TRANSACTION_getAppVersion:
                    data.enforceInterface(DESCRIPTOR);
                    result = getAppVersion();
                    break;
                default:
                    // Codes not listed here go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
            // Writes "no exception" before the string so that the proxy's readException and
            // readString read in the same order.
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }

        private static class Proxy implements WebAidlInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Flags 0 make the call synchronous: the caller blocks until the service replies.
             */
            private String call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    // readException rethrows an exception the service side wrote into the reply.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels go back to the pool in finally, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCookie() throws RemoteException {
                return call(TRANSACTION_getCookie);
            }

            @Override
            public String getDomain() throws RemoteException {
                return call(TRANSACTION_getDomain);
            }

            @Override
            public String getBaseUrl() throws RemoteException {
                return call(TRANSACTION_getBaseUrl);
            }

            @Override
            public String getToken() throws RemoteException {
                return call(TRANSACTION_getToken);
            }

            @Override
            public String getSessionId() throws RemoteException {
                return call(TRANSACTION_getSessionId);
            }

            @Override
            public String getAppVersion() throws RemoteException {
                return call(TRANSACTION_getAppVersion);
            }
        }
    }
}
