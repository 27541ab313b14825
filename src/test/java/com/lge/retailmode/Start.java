/*
 * Runs the app's start once, on a device with Play services whose permission request is allowed.
 * The model and storage root come from system properties, LG-H870 and stubs/buckets when unset. It
 * prints the phone line or a note, the model picker, the content heading, the single-content text
 * or the content list, any dialog still showing, and whether the activity ended. It asserts
 * nothing, so it fails only if the start throws.
 */
package com.lge.retailmode;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.lge.retailmode.odm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start, outside the default test run: mvn -q test -Dtest=Start [-Dmodel=LG-H870]
 * [-Dfirebase.storage.root=FOLDER]. A device with Play services, the phone model given, the app's
 * permissions allowed when it asks; prints what the start screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Device.setUp(System.getProperty("model", "LG-H870"), true, System.getProperty("firebase.storage.root", "stubs/buckets"));
		LaunchActivity activity = Device.launch();
		Device.answerPermissions(activity, true);
		Device.idle();

		TextView yourPhone = activity.findViewById(R.id.text_phone);
		System.out.println(yourPhone.getVisibility() == View.VISIBLE ? yourPhone.getText() : "(model not in the list)");
		print(activity, "Model picker", R.id.spinner1);
		System.out.println(((TextView) activity.findViewById(R.id.text2)).getText());
		TextView alternative = activity.findViewById(R.id.alternativeText);
		if (alternative.getVisibility() == View.VISIBLE) {
			System.out.println("  " + alternative.getText());
		} else {
			print(activity, "Content picker", R.id.spinner2);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
		}
		if (activity.isFinishing()) {
			System.out.println("(the activity ended)");
		}
	}

	private static void print(LaunchActivity activity, String name, int id) {
		Spinner spinner = activity.findViewById(id);
		// A picker that is hidden, or has no adapter because the document did not load, prints as
		// hidden rather than as an empty list.
		if (spinner.getVisibility() != View.VISIBLE || spinner.getAdapter() == null) {
			System.out.println(name + ": hidden");
			return;
		}
		System.out.println(name + ":");
		for (int i = 0; i < spinner.getCount(); i++) {
			// The selected item is marked with a star.
			System.out.println((i == spinner.getSelectedItemPosition() ? "* " : "  ") + spinner.getItemAtPosition(i));
		}
	}
}
