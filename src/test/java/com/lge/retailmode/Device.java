package com.lge.retailmode;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.firebase.storage.FirebaseStorage;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

/**
 * Does the host's part, as a device does: the phone's model, Play services installed or not, the
 * folder that plays the storage bucket, then the app's start from its manifest.
 */
final class Device {
	private Device() {
	}

	static void setUp(String model, boolean playServices, String bucketRoot) {
		ShadowBuild.setModel(model);
		if (playServices) {
			PackageInfo info = new PackageInfo();
			info.packageName = "com.google.android.gms";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		System.setProperty(FirebaseStorage.ROOT_PROPERTY, bucketRoot);
	}

	/** Starts the launcher activity from the manifest; the main looper runs as it starts. */
	static LaunchActivity launch() {
		return Robolectric.buildActivity(LaunchActivity.class).setup().get();
	}

	/** The user answers what the app asks for, if it asks, and the answer goes back to the activity. */
	static void answerPermissions(LaunchActivity activity, boolean allow) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request == null) {
			return;
		}
		// The permission controller takes the request.
		shadowOf(activity).getNextStartedActivity();
		int[] results = new int[request.requestedPermissions.length];
		if (allow) {
			shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		} else {
			Arrays.fill(results, PackageManager.PERMISSION_DENIED);
		}
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
