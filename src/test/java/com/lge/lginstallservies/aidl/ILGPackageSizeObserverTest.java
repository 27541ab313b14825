/*
 * Checks that a stats object and the success flag survive the trip through
 * ILGPackageSizeObserver's Proxy and Stub. mRemote forwards each transaction to mStub, whose
 * callback records the arguments and counts calls. The test can then compare what was sent with
 * what arrived.
 */
package com.lge.lginstallservies.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageStats;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ILGPackageSizeObserverTest {
	private PackageStats mStats;
	private boolean mSucceeded;
	private int mCalls;

	private final ILGPackageSizeObserver.Stub mStub = new ILGPackageSizeObserver.Stub() {
		@Override
		public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
			mStats = stats;
			mSucceeded = succeeded;
			mCalls++;
		}
	};

	/** Another process's binder: no local interface, so asInterface gives the Proxy. */
	private final Binder mRemote = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Handing the parcel straight to the stub plays the binder driver, so the Proxy's
			// writes are checked against the Stub's reads.
			return mStub.onTransact(code, data, reply, flags);
		}
	};

	@Test
	public void statsAndFlagCrossTheBinder() throws Exception {
		PackageStats stats = new PackageStats("com.example.shop");
		stats.codeSize = 1234;
		stats.dataSize = 56;
		ILGPackageSizeObserver proxy = ILGPackageSizeObserver.Stub.asInterface(mRemote);
		proxy.onGetStatsCompleted(stats, true);
		assertEquals("com.example.shop", mStats.packageName);
		assertEquals(1234, mStats.codeSize);
		assertEquals(56, mStats.dataSize);
		assertTrue(mSucceeded);

		// mStats held the first call's stats, so a null after this call shows that a null stats
		// crosses as null.
		proxy.onGetStatsCompleted(null, false);
		assertNull(mStats);
		assertFalse(mSucceeded);
		// Two calls made and two counted, so each proxy call reached the stub exactly once.
		assertEquals(2, mCalls);
	}
}
