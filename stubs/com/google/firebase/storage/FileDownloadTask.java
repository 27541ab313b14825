/*
 * Stand-in for Firebase Storage's download of an object into a file (see FirebaseStorage). The
 * copy runs on the main looper, a chunk at a time, once the caller has attached its listeners:
 * progress after each chunk, then success, or failure when the object is missing, the copy fails
 * or the task was cancelled. Listeners given an activity are left out once it is finishing.
 */
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Each main-looper turn copies one chunk, updates the transferred count and posts the next turn;
 * the result reaches the caller only through the listener lists.
 */
public class FileDownloadTask {
	private static final int CHUNK_SIZE = 8192;

	private final File mSource;
	private final File mDestination;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Scoped<OnSuccessListener<? super TaskSnapshot>>> mSuccessListeners = new ArrayList<>();
	private final List<Scoped<OnFailureListener>> mFailureListeners = new ArrayList<>();
	private final List<Scoped<OnProgressListener<? super TaskSnapshot>>> mProgressListeners = new ArrayList<>();
	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			step();
		}
	};
	private volatile boolean mCancelled;
	private InputStream mIn;
	private OutputStream mOut;
	private long mTransferred;

	public class TaskSnapshot {
		private final long mBytesTransferred = mTransferred;

		public long getBytesTransferred() {
			return mBytesTransferred;
		}

		public long getTotalByteCount() {
			return mSource.length();
		}
	}

	private static class Scoped<L> {
		final Activity activity;
		final L listener;

		Scoped(Activity activity, L listener) {
			this.activity = activity;
			this.listener = listener;
		}

		/**
		 * Here a listener is skipped only while its activity is finishing or destroyed, unlike
		 * Firebase, which removes it once the activity stops.
		 */
		boolean isLive() {
			return activity == null || !(activity.isFinishing() || activity.isDestroyed());
		}
	}

	FileDownloadTask(File source, File destination) {
		mSource = source;
		mDestination = destination;
		mHandler.post(mStep);
	}

	public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
		mSuccessListeners.add(new Scoped<OnSuccessListener<? super TaskSnapshot>>(null, listener));
		return this;
	}

	public FileDownloadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
		mFailureListeners.add(new Scoped<OnFailureListener>(activity, listener));
		return this;
	}

	public FileDownloadTask addOnProgressListener(Activity activity, OnProgressListener<? super TaskSnapshot> listener) {
		mProgressListeners.add(new Scoped<OnProgressListener<? super TaskSnapshot>>(activity, listener));
		return this;
	}

	/**
	 * This stub always returns true, even after the copy has ended, unlike Firebase, which returns
	 * false for a task already complete.
	 */
	public boolean cancel() {
		mCancelled = true;
		return true;
	}

	private void step() {
		try {
			if (mCancelled) {
				throw new IOException("The download was cancelled.");
			}
			if (mIn == null) {
				if (!mSource.isFile()) {
					throw new FileNotFoundException("Object does not exist at location: " + mSource);
				}
				mIn = new FileInputStream(mSource);
				mOut = new FileOutputStream(mDestination);
			}
			byte[] buffer = new byte[CHUNK_SIZE];
			int read = mIn.read(buffer);
			if (read < 0) {
				close();
				TaskSnapshot snapshot = new TaskSnapshot();
				dispatch(mSuccessListeners, l -> l.onSuccess(snapshot));
				return;
			}
			mOut.write(buffer, 0, read);
			mTransferred += read;
			TaskSnapshot snapshot = new TaskSnapshot();
			dispatch(mProgressListeners, l -> l.onProgress(snapshot));
			mHandler.post(mStep);
		} catch (IOException e) {
			close();
			dispatch(mFailureListeners, l -> l.onFailure(e));
		}
	}

	private static <L> void dispatch(List<Scoped<L>> listeners, Consumer<L> call) {
		for (Scoped<L> s : listeners) {
			if (s.isLive()) {
				call.accept(s.listener);
			}
		}
	}

	private void close() {
		try {
			if (mIn != null) {
				mIn.close();
			}
			if (mOut != null) {
				mOut.close();
			}
		} catch (IOException e) {
			// The copy is over either way.
		}
	}
}
