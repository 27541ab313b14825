package com.lge.retailmode;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.firebase.storage.FirebaseStorage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

	/** Starts the launcher activity and lets the main looper run. */
	static ActivityController<LaunchActivity> launch() {
		ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
		idle();
		return controller;
	}

	/** The user allows what the app asks for, and the answer goes back to the activity. */
	static boolean allowRequestedPermissions(LaunchActivity activity) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request == null) {
			return false;
		}
		shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
		idle();
		return true;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
