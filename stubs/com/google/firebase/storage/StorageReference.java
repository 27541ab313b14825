/*
 * Stand-in for Firebase Storage's reference to an object: a file under the folder that plays the
 * bucket (see FirebaseStorage).
 */
package com.google.firebase.storage;

import java.io.File;

public class StorageReference {
	private final File mFile;

	StorageReference(File file) {
		mFile = file;
	}

	public StorageReference child(String pathString) {
		return new StorageReference(new File(mFile, pathString));
	}

	public FileDownloadTask getFile(File destinationFile) {
		return new FileDownloadTask(mFile, destinationFile);
	}
}
