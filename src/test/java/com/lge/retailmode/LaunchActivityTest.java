/*
 * Drives LaunchActivity end to end under Robolectric. Each test writes a content document and its
 * files into a temporary folder that plays the storage bucket, and sets the model, Play services
 * and permission answer through Device. It then checks screens, dialogs, toasts, downloaded files,
 * started intents and the analytics events logged under GATracker. The document gives H870 two
 * contents, G600 three entries sharing content 4, and K220 one content with a web link, and only
 * content 1 has a retail package.
 */
package com.lge.retailmode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.lge.retailmode.odm.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
	/**
	 * Model entries point through data to content ids, and through region and lang to the name
	 * tables. Content 4's link names a file that is never written. Content 3's link is a full web
	 * address rather than a bucket path.
	 */
	private static final String DOCUMENT = "{"
			+ "\"model\": ["
			+ "{\"m\": \"K220\", \"content\": [{\"lang\": 1, \"data\": 3}]},"
			+ "{\"m\": \"H870\", \"content\": [{\"region\": 1, \"lang\": 1, \"data\": 1}, {\"region\": 2, \"lang\": 2, \"data\": 2}]},"
			+ "{\"m\": \"G600\", \"content\": [{\"region\": 1, \"lang\": 1, \"data\": 4}, {\"region\": 1, \"lang\": 2, \"data\": 4}, {\"region\": 2, \"lang\": 1, \"data\": 4}]}],"
			+ "\"content\": ["
			+ "{\"id\": 1, \"name\": \"H870 Europe\", \"size\": 1500, \"version\": 1, \"link\": \"content/eu.apk\", \"retail\": 1},"
			+ "{\"id\": 2, \"name\": \"H870 Asia\", \"size\": 700, \"version\": 1, \"link\": \"content/asia.apk\"},"
			+ "{\"id\": 3, \"name\": \"K220 Demo\", \"size\": 100, \"version\": 1, \"link\": \"https://example.com/k220.apk\"},"
			+ "{\"id\": 4, \"name\": \"G600\", \"size\": 10, \"version\": 1, \"link\": \"content/missing.apk\"}],"
			+ "\"retail\": [{\"id\": 1, \"size\": 548, \"link\": \"retail/retail.apk\"}],"
			+ "\"region\": [{\"id\": 1, \"name\": \"Europe\"}, {\"id\": 2, \"name\": \"Asia\"}],"
			+ "\"lang\": [{\"id\": 1, \"name\": \"English\"}, {\"id\": 2, \"name\": \"Korean\"}]}";

	@Rule
	public TemporaryFolder mRoot = new TemporaryFolder();
	private File mBucket;

	@Before
	public void writeBucket() throws Exception {
		mBucket = new File(mRoot.getRoot(), "content-bucket.example");
		// Only three of the four content links get a file; content/missing.apk is not written, so
		// content 4 can't be found.
		write("content_odm.json", DOCUMENT);
		write("content/eu.apk", "EU");
		write("content/asia.apk", "ASIA");
		write("retail/retail.apk", "RETAIL");
	}

	private void write(String path, String text) throws Exception {
		File file = new File(mBucket, path);
		// Creates the content and retail folders that the paths name, since Files.writeString
		// needs the parent to exist.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	/** A device with Play services, whose user allows the permissions: the app loads the document. */
	private LaunchActivity start(String model) {
		// With Play services installed, the availability check passes and the app goes on to ask
		// for permissions.
		Device.setUp(model, true, mRoot.getRoot().getPath());
		LaunchActivity activity = Device.launch();
		Device.answerPermissions(activity, true);
		// Runs the main looper until it is empty, so the document load that follows the permission
		// answer ends before the test looks.
		Device.idle();
		return activity;
	}

	private static List<String> items(LaunchActivity activity, int spinnerId) {
		Adapter adapter = ((Spinner) activity.findViewById(spinnerId)).getAdapter();
		List<String> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// toString gives each item's shown label, so the lists compare as strings.
			items.add(adapter.getItem(i).toString());
		}
		return items;
	}

	private static int visibility(LaunchActivity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** Types the password and presses download; gives the dialog that shows. */
	private static AlertDialog download(LaunchActivity activity, String password) {
		((TextView) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.btn_download).performClick();
		// Lets the click's work, such as the password check, finish before the latest dialog is
		// read.
		Device.idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		Device.idle();
	}

	private static String events() {
		StringBuilder sb = new StringBuilder();
		// The analytics stub logs each hit as its tracking id followed by the field map, so lines
		// contain text like category=load_start, action=H870, label=c1-r1.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GATracker")) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	private static File downloaded(String name) {
		// The content lands as retailmode_content.apk and the retail package as retailmode.apk in
		// this hidden folder of external storage.
		return new File(Environment.getExternalStorageDirectory(), ".retailmode/download/" + name);
	}

	@Test
	public void startScreenShowsTheModelInPrimaryColour() {
		LaunchActivity activity = start("LG-H870");
		CharSequence line = ((TextView) activity.findViewById(R.id.text_phone)).getText();
		assertEquals("Your phone: LG H870", line.toString());
		ForegroundColorSpan[] spans = ((Spanned) line).getSpans(0, line.length(), ForegroundColorSpan.class);
		assertEquals(activity.getColor(R.color.primary), spans[0].getForegroundColor());
		// The span begins at offset 12, right after the prefix, where LG H870 begins.
		assertEquals("Your phone: ".length(), ((Spanned) line).getSpanStart(spans[0]));

		// LGH870, without the hyphen, gives the same line.
		activity = start("LGH870");
		assertEquals("Your phone: LG H870", ((TextView) activity.findViewById(R.id.text_phone)).getText().toString());
	}

	@Test
	public void missingPlayServicesShowsErrorAndDismissingEnds() {
		Device.setUp("LG-H870", false, mRoot.getRoot().getPath());
		LaunchActivity activity = Device.launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Permissions are never asked without Play services: the error dialog comes first, and its
		// dismissal finishes the activity.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		dialog.dismiss();
		Device.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void permissionsAreRequestedAndAnyAnswerLoads() {
		Device.setUp("LG-H870", true, mRoot.getRoot().getPath());
		LaunchActivity activity = Device.launch();
		// Before the user answers, no document is loaded, so the content picker has no adapter.
		assertNull(((Spinner) activity.findViewById(R.id.spinner2)).getAdapter());
		// Denying still loads: H870's two contents fill the picker.
		Device.answerPermissions(activity, false);
		Device.idle();
		assertEquals(2, items(activity, R.id.spinner2).size());

		// With the earlier request granted, a second launch finds the permissions held, asks
		// nothing, and still loads.
		shadowOf(activity.getApplication()).grantPermissions(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		activity = Device.launch();
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertEquals(2, items(activity, R.id.spinner2).size());
	}

	@Test
	public void ownModelHidesThePickerOtherModelIsNotSupported() {
		LaunchActivity activity = start("LG-H870");
		// H870 is in the document, so the device's own model is used: the model picker is hidden
		// and the phone line is shown.
		assertEquals(View.GONE, visibility(activity, R.id.spinner1container));
		assertEquals(View.VISIBLE, visibility(activity, R.id.text_phone));
		assertFalse(activity.isFinishing());

		// X999 is not in the document. The model picker shows every model, sorted by name rather
		// than in document order, and the phone line is hidden. A dialog says the model isn't
		// supported, and its OK finishes the activity.
		activity = start("LG-X999");
		assertEquals(View.VISIBLE, visibility(activity, R.id.spinner1));
		assertEquals(View.GONE, visibility(activity, R.id.text_phone));
		assertEquals(List.of("G600", "H870", "K220"), items(activity, R.id.spinner1));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.model_not_supported_message), shadowOf(dialog).getMessage().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingOrMalformedDocumentShowsItsMessageAndEnds() throws Exception {
		// Without the document, the load fails with the content-load toast and the activity ends.
		new File(mBucket, "content_odm.json").delete();
		LaunchActivity activity = start("LG-H870");
		assertEquals(activity.getString(R.string.download_error_content_load), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		// A document with an empty model list and the other keys missing fails to parse, giving
		// the parse toast instead.
		write("content_odm.json", "{\"model\": []}");
		activity = start("LG-H870");
		assertEquals(activity.getString(R.string.doc_error_parse), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancellingTheDocumentLoadEnds() {
		Device.setUp("LG-H870", true, mRoot.getRoot().getPath());
		LaunchActivity activity = Device.launch();
		Device.answerPermissions(activity, true);
		// The looper hasn't run, so the load's progress dialog is still up; its positive button
		// ends the activity before the picker is filled.
		click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertNull(((Spinner) activity.findViewById(R.id.spinner2)).getAdapter());
	}

	@Test
	public void chosenLabelIsTheContentDownloaded() throws Exception {
		LaunchActivity activity = start("LG-H870");
		Spinner contents = activity.findViewById(R.id.spinner2);
		// The first entry is selected by default; labels are region name, language name and a
		// trailing space.
		assertEquals("Europe English ", contents.getSelectedItem());
		int asia = items(activity, R.id.spinner2).indexOf("Asia Korean ");
		contents.setSelection(asia);
		// 103729 is the password that lets the download proceed. The file that arrives is the
		// chosen content's ASIA, not the default's EU.
		click(download(activity, "103729"), DialogInterface.BUTTON_POSITIVE);
		assertEquals("ASIA", Files.readString(downloaded("retailmode_content.apk").toPath()));
	}

	@Test
	public void labelsShowLanguageWhenContentsDifferAndASingleContentIsText() {
		LaunchActivity activity = start("LG-X999");
		Spinner models = activity.findViewById(R.id.spinner1);
		assertEquals("G600", models.getSelectedItem());
		// Labels follow G600's entries in document order; all three point to content 4.
		assertEquals(List.of("Europe English ", "Europe Korean ", "Asia English "), items(activity, R.id.spinner2));

		// K220 has one entry, so the content picker is hidden and the content's name shows as text
		// under the alternative-content heading. Idle lets the selection listener run first.
		models.setSelection(items(activity, R.id.spinner1).indexOf("K220"));
		Device.idle();
		assertEquals(View.GONE, visibility(activity, R.id.spinner2container));
		assertEquals("K220 Demo", ((TextView) activity.findViewById(R.id.alternativeText)).getText().toString());
		assertEquals(activity.getString(R.string.filter_alternative_content),
				((TextView) activity.findViewById(R.id.text2)).getText().toString());
	}

	@Test
	public void passwordGuardsTheDownload() {
		LaunchActivity activity = start("LG-H870");
		View button = activity.findViewById(R.id.btn_download);
		// The button starts disabled. Typing a password enables it, a wrong one gives a toast, and
		// 103729 opens the confirmation.
		assertFalse(button.isEnabled());

		download(activity, "111111");
		assertTrue(button.isEnabled());
		assertEquals(activity.getString(R.string.download_error_wrong_password), ShadowToast.getTextOfLatestToast());

		AlertDialog dialog = download(activity, "103729");
		// 1500 bytes of content plus 548 of the retail package make 2048, shown as 2.0 kB.
		assertEquals("2.0 kB will be downloaded. Proceed?", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void downloadLandsBothFilesThenInstallsAndTheNextStartInstallsAtOnce() throws Exception {
		LaunchActivity activity = start("LG-H870");
		// Confirming copies both files from the bucket and stores the content's path under
		// content_apk. It then starts two installs: the retail package first, then the content as
		// a package-archive view.
		click(download(activity, "103729"), DialogInterface.BUTTON_POSITIVE);

		File content = downloaded("retailmode_content.apk");
		assertEquals("EU", Files.readString(content.toPath()));
		assertEquals("RETAIL", Files.readString(downloaded("retailmode.apk").toPath()));
		assertEquals(content.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(activity).getString("content_apk", null));
		assertEquals(Uri.fromFile(downloaded("retailmode.apk")), shadowOf(activity).getNextStartedActivity().getData());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(content), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(activity.isFinishing());
		// Events use the model as action and c, the content id, -r and the retail id as label, so
		// content 1 with retail 1 gives c1-r1.
		assertTrue(events().contains("category=load_start, action=H870, label=c1-r1"));
		assertTrue(events().contains("category=load_success, action=H870, label=c1-r1"));

		// The next launch finds content_apk stored, goes straight to installing that file, and
		// finishes.
		activity = Device.launch();
		assertEquals(Uri.fromFile(content), shadowOf(activity).getNextStartedActivity().getData());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingObjectsShowTheirMessage() throws Exception {
		// Without the retail file, the not-found toast shows, no content file stays, and nothing
		// is installed.
		new File(mBucket, "retail/retail.apk").delete();
		LaunchActivity activity = start("LG-H870");
		click(download(activity, "103729"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.download_error_not_found_content), ShadowToast.getTextOfLatestToast());
		assertFalse(downloaded("retailmode_content.apk").exists());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// G600's content 4 has no file and no retail id, so its label is c4-r-1. The failure shows
		// the connection toast and logs load_exception with the exception class appended to the
		// label.
		activity = start("LG-X999");
		click(download(activity, "103729"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.download_error_connection), ShadowToast.getTextOfLatestToast());
		assertTrue(events().contains("category=load_fail, action=G600, label=c4-r-1"));
		assertTrue(events().contains("category=load_exception, action=G600, label=c4-r-1.java.io.FileNotFoundException"));
	}

	@Test
	public void cancellingTheDownloadStopsWithoutMessage() {
		LaunchActivity activity = start("LG-H870");
		download(activity, "103729").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the Yes alone: the download starts, and Cancel comes before its copy ends.
		shadowOf(Looper.getMainLooper()).runOneTask();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog's positive button cancels. Only load_cancelled is logged, no toast
		// or install follows, and the activity stays open.
		click(progress, DialogInterface.BUTTON_POSITIVE);
		assertFalse(progress.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		assertTrue(events().contains("category=load_cancelled, action=H870, label=c1-r1"));
		assertFalse(events().contains("load_fail"));
	}

	@Test
	public void webLinkOpensTheBrowser() {
		// K220's link is a full https address, so the download opens it in a browser view instead
		// of copying from the bucket.
		LaunchActivity activity = start("LG-X999");
		((Spinner) activity.findViewById(R.id.spinner1)).setSelection(items(activity, R.id.spinner1).indexOf("K220"));
		Device.idle();
		click(download(activity, "103729"), DialogInterface.BUTTON_POSITIVE);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://example.com/k220.apk"), browser.getData());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
