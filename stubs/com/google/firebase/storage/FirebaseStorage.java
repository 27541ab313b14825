/*
 * Stand-in for Firebase Storage, whose buckets can't be reached here: a folder on this machine
 * plays them. The object gs://BUCKET/PATH is the file BUCKET/PATH under the folder named by the
 * system property "firebase.storage.root" (default: the sample buckets in stubs/buckets).
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
	public static final String ROOT_PROPERTY = "firebase.storage.root";
	private static final String SCHEME = "gs://";

	public static FirebaseStorage getInstance() {
		return new FirebaseStorage();
	}

	/** Copies from a local folder fail at once or not at all, so there is nothing to retry. */
	public void setMaxDownloadRetryTimeMillis(long maxTransferRetryMillis) {
	}

	public StorageReference getReferenceFromUrl(String fullUrl) {
		if (!fullUrl.startsWith(SCHEME)) {
			throw new IllegalArgumentException("Not a gs:// url: " + fullUrl);
		}
		File root = new File(System.getProperty(ROOT_PROPERTY, "stubs/buckets"));
		return new StorageReference(new File(root, fullUrl.substring(SCHEME.length())));
	}
}
