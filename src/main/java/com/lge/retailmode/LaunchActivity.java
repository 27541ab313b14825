/*
 * Shows which demo content the catalogue offers for this device and downloads and installs the one
 * the user picks. On start it checks that Play services are present and requests missing
 * permissions. It then either reinstalls a package path saved by an earlier download or fetches a
 * JSON catalogue from Firebase Storage into mDocument, which fills a model spinner and a content
 * spinner. After a numeric code and a size confirmation, ProcessContentDownload fetches the
 * content package and its optional companion package into external storage. It then saves the
 * content path in default preferences and hands both files to Installer. Analytics events mark
 * each download stage.
 */
package com.lge.retailmode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.lge.lginstallservies.aidl.IAutoPackageManager;
import com.lge.lginstallservies.aidl.IAutoPackageObserver;
import com.lge.retailmode.content.ContentData;
import com.lge.retailmode.content.ContentDocument;
import com.lge.retailmode.content.ModelData;
import com.lge.retailmode.content.RetailData;
import com.lge.retailmode.odm.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;

@SuppressWarnings("deprecation")
public class LaunchActivity extends Activity {
	public static final String ACTION_INSTALL = "com.lge.retailmode";
	public static final String EXTRA_PATH = "path";

	/**
	 * When true, a device whose trimmed model is not a key of the catalogue gets a dialog that
	 * cannot be dismissed by back, and whose OK button closes the activity.
	 */
	private static final boolean FEATURE_UNSUPPORTED_MODEL_DIALOG = true;

	/**
	 * Preference key for the absolute path of the last fully downloaded content package;
	 * launchProcess reads it to skip the catalogue and go straight to installing.
	 */
	private static final String PREF_CONTENT_APK = "content_apk";
	/**
	 * Base for humanReadableByteCount, so each unit prefix is 1024 times the previous one.
	 */
	private static final int UNIT_VALUE = 1024;
	/**
	 * Object name, relative to the storage root reference, of the JSON catalogue fetched at
	 * startup.
	 */
	private static final String DEFAULT_CONFIG_NAME = "content_odm.json";
	private static final String TAG = "LaunchActivity";

	private TextView mTextViewModel;
	private TextView mTextViewContent;
	private Spinner mSpinnerModel;
	private Spinner mSpinnerContent;
	private EditText mPasswordView;
	private Button mPasswordButton;
	private TextView mTextViewAlternative;

	/**
	 * Set only by ContentDocumentLoader.parseResult; setDocument, setContent, the download
	 * listener and ProcessContentDownload all read it without a null check, so they must run after
	 * a successful load.
	 */
	private ContentDocument mDocument;
	/**
	 * Build.MODEL with its vendor prefix removed in onCreate; it must match a catalogue key
	 * exactly to count as supported.
	 */
	private String mPhoneModel;
	/**
	 * Content entries for the chosen model, in the same order as the content spinner labels, so a
	 * spinner position indexes this list directly. It is null when the model has no entry, which
	 * disables the content spinner and the code field.
	 */
	private List<ModelData> mCurrentContentList;
	private TextView mTextViewYourPhone;
	RelativeLayout mRelativeModelContainer;
	RelativeLayout mRelativeContentContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		mTextViewYourPhone = (TextView) findViewById(R.id.text_phone);
		mTextViewModel = (TextView) findViewById(R.id.text1);
		mTextViewContent = (TextView) findViewById(R.id.text2);
		mTextViewAlternative = (TextView) findViewById(R.id.alternativeText);

		mSpinnerModel = (Spinner) findViewById(R.id.spinner1);
		mSpinnerContent = (Spinner) findViewById(R.id.spinner2);
		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordButton = (Button) findViewById(R.id.btn_download);
		mRelativeContentContainer = (RelativeLayout) findViewById(R.id.spinner2container);
		mRelativeModelContainer = (RelativeLayout) findViewById(R.id.spinner1container);

		// The button starts disabled, and the TextWatcher below enables it only while the code
		// field holds at least one character.
		mPasswordButton.setClickable(false);
		mPasswordButton.setEnabled(false);
		mPasswordView.setEnabled(false);
		mPasswordView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					mPasswordButton.setClickable(false);
					mPasswordButton.setEnabled(false);
				} else {
					mPasswordButton.setClickable(true);
					mPasswordButton.setEnabled(true);
				}
			}


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mPasswordButton.setOnClickListener(mDownloadContentClickListener);

		// A model starting with the prefix plus a dash loses both, and one starting with just the
		// prefix loses the prefix. The dashed form is tested first; otherwise the shorter test
		// would match and leave the dash in place. In either case the display name puts the prefix
		// back followed by a space, and other models are left as they are.
		mPhoneModel = Build.MODEL;
		String displayName = Build.MODEL;

		if (mPhoneModel.startsWith("LG-")) {
			mPhoneModel = mPhoneModel.substring("LG-".length());
			displayName = "LG " + mPhoneModel;
		} else if (mPhoneModel.startsWith("LG")) {
			mPhoneModel = mPhoneModel.substring("LG".length());
			displayName = "LG " + mPhoneModel;
		}

		String yourPhoneRes = getResources().getString(R.string.your_phone) + " ";
		String yourPhoneStr = yourPhoneRes + displayName;

		Spannable yourPhoneSpan = new SpannableString(yourPhoneStr);
		// The colour span starts after the label and its trailing space, so only the model name is
		// highlighted.
		yourPhoneSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), yourPhoneRes.length(), yourPhoneStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		Log.i(TAG, "[MODEL]" + yourPhoneStr);
		mTextViewYourPhone.setText(yourPhoneSpan);

		// Firebase Storage needs Play services. If they are unusable, the error dialog is shown
		// and dismissing it finishes the activity, so the permission check and catalogue load
		// never start.
		final int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		if(status != ConnectionResult.SUCCESS) {
			final Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, status, 0, null);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			dialog.show();
			Log.e(TAG, "!!!!!!! Wrong Play Services version");
		} else {
			checkPermission();
		}
	}

	/**
	 * Fills the model spinner from the catalogue keys and selects the device's own model when the
	 * catalogue lists it. It then fills the content list for that selection and warns about
	 * unsupported devices. Called once, after the catalogue is parsed.
	 */
	private void setDocument() {
		boolean modelInList = false;
		mTextViewYourPhone.setVisibility(View.VISIBLE);
		mSpinnerModel.setVisibility(View.VISIBLE);
		mTextViewModel.setVisibility(View.VISIBLE);
		mRelativeModelContainer.setVisibility(View.VISIBLE);

		Set<String> modelNames = mDocument.models.keySet();
		String[] models = new String[modelNames.size()];
		int i = 0;
		for (String m : modelNames) {
			models[i++] = m;
		}

		// The names are sorted so the spinner is alphabetical; position is an index into this
		// sorted array, not into the key set.
		Arrays.sort(models);
		int count = 0;
		int position = 0;
		for (String m : models) {
			// On a match the model chooser is hidden, because the device's own model is used. With
			// no match, position stays 0, so the first model in sorted order is selected.
			if(m.equals(mPhoneModel)) {
				position = count;
				modelInList = true;
				mSpinnerModel.setVisibility(View.GONE);
				mTextViewModel.setVisibility(View.GONE);
				mRelativeModelContainer.setVisibility(View.GONE);
			}
			Log.i(TAG, "[Models]" + m + " [" + count++ + "]");
		}

		// The "your phone" line is shown only when the device model was found.
		if(!modelInList) {
			mTextViewYourPhone.setVisibility(View.GONE);
		}

		Log.i(TAG, "[Models] current model " + mPhoneModel);
		Log.i(TAG, "[Models] current position " + position);


		mSpinnerModel.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, models));
		mSpinnerModel.setSelection(position);
		// Picking another model rebuilds the content spinner for that model.
		mSpinnerModel.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setContent((String) mSpinnerModel.getAdapter().getItem(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Fills the content spinner right away for the initial selection instead of waiting for
		// the spinner to report it.
		setContent((String) mSpinnerModel.getAdapter().getItem(position));

		if (FEATURE_UNSUPPORTED_MODEL_DIALOG && !modelInList) {
			showUnsupportedModelDialog();
		}
	}

	/**
	 * Rebuilds the content spinner for one model key. It builds one readable label per ModelData,
	 * preselects the entry in the device's display language, and shows a single entry as plain
	 * text instead of a spinner. A key with no entries disables the controls and leaves the
	 * previous labels in place.
	 */
	private void setContent(String model) {
		// Display name of the default locale's language, compared as a string against the
		// catalogue's language names to choose the preselected entry.
		String locale = Locale.getDefault().getDisplayLanguage();
		mCurrentContentList = mDocument.models.get(model);

		final boolean enabledView = mCurrentContentList != null;
		mSpinnerContent.setEnabled(enabledView);
		mPasswordView.setEnabled(enabledView);

		if (enabledView) {
			String[] contents = new String[mCurrentContentList.size()];
			boolean isOneLaunguage = true;

			// The first pass leaves isOneLaunguage true only if every entry has the same lang
			// value; the language is then left out of the labels because it would not tell them
			// apart.
			int lang = -1;
			for (ModelData m : mCurrentContentList) {
				if (lang == -1) {
					lang = m.lang;
				}

				if (lang != m.lang) {
					isOneLaunguage = false;
				}
			}

			int i = 0;
			int languageSelection = 0;
			// Each label joins region, operator, language (only when languages differ) and the
			// advanced tag, each followed by a space. For example, region "Europe", no operator
			// and mixed languages with "German" gives "Europe German ". If every part is absent,
			// the content's name is used. languageSelection ends at the last entry whose language
			// matches the locale, or 0 if none does.
			for (ModelData m : mCurrentContentList) {
				StringBuilder sb = new StringBuilder();
				if (m.regionId != -1) {
					sb.append(mDocument.region.get(m.regionId)).append(' ');
				}

				if (m.operator != null) {
					sb.append(m.operator).append(' ');
				}

				if (!isOneLaunguage) {
					sb.append(mDocument.language.get(m.lang)).append(' ');
				}

				if (m.advanced != null) {
					sb.append(m.advanced).append(' ');
				}

				if (mDocument.language.get(m.lang).equals(locale)) {
					languageSelection = i;
				}

				if (sb.length() == 0) {
					contents[i++] = mDocument.content.get(m.contentId).name;
				} else {
					contents[i++] = sb.toString();
				}
			}

			mSpinnerContent.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, contents));
			mSpinnerContent.setSelection(languageSelection);
			// With one entry the spinner is hidden and its label is shown as text. The spinner
			// still holds that entry at position 0, which the download listener reads.
			if (mCurrentContentList.size() == 1) {
				mSpinnerContent.setVisibility(View.GONE);
				mRelativeContentContainer.setVisibility(View.GONE);
				mTextViewAlternative.setVisibility(View.VISIBLE);
				mTextViewContent.setText(R.string.filter_alternative_content);
				mTextViewAlternative.setText(contents[0]);
			} else {
				mRelativeContentContainer.setVisibility(View.VISIBLE);
				mSpinnerContent.setVisibility(View.VISIBLE);
				mTextViewAlternative.setVisibility(View.GONE);
				mTextViewContent.setText(R.string.filter_content);
			}
		}
	}

	/**
	 * Formats a byte count with 1024-based prefixes and one decimal place. For example, 1536 gives
	 * exp = 1 and "1.5 kB", and 5,000,000 gives exp = 2 and 5,000,000 / 1,048,576 = "4.8 MB".
	 * Values under 1024 are printed as whole bytes. String.format uses the default locale, so the
	 * decimal mark may be a comma.
	 */
	public static String humanReadableByteCount(long bytes) {
		String s;
		if (bytes < UNIT_VALUE) {
			s = bytes + " B";
		} else {
			int exp = (int) (Math.log(bytes) / Math.log(UNIT_VALUE));
			String pre = "" + "kMGTPE".charAt(exp-1);
			s = String.format("%.1f %sB", bytes / Math.pow(UNIT_VALUE, exp), pre);
		}
		return s;
	}

	/**
	 * Handles the download button. It checks the access code, looks up the selected content and
	 * adds up its download size, then asks for confirmation before opening a web link or starting
	 * an in-app download.
	 */
	private View.OnClickListener mDownloadContentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CharSequence pwd = mPasswordView.getText();
			// Only an exact match of the fixed code goes on; anything else shows the
			// wrong-password toast.
			if (!TextUtils.isEmpty(pwd) && "103729".equals(pwd.toString())) {
				if (mCurrentContentList != null) {
					ModelData model = mCurrentContentList.get(mSpinnerContent.getSelectedItemPosition());
					if (model != null) {
						final int contentId = model.contentId;
						ContentData content = mDocument.content.get(contentId);
						if (content != null) {
							final int retailId = content.retailId;
							long size = content.size;
							// A retailId of -1 means the content has no companion package;
							// otherwise the companion's size is added so the dialog shows the
							// combined download.
							if(retailId != -1) {
								size += mDocument.retail.get(content.retailId).size;
							}

							new AlertDialog.Builder(LaunchActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
									.setTitle(R.string.dialog_warning_title)
									.setMessage(humanReadableByteCount(size) + " will be downloaded. Proceed?")
									.setPositiveButton(android.R.string.yes,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
																	int which) {
													try {
														String contentUri = mDocument.content.get(contentId).url;
														// Web URLs are handed to a browser. Any other value
														// is treated as an object path under the storage
														// root and downloaded in the app.
														if (contentUri.startsWith("https://") || contentUri.startsWith("http://")) {
															Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(contentUri));
															startActivity(browserIntent);
														} else {
															// The model name is taken from the model spinner
															// even when that spinner is hidden;
															// ProcessContentDownload uses it only for analytics
															// events.
															new ProcessContentDownload(mSpinnerModel.getSelectedItem().toString(), contentId, retailId).startDownload();
														}
													} catch (Exception e) {
														e.printStackTrace();
														Toast.makeText(LaunchActivity.this, R.string.download_error_download_content,
																Toast.LENGTH_SHORT).show();
													}
												}
											}
									)
									.setNegativeButton(android.R.string.no,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
												}
											}
									)
									.show();
						}
					}
				}
			} else {
				Toast.makeText(LaunchActivity.this, R.string.download_error_wrong_password, Toast.LENGTH_LONG).show();
			}

		}
	};

	private static final int MY_PERMISSIONS_REQUEST = 1;
	/**
	 * checkPermission requests only the entries here that are not yet granted.
	 */
	private static final String[] PERMISSIONS = new String[]{
		"android.permission.READ_LOGS",
		"android.permission.INTERNET",
		"android.permission.READ_PHONE_STATE",
		"android.permission.WAKE_LOCK",
		"android.permission.DISABLE_KEYGUARD",
		"android.permission.WRITE_SETTINGS",
		"android.permission.WRITE_EXTERNAL_STORAGE",
		"android.permission.ACCESS_NETWORK_STATE",
		"android.permission.RECEIVE_BOOT_COMPLETED",
		"android.permission.READ_CONTACTS",
		"android.permission.WRITE_CONTACTS",
		"android.permission.READ_CALENDAR",
		"android.permission.WRITE_CALENDAR",
		"android.permission.READ_CALL_LOG",
		"android.permission.WRITE_CALL_LOG",
		"android.permission.READ_SMS",
		"android.permission.WRITE_SMS",
		"android.permission.GET_ACCOUNTS",
		"android.permission.MANAGE_ACCOUNTS",
		"android.permission.CHANGE_CONFIGURATION",
		"android.permission.BIND_ACCESSIBILITY_SERVICE",
		"android.permission.SET_WALLPAPER",
		"android.permission.CAMERA",
		"android.permission.MANAGE_DEVICE_ADMINS",
		"android.permission.BROADCAST_STICKY",
		"android.Manifest.permission.DEVICE_POWER",

		"com.lge.email.permission.ACCESS_PROVIDER",
		"com.android.launcher.permission.READ_SETTINGS",
		"com.android.launcher.permission.WRITE_SETTINGS",
		"com.lge.launcher.permission.WRITE_SETTINGS",
		"com.lge.launcher.permission.READ_SETTINGS",
		"com.lge.appbox.installer.forcestop_use",
		"com.lge.appbox.installer.normal_use",
		"com.lge.permission.TRUSTED_INSTALLER",
		"com.lge.appbox.installer.permission.SYSTEM_INSTALLER",
		"com.lge.appbox.installer.permission.CLEAR_APP_USER_DATA",
		"com.lge.appbox.installer.permission.CHANGE_COMPONENT_ENABLED_STATE",
		"com.lge.appbox.installer.normal_use",
		"android.permission.SYSTEM_ALERT_WINDOW"
	};

	/**
	 * Collects the listed permissions not yet granted. If none remain it proceeds at once;
	 * otherwise it asks for them, and onRequestPermissionsResult continues the flow.
	 */
	private void checkPermission() {
		ArrayList<String> permissions = new ArrayList<>();
		for(String p : PERMISSIONS) {
			if( ContextCompat.checkSelfPermission(this,p)
					!= PackageManager.PERMISSION_GRANTED) {
				permissions.add(p);
			}
		}

		Log.i(TAG, "Check permissions " + permissions.size());

		if(permissions.isEmpty()) {
			launchProcess();
		} else {
			ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), MY_PERMISSIONS_REQUEST);
		}
	}

	/**
	 * Continues whatever the user chose; grantResults is not inspected.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		launchProcess();
	}

	private void launchProcess() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String contentApk = pref.getString(PREF_CONTENT_APK, null);
		// A path saved after an earlier successful download skips the catalogue and installs
		// again; the intents Installer sends also finish this activity.
		if(contentApk != null) {
			Log.e(TAG, "!!!!! Already donwloaded " + contentApk);
			new Installer(new File(contentApk), null).install();
		} else {
			new ContentDocumentLoader().startLoading();
		}
	}

	private StorageReference mStorageRef;
	/**
	 * Creates the storage root reference once and reuses it. Downloads are set to give up retrying
	 * after 30000 ms.
	 */
	private StorageReference loadStorage() {
		if(mStorageRef == null) {
			FirebaseStorage storage = FirebaseStorage.getInstance();
			storage.setMaxDownloadRetryTimeMillis(30000);
			mStorageRef = storage.getReferenceFromUrl("gs://content-bucket.example");
		}
		return mStorageRef;
	}

	/**
	 * Maps the stage string to the event category, the model to the action and the version string
	 * to the label, with a count of 1.
	 */
	private void sendApplicationEvent(String model, String action, String version) {
		Tracker t = getTracker();
		t.send(new HitBuilders.EventBuilder()
						.setCategory(action)
						.setAction(model)
						.setLabel(version)
						.setValue(1)
						.build()
		);
	}

	public Tracker getTracker() {
		return ((RetailApp) getApplication()).getTracker();
	}

	/**
	 * Blocks use on a device whose model is missing from the catalogue; both OK and cancel finish
	 * the activity.
	 */
	private void showUnsupportedModelDialog() {
		AlertDialog dialog = new AlertDialog.Builder(LaunchActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
		dialog.setCancelable(false);
		dialog.setTitle(R.string.model_not_supported_title);
		dialog.setMessage(getString(R.string.model_not_supported_message));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Downloads the catalogue JSON to a temporary file, parses it into mDocument and calls
	 * setDocument. Any storage, download, read or parse failure shows a toast and closes the
	 * activity, since nothing can be offered without the catalogue.
	 */
	private class ContentDocumentLoader {
		private ProgressDialog mDialog;
		private FileDownloadTask mFileDownloadTask;

		public void startLoading() {
			StorageReference storage = loadStorage();
			if(storage == null) {
				processError(R.string.download_error_server_error);
			} else {
				final File localFile;
				try {
					// The suffix has no leading dot, so it is appended straight after the
					// generated part of the name.
					localFile = File.createTempFile("content", "json");
				} catch (Exception e) {
					e.printStackTrace();
					processError(R.string.download_error_storage_file);
					return;
				}

				showDialog();
				StorageReference contentRef = storage.child(DEFAULT_CONFIG_NAME);
				mFileDownloadTask = contentRef.getFile(localFile);
				// The success listener is not tied to the activity. The failure listener is
				// activity-scoped, so the library removes it when the activity stops. The temp
				// file is deleted on both paths.
				mFileDownloadTask.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
					@Override
					public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
						hideDialog();
						parseResult(localFile);
						localFile.delete();
					}
				});
				mFileDownloadTask.addOnFailureListener(LaunchActivity.this, new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						localFile.delete();
						e.printStackTrace();
						processError(R.string.download_error_content_load);
					}
				});
			}
		}

		/**
		 * The dialog is closed only if showDialog has created it.
		 */
		private void processError(int err) {
			if(mDialog != null) {
				hideDialog();
			}
			Toast.makeText(LaunchActivity.this, err, Toast.LENGTH_LONG).show();
			finish();
		}

		/**
		 * Reads the whole file, closing the stream in every case, then parses it. A read failure
		 * and a parse failure each show their own toast and finish; only a successful parse
		 * reaches setDocument.
		 */
		private void parseResult(File file) {
			InputStream inputStream = null;
			String doc;
			try {
				inputStream = new FileInputStream(file);
				doc = readString(inputStream);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(LaunchActivity.this, R.string.doc_error_connect, Toast.LENGTH_LONG).show();
				finish();
				return;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			try {
				mDocument = new ContentDocument(doc);
				Log.i(TAG, "[DOC]Loaded network content profile");
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(LaunchActivity.this, R.string.doc_error_parse, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			setDocument();
		}

		/**
		 * readLine strips line terminators, so the returned text is all lines joined with no
		 * separator.
		 */
		private String readString(InputStream stream) throws Exception {
			BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			StringBuilder buf = new StringBuilder();
			String str;
			while ((str = in.readLine()) != null) {
				buf.append(str);
			}

			return buf.toString();
		}

		private void showDialog() {
			mDialog = new ProgressDialog(LaunchActivity.this);
			mDialog.setTitle(R.string.dialog_content_title);
			mDialog.setMessage(getString(R.string.dialog_content_message));

			// The cancel button stops the catalogue download and closes the activity, because the
			// screen cannot work without the catalogue.
			mDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.dialog_download_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FileDownloadTask f = mFileDownloadTask;
					if(f != null) {
						try {
							f.cancel();
						} catch(Exception e) {
							e.printStackTrace();
						}
					}

					try {
						mDialog.dismiss();
					}catch (Exception e) {
						e.printStackTrace();
					}
					finish();
				}
			});

			mDialog.show();
		}

		private void hideDialog() {
			try {
				if(mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * One download session for a chosen content entry and its optional companion package. Content
	 * downloads first, then the companion; progress runs as one 0–100 bar over their combined
	 * catalogue size. Success stores the content path and installs; failure deletes both files
	 * unless the user cancelled.
	 */
	private class ProcessContentDownload {
		private File mContentFile;
		private File mRetailFile;

		/**
		 * Set by the cancel button; success handlers and processError check it, so callbacks that
		 * arrive after a cancel do nothing.
		 */
		private boolean mCancelFlag;
		private ProgressDialog mProgressDialog;

		private String mModelName;
		private String mVersion;
		private ContentData mContent;
		private RetailData mRetail;
		private FileDownloadTask mFileDownloadTask;
		/**
		 * Bytes of the content file already done, used as the starting offset for the companion
		 * package's progress.
		 */
		private long mTotalLoadedSize;
		private final long mTotalSize;

		ProcessContentDownload(String modelName, int contentId, int retailId) {
			mModelName = modelName;
			// Analytics version tag; for example, content 3 with no companion gives "c3-r-1".
			mVersion = "c"+contentId + "-r" + retailId;
			mContent = mDocument.content.get(contentId);

			Log.i(TAG, "[RetailLoader][Content] size = " + mContent.size);

			if(mContent.retailId != -1) {
				mRetail = mDocument.retail.get(mContent.retailId);
				mTotalSize = mContent.size + mRetail.size;
				Log.i(TAG, "[RetailLoader][Retail] size = " + mRetail.size);
			} else {
				mTotalSize = mContent.size;
			}

			Log.i(TAG, "[RetailLoader][Total] size = " + mTotalSize);
		}


		/**
		 * Sends the start event, prepares the target files and, only if that succeeds, shows
		 * progress and begins the content download. Any exception thrown along the way goes
		 * through the normal error path.
		 */
		void startDownload() {
			try {
				sendApplicationEvent(mModelName, "load_start", mVersion);
				if(initFiles()) {
					showDialog();
					loadContent();
				}
			} catch (Exception e) {
				processError(R.string.download_error_download_content, e);
			}
		}

		private void loadContent() {
			StorageReference contentRef = loadStorage().child(mContent.url);
			mFileDownloadTask = contentRef.getFile(mContentFile);
			mFileDownloadTask.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
				@Override
				public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
					mFileDownloadTask = null;
					Log.i(TAG, "[RetailLoader][Content] loaded");
					if (!mCancelFlag) {
						if (mRetailFile != null) {
							// The companion's progress then starts from the content's size. For
							// example, a 30 MB content file in a 40 MB total makes the bar start
							// at 75% for the companion.
							mTotalLoadedSize = taskSnapshot.getTotalByteCount();
							loadRetail();
						} else {
							processSuccess();
						}
					}
				}
			});

			mFileDownloadTask.addOnProgressListener(LaunchActivity.this, new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
				@Override
				public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
					long loaded = taskSnapshot.getBytesTransferred();
					// Skips updates once transferred bytes exceed the catalogue's total, keeping
					// the percentage at or below 100.
					if (loaded <= mTotalSize) {
						mProgressDialog.setProgress((int)(loaded * 100 / mTotalSize));
					}
				}
			});

			mFileDownloadTask.addOnFailureListener(LaunchActivity.this, new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					processError(R.string.download_error_connection, e);

				}
			});
		}

		private void loadRetail() {
			StorageReference contentRef = loadStorage().child(mRetail.url);
			mFileDownloadTask = contentRef.getFile(mRetailFile);
			mFileDownloadTask.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
				@Override
				public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
					mFileDownloadTask = null;
					Log.i(TAG, "[RetailLoader][Retail] loaded");
					if(!mCancelFlag) {
						processSuccess();
					}
				}
			});

			mFileDownloadTask.addOnProgressListener(LaunchActivity.this, new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
				@Override
				public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
					long loaded = mTotalLoadedSize + taskSnapshot.getBytesTransferred();
					if (loaded <= mTotalSize) {
						mProgressDialog.setProgress((int)(loaded * 100 / mTotalSize));
					}
				}
			});

			mFileDownloadTask.addOnFailureListener(LaunchActivity.this, new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					processError(R.string.download_error_not_found_content, e);

				}
			});
		}

		/**
		 * Creates the download folder and empty target files, deleting any earlier ones. The
		 * companion file is made only when the content has a companion package. Each failure
		 * reports its own error and returns false.
		 */
		private boolean initFiles() {
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.retailmode/download");
			if (!initFolder(dir)) {
				processError(R.string.download_error_storage_dir, null);
				return false;
			}

			mContentFile = createFile(dir, "retailmode_content.apk");

			if (mContentFile == null) {
				processError(R.string.download_error_storage_file, null);
				return false;
			}

			if (mRetail != null) {
				mRetailFile = createFile(dir, "retailmode.apk");
				if (mRetailFile == null) {
					processError(R.string.download_error_storage_file, null);
					return false;
				}
			}

			return true;
		}

		private boolean initFolder(File dir) {
			if (!dir.exists() && !dir.mkdirs()) {
				Log.e(TAG, "[FOLDER] Impossible to created folders:" + dir.getAbsolutePath());

				// Fall back to a shell command when mkdirs() fails
				try {
					Log.i(TAG, "[FOLDER] Tries to use shell");
					// The shell fallback counts only when mkdir exits with status 0.
					if (Runtime.getRuntime().exec(new String[] {"mkdir", "-p", dir.getAbsolutePath()}).waitFor() != 0) {
						return false;
					}
					Log.i(TAG, "[FOLDER] Shell command is ok");
				} catch(IOException | InterruptedException e) {
					e.printStackTrace();
					return false;
				}
			}
			return true;
		}

		/**
		 * The path is written with a synchronous commit before Installer starts the install
		 * activity and finishes this one, so the next launch can find it.
		 */
		private void processSuccess() {
			hideDialog();
			sendApplicationEvent(mModelName, "load_success", mVersion);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			pref.edit().putString(PREF_CONTENT_APK, mContentFile.getAbsolutePath()).commit();
			new Installer(mContentFile, mRetailFile).install();
		}

		/**
		 * Does nothing after a cancel. Otherwise it logs a failure event, plus an exception event
		 * when one is given, deletes partial files and reports the error.
		 */
		private void processError(int err, Exception e) {
			if(!mCancelFlag) {
				sendApplicationEvent(mModelName, "load_fail", mVersion);
				if(e != null) {
					sendApplicationEvent(mModelName, "load_exception", mVersion + "." + e.toString());
				}

				deleteFiles();
				showError(err);
			}
		}

		private void deleteFiles() {
			if(mContentFile != null) {
				mContentFile.delete();
			}
			if(mRetailFile != null) {
				mRetailFile.delete();
			}
		}

		/**
		 * Replaces any existing file with a new empty one; returns null if it cannot be created.
		 */
		private File createFile(File dir, String name) {
			File f = new File(dir, name);
			if (f.exists()) {
				f.delete();
			}

			try {
				if (f.createNewFile()) {
					return f;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Keeps the screen on during the download. The dialog cannot be cancelled with back, so
		 * its button is the only way to stop. The button sets mCancelFlag before cancelling the
		 * running task, so that task's failure callback is ignored.
		 */
		private void showDialog() {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mProgressDialog = new ProgressDialog(LaunchActivity.this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setTitle(R.string.dialog_download_title);
			mProgressDialog.setMessage(getString(R.string.dialog_download_message));
			mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.dialog_download_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCancelFlag = true;
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					FileDownloadTask f = mFileDownloadTask;
					if(f != null) {
						try {
							f.cancel();
						} catch (Exception e) {
							Log.e(TAG, "Something bad with task");
						}
					}
					sendApplicationEvent(mModelName, "load_cancelled", mVersion);
					mProgressDialog.dismiss();
				}
			});

			mProgressDialog.setMax(100);
			mProgressDialog.show();
		}

		/**
		 * Clearing mProgressDialog stops showError from hiding the dialog a second time.
		 */
		private void hideDialog() {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			try {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				mProgressDialog = null;
			} catch (Exception e) {
				Log.i(TAG, "Something bad with UI");
			}
		}

		private void showError(int err) {
			if(mProgressDialog != null) {
				hideDialog();
			}
			if(!mCancelFlag) {
				Toast.makeText(LaunchActivity.this, err, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Installs the content package and then the optional companion package. install() hands each
	 * file to the system installer with a view intent. The service connection and observer install
	 * the content through the remote package service, then the companion once the content install
	 * reports back.
	 */
	private class Installer {
		private IAutoPackageManager mIPackageService;

		/**
		 * Marked volatile because the observer callback runs on a binder thread, while these
		 * fields are set on the main thread.
		 */
		private volatile File mContent;
		private volatile File mRetail;
		private ProgressDialog mProgressDialog;

		private LGInstallObserverNoUI mObserver;

		public Installer(File content, File retail) {
			mContent = content;
			mRetail = retail;
			mObserver = new LGInstallObserverNoUI();
		}

		/**
		 * Each sendInstallIntent call also finishes the activity, so both intents are started
		 * before it closes.
		 */
		public void install() {
			sendInstallIntent(mContent);
			if (mRetail != null) {
				sendInstallIntent(mRetail);
			}
		}

		private void sendInstallIntent(File file) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri. fromFile(file),"application/vnd.android.package-archive");
			startActivity(intent);
			finish();
		}

		/**
		 * On connecting, the content is installed first; the observer chains the companion.
		 */
		private ServiceConnection mConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {
				Log.i(TAG, "!!!!!!! onServiceConnected");
				mIPackageService = IAutoPackageManager.Stub.asInterface(service);
				runInstallThread(mContent);
			}

			public void onServiceDisconnected(ComponentName className) {
				Log.i(TAG, "!!!!!!! onServiceDisconnected");
				mIPackageService = null;
			}
		};

		/**
		 * Reads the archive's package name and version, then asks the remote service to install it
		 * on a background thread. If that fails, it falls back to the view intent.
		 */
		private void runInstallThread(final File file) {
			Thread t = new Thread(){
				@Override
				public void run() {
					try {
						PackageInfo pi = getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
						Log.i(TAG, "!!!!!!! INSTALLING " + pi.packageName + " " + pi.versionCode);
						mIPackageService.installPackageNotiOption(getPackageName(), Uri.fromFile(file), pi.versionCode, mObserver, 0, pi.packageName, false, false);
					} catch (Exception e) {
						e.printStackTrace();
						sendInstallIntent(file);
					}
				}
			};
			t.start();
		}

		public class LGInstallObserverNoUI extends IAutoPackageObserver.Stub {
			/**
			 * After the content install, it takes and clears mRetail so the companion installs
			 * exactly once. After the last install it unbinds and cancels any progress dialog on
			 * the UI thread.
			 */
			public void packageInstalled(String command, String packageName, int version, int returnCode) throws RemoteException {
				Log.i(TAG, "!!!!!!! INSTALLED " + returnCode);
				if(mRetail != null) {
					File file = mRetail;
					mRetail = null;
					runInstallThread(file);
				} else {
					unbindService(mConnection);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(mProgressDialog != null) {
								mProgressDialog.cancel();
							}
						}
					});
				}
			}
		}
	}
}
