/*
 * Stand-in for the interface of Google Play's in-app billing service, version 3 (the Play Store's
 * AIDL file can't be had here): written by hand the way the aidl tool writes an interface, with only
 * the four calls the app makes. The transaction numbers follow this file's order.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
		static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION;
		/**
		 * Google Play's own interface has getSkuDetails as its second call, so from getBuyIntent
		 * on, these codes sit one lower than the ones that service answers to.
		 */
		static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The service itself when it lives in this process, otherwise a proxy that talks to it. */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IInAppBillingService) {
				return (IInAppBillingService) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < TRANSACTION_isBillingSupported || code > TRANSACTION_consumePurchase) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			int apiVersion = data.readInt();
			String packageName = data.readString();
			reply.writeNoException();
			switch (code) {
			case TRANSACTION_isBillingSupported:
				reply.writeInt(isBillingSupported(apiVersion, packageName, data.readString()));
				break;
			case TRANSACTION_getBuyIntent:
				writeBundle(reply, getBuyIntent(apiVersion, packageName, data.readString(), data.readString(), data.readString()));
				break;
			case TRANSACTION_getPurchases:
				writeBundle(reply, getPurchases(apiVersion, packageName, data.readString(), data.readString()));
				break;
			default:
				reply.writeInt(consumePurchase(apiVersion, packageName, data.readString()));
			}
			return true;
		}

		static void writeBundle(Parcel reply, Bundle bundle) {
			if (bundle == null) {
				reply.writeInt(0);
			} else {
				reply.writeInt(1);
				bundle.writeToParcel(reply, 0);
			}
		}

		private static class Proxy implements IInAppBillingService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			/** Sends one call; the reply is left positioned after the exception header. */
			private Parcel call(int code, int apiVersion, String packageName, String... args) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(apiVersion);
					data.writeString(packageName);
					for (String arg : args) {
						data.writeString(arg);
					}
					remote.transact(code, data, reply, 0);
					reply.readException();
					return reply;
				} catch (RemoteException | RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
			}

			private static int readInt(Parcel reply) {
				try {
					return reply.readInt();
				} finally {
					reply.recycle();
				}
			}

			private static Bundle readBundle(Parcel reply) {
				try {
					return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
				}
			}

			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
				return readInt(call(TRANSACTION_isBillingSupported, apiVersion, packageName, type));
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
					String developerPayload) throws RemoteException {
				return readBundle(call(TRANSACTION_getBuyIntent, apiVersion, packageName, sku, type, developerPayload));
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
					throws RemoteException {
				return readBundle(call(TRANSACTION_getPurchases, apiVersion, packageName, type, continuationToken));
			}

			@Override
			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
				return readInt(call(TRANSACTION_consumePurchase, apiVersion, packageName, purchaseToken));
			}
		}
	}
}
