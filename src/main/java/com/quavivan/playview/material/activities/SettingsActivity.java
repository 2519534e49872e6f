/*
 * Shows the settings screen and lets a logged-in user change their avatar, password and name on
 * the server. onCreate loads the stored user into the public field before committing the nested
 * preference fragment, which reads that field from its host activity. Each server call runs on a
 * new thread and reports back to a Handler on the UI thread: message 1 means success and -1 means
 * failure. The avatar picker is launched from the fragment, but its result comes back to the
 * activity's onActivityResult, matched by the request code. Leaving the screen for good relaunches
 * the splash screen in a fresh task.
 */
package com.quavivan.playview.material.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.quavivan.playview.R;
import com.quavivan.playview.core.AdsManager;
import com.quavivan.playview.core.Api;
import com.quavivan.playview.core.DateUtils;
import com.quavivan.playview.core.Router;
import com.quavivan.playview.core.YpActivity;
import com.quavivan.playview.material.fragments.PreferenceFragment;
import com.quavivan.playview.model.WebUser;
import com.quavivan.playview.util.Network;
import com.quavivan.playview.util.Utilities;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SettingsActivity extends YpActivity {

	/**
	 * Request code used both by the fragment's picker intent and by onActivityResult, so both
	 * sides must read this same field.
	 */
	public static int PICK_PHOTO_FOR_AVATAR = 999;

	/**
	 * The fragment copies this reference in its own onCreate and uses it for the youpass expiry,
	 * the name prefill and the user id when refetching.
	 */
	public WebUser user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_preferences_activity);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.action_settings_title));

		// Must run before the fragment transaction, because MnPreferenceFragment.onCreate casts
		// its activity and reads this field.
		user = WebUser.getUser(this);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame, MnPreferenceFragment.newInstance()).commit();
		
		AdsManager.drawBanner(this,findViewById(R.id.adsView));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and other request codes fall through and do nothing after the superclass
		// call.
		if (requestCode == PICK_PHOTO_FOR_AVATAR
				&& resultCode == Activity.RESULT_OK) {
			if (data == null) {
				YpActivity.showErrorToast(this);
			} else {
				try {
					// Built before decoding starts but shown only just before the upload thread
					// starts. It is not cancelable, so the user cannot dismiss it while the upload
					// runs.
					final MaterialDialog waitDialog = new MaterialDialog.Builder(
							this).theme(Theme.LIGHT)
							.title(getString(R.string.saving))
							.content(R.string.whait)
							.progress(true, 0).cancelable(false).build();
					// Pickers that honour the "return-data" extra put a cropped Bitmap under
					// "data", and that is tried first.
					Bitmap bmp = data.getExtras() != null ? (Bitmap) data.getExtras().getParcelable("data") : null;
					// Most galleries answer with the picture's URI alone
					if (bmp == null)
						bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
					// The JPEG encoding at quality 80 happens on the UI thread; the upload thread
					// reads the finished bytes through stream.toByteArray().
					final ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG, 80, stream);

					// Created on the UI thread, so handleMessage runs there and can safely close
					// the dialog and show the toast.
					final Handler mHandler = new Handler() {

						@Override
						public void handleMessage(Message msg) {
							waitDialog.cancel();
							// Posted for both outcomes; only -1 adds the error toast.
							EventBus.getDefault().post("login");

							if (msg.what == -1) {
								YpActivity.showErrorToast(SettingsActivity.this);
							}
						}
					};

					waitDialog.show();

					new Thread() {
						public void run() {
							try {

								ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								nameValuePairs.add(new BasicNameValuePair(
										"user_id", "" +WebUser.getUser(SettingsActivity.this).id));
								
								String photoResult = Network.uploadPicture(
										"http://media.example/v5/index.php?controller=users&action=upload_avatar",
										stream.toByteArray(), nameValuePairs);

								// Only the exact reply "ok" counts as success. The user is then
								// fetched again by id and saved locally; a null result or one
								// without an id is reported as failure.
								if (photoResult.equals("ok")) {
									WebUser tmp = Api.getUserById(
											SettingsActivity.this, user.id,
											SettingsActivity.this.getString(R.string.lang));

									if (tmp != null && tmp.id != null) {
										tmp.saveUser(getApplicationContext());
										mHandler.sendEmptyMessage(1);
									} else {
										mHandler.sendEmptyMessage(-1);
									}
								} else {
									mHandler.sendEmptyMessage(-1);
								}
							} catch (Exception ex) {
								mHandler.sendEmptyMessage(-1);
							}
						};
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
					YpActivity.showErrorToast(this);
				} catch (OutOfMemoryError e1) {
					e1.printStackTrace();
					YpActivity.showErrorToast(this);
				}
			}

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Finishing here also leads to onDestroy, which restarts the app from the splash screen.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the preference list from XML and wires each entry to its action. For a logged-out
	 * user it only removes the account and youpass sections.
	 */
	public static class MnPreferenceFragment extends PreferenceFragment {

		int layout = R.xml.preferences;
		private WebUser user;

		public MnPreferenceFragment() {
		}

		public static MnPreferenceFragment newInstance() {
			MnPreferenceFragment fragment = new MnPreferenceFragment();
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			this.addPreferencesFromResource(layout);

			// Works only while hosted by SettingsActivity, whose onCreate has already set the
			// user.
			user = ((SettingsActivity) getActivity()).user;

			// The password and name flows share one wait dialog and handler. The handler closes
			// the dialog, posts "login" on the default EventBus, and shows an error toast only for
			// -1.
			final MaterialDialog waitDialog = new MaterialDialog.Builder(
					getActivity())
					.theme(Theme.LIGHT)
					.title(getString(R.string.saving))
					.content(R.string.whait)
					.progress(true, 0)
					.cancelable(false)
					.build();

			final Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					waitDialog.cancel();
					EventBus.getDefault().post("login");

					if (msg.what == -1) {
						YpActivity.showErrorToast(getActivity());
					}
				}
			};

			// No listeners and no version summary are set for a logged-out user; only the two
			// sections are removed.
			if (!WebUser.isLogged(getActivity())) {
				PreferenceScreen preferenceScreen = getPreferenceScreen();

				Preference accountCategory = findPreference("account_category");
				preferenceScreen.removePreference(accountCategory);
				Preference youpassCategory = findPreference("youpass_category");
				preferenceScreen.removePreference(youpassCategory);
			} else {
				Preference pref0 = findPreference("youpass");

				if (pref0 != null) {
					// For youpass holders the entry shows the expiry date, or the "unlimited" text
					// when trial_end is empty. Other users get a click that opens the portal page
					// instead.
					if (WebUser.isYoupass(getActivity())) {
						pref0.setTitle(getString(R.string.valid_until));
						if (!TextUtils.isEmpty(user.trial_end)) {
							pref0.setSummary(DateUtils
									.getFormatedDateFromString(user.trial_end));
						} else {
							pref0.setSummary(getString(R.string.unlimited));
						}
					} else {
						pref0.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

							@Override
							public boolean onPreferenceClick(Preference preference) {
								Router.startNavigator(getActivity(),
										"http://portal.example/youpass",
										true);
								return true;
							}
						});
					}
				}

				Preference pref3 = findPreference("buffer_activity");
				if (pref3 != null) {
					pref3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							Router.startBufferConfigureActivity(getActivity());
							return true;
						}
					});
				}

				Preference pref4 = findPreference("change_cover");
				if (pref4 != null) {
					pref4.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							Router.startChangeCoverActivity(getActivity());
							return true;
						}
					});
				}

				Preference pref5 = findPreference("change_avatar");
				if (pref5 != null) {
					pref5.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							// The extras ask the picker to crop and to return the bitmap inline.
							// Pickers that ignore them answer with a URI, which onActivityResult
							// decodes instead.
							Intent photoPickerIntent = new Intent(
									Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							photoPickerIntent.setType("image/*");
							photoPickerIntent.putExtra("crop", "true");
							photoPickerIntent.putExtra("return-data", true);
							photoPickerIntent
									.putExtra("outputFormat",
											Bitmap.CompressFormat.JPEG
													.toString());
							// Started on the activity rather than the fragment, so the result
							// reaches SettingsActivity.onActivityResult with PICK_PHOTO_FOR_AVATAR
							// unchanged.
							getActivity().startActivityForResult(
									photoPickerIntent,
									PICK_PHOTO_FOR_AVATAR);
							return true;
						}
					});
				}

				Preference pref1 = findPreference("app_version");
				if (pref1 != null) {
					// Joins the version name, the localized compilation label and the value of
					// Utilities.getAppVersion with single spaces.
					pref1.setSummary(Utilities.getAppVersionName(getActivity())
							+ " " + getString(R.string.compilation) + " "
							+ Utilities.getAppVersion(getActivity()));
				}

				Preference pref3a = findPreference("change_password");

				if (pref3a != null) {
					pref3a.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							new MaterialDialog.Builder(getActivity())
									.theme(Theme.LIGHT)
									.title(R.string.pref_password_summary)
									.inputType(
											InputType.TYPE_CLASS_TEXT
													| InputType.TYPE_TEXT_VARIATION_PASSWORD)
									.input(getString(R.string.pref_password),
											"",
											new MaterialDialog.InputCallback() {

												@Override
												public void onInput(
														MaterialDialog dialog,
														final CharSequence input) {
													// Empty input closes the dialog without any server
													// call or message.
													if (!TextUtils
															.isEmpty(input
																	.toString())) {
														waitDialog.show();

														new Thread() {
															public void run() {
																try {
																	String password = input
																			.toString();

																	Api.changePassword(
																			getActivity(),
																			password,
																			getString(R.string.lang));
																	// Success is reported whenever changePassword
																	// returns without throwing; its result is not
																	// inspected.
																	mHandler.sendEmptyMessage(1);
																} catch (Exception ex) {
																	mHandler.sendEmptyMessage(-1);
																}
															};
														}.start();

													}
												}
											}).show();

							return true;
						}
					});
				}

				Preference pref3b = findPreference("change_name");

				if (pref3b != null) {
					pref3b.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							new MaterialDialog.Builder(getActivity())
									.theme(Theme.LIGHT)
									.title(R.string.pref_name_summary)
									.inputType(
											InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
									.input(getString(R.string.pref_name),
											user.first_name + " "
													+ user.last_name,
											new MaterialDialog.InputCallback() {

												@Override
												public void onInput(
														MaterialDialog dialog,
														final CharSequence input) {
													// Empty input shows an error dialog instead of
													// calling the server.
													if (!TextUtils
															.isEmpty(input
																	.toString())) {
														waitDialog.show();

														new Thread() {

															public void run() {
																try {
																	String first_name = input
																			.toString();
																	String last_name = "";

																	// First word is the first name, the rest is the last name
																	if (input
																			.toString()
																			.contains(" ")) {
																		// Example: "Ana Maria Lopez" splits to first_name
																		// "Ana"; the substring from index 3 is " Maria
																		// Lopez", trimmed to "Maria Lopez". With a leading
																		// space, " Ana" gives first_name "" and last_name
																		// "Ana".
																		first_name = input
																				.toString()
																				.split(" ")[0];
																		last_name = input
																				.toString()
																				.substring(
																						first_name.length())
																				.trim();
																	}

																	Api.changeName(
																			getActivity(),
																			first_name,
																			last_name,
																			getString(R.string.lang));

																	// If the refetch returns null, saveUser throws a
																	// NullPointerException, and the catch reports it as
																	// failure.
																	WebUser u = Api
																			.getUserById(
																					getActivity(),
																					user.id,
																					getString(R.string.lang));

																	u.saveUser(getActivity());

																	mHandler.sendEmptyMessage(1);
																} catch (Exception ex) {
																	mHandler.sendEmptyMessage(-1);
																}

															};
														}.start();
													} else {
														new MaterialDialog.Builder(
																getActivity())
																.content(
																		getString(R.string.pref_change_name_error))
																.theme(Theme.LIGHT)
																.show();
													}
												}
											}).show();

							return true;
						}
					});
				}

			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// A configuration change (a rotation) only recreates this screen
		if (isChangingConfigurations())
			return;

		// Relaunch the app from the splash screen in a fresh task
		Intent i = new Intent(this, SplashActivity.class);

		// CLEAR_TASK together with NEW_TASK removes the task's existing activities before the
		// splash screen starts.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(i);
	}

}
