/*
 * Runs the app's main screen: the user picks a microphone, and the activity starts, reconfigures
 * and stops AudioService through intents and broadcasts, while mirroring its state in public
 * fields that the listener classes also receive. When the service broadcasts ACTION_AUDIO_SESSION,
 * AudioSessionReceiver attaches a Visualizer to that session and calls updateEqualizer. That
 * method builds the preset list and band sliders the first time and reapplies them afterwards.
 * Billing runs alongside: onCreate creates the client and calls queryProductDetails, purchases
 * found for the two product ids go through acknowledgePurchase, which raises the boost limit, and
 * launchBillingFlow turns the loaded product details into a purchase screen. Saved settings are
 * read from SQLite on a background task, and an in-app review prompt is requested after each stop
 * of listening.
 */
package hearingaid.app;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import billingbridge.AcknowledgeParams;
import billingbridge.AsyncBillingCall;
import billingbridge.AsyncTimeoutTask;
import billingbridge.BillingEventLogger;
import billingbridge.BillingServiceCall;
import billingbridge.BuyIntentExtraParamsCall;
import billingbridge.ConnectionCallback;
import billingbridge.PurchasesListener;
import billingbridge.PurchasesResponseCallback;
import billingbridge.PurchasesTimeoutTask;

import billingutil.BillingLog;
import billingutil.BillingLogEvent;
import billingutil.Checks;
import billingutil.EmptyReadOnlyList;
import billingutil.ReadOnlyList;
import billingutil.ReadOnlyListIterator;

import collect.CompactList;
import collect.SingleItemIterator;
import collect.SingleItemList;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.earcare.apps.hearingaid.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.google.oboe.samples.liveEffect.FeaturesListView;
import com.google.oboe.samples.liveEffect.MicrophoneAdapter;

import app.ui.helpers.CancelDialogListener;
import app.ui.helpers.FeatureItem;
import app.ui.helpers.FeatureListAdapter;
import app.ui.helpers.MicrophoneItem;
import app.ui.helpers.PresetItem;
import app.ui.helpers.SavedSetting;
import app.ui.helpers.SettingsDatabaseHelper;

import components.BalanceSeekListener;
import components.BandSeekListener;
import components.BandTouchListener;
import components.BoostSeekListener;
import components.CreateClickListener;
import components.DialogOkListener;
import components.EqualizerSwitchListener;
import components.ExitClickListener;
import components.ProductDetailsCallback;
import components.RecordTimerTask;
import components.UpgradeClickListener;
import components.VisualizerCaptureListener;
import components.VolumeSeekListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import logging.PlayLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import review.InAppReviewClient;
import review.InAppReviewService;
import review.ReviewResultReceiver;

import support.LogEvents;
import support.ReviewError;
import support.ReviewRequestTask;

import tasks.PlayTask;
import tasks.PlayTaskListener;
import tasks.PlayTaskSource;

public class MainActivity extends AppCompatActivity implements PurchasesListener, SettingsAdapter.Listener, MicrophoneAdapter.Listener, PresetAdapter.Listener {
	public static final int defaultValue = 0;
	/**
	 * Elapsed recording time split into parts; stopRecording zeroes all three together, and a
	 * RecordTimerTask built with this activity is scheduled one second after recording starts.
	 */
	public int recordSeconds = 0;
	public int recordMinutes = 0;
	public int recordHours = 0;
	/**
	 * Index into microphoneOptions that is sent to AudioService. onMicrophoneSelected stores only
	 * non-zero positions, since 0 is the Off entry, and the record button forces it to 1.
	 */
	public int microphonePosition = 0;
	/**
	 * Starts at 5 and is overwritten with the equalizer's band count when the sliders are first
	 * built; saved settings rows carry five band level columns.
	 */
	public int bandCount = 5;
	/**
	 * Sent to the service as loudnessGain and restored onto the boost slider when a purchase
	 * unlocks the larger range; its default of 2 matches the slider's starting progress.
	 */
	public int loudnessGain = 2;
	/**
	 * Preset index chosen in onPresetSelected; updateEqualizer reapplies it whenever a new session
	 * forces the equalizer to be recreated.
	 */
	public int presetPosition = 0;
	/**
	 * True until updateEqualizer first builds the presets and band sliders. While it is true the
	 * save button only shows a toast, and afterwards rebuilds reuse the existing sliders.
	 */
	public boolean presetsNeedInit = true;
	/**
	 * Session id from the latest ACTION_AUDIO_SESSION broadcast, 0 when the extra is absent; both
	 * the Visualizer and the Equalizer attach to it.
	 */
	public int audioSessionId = 0;
	/**
	 * Per-channel volumes forwarded to AudioService by startListening, both starting at 1.0.
	 */
	public float leftVolume = 1.0F;
	public float rightVolume = 1.0F;
	/**
	 * Mirrors whether this activity has started AudioService. toggleRecording,
	 * onMicrophoneSelected and the record button branch on it, and stopListening does nothing
	 * while it is false.
	 */
	public boolean isListening = false;
	/**
	 * Set before startListening when recording should begin together with the service, so the
	 * start intent carries it; stopRecording acts only while it is true.
	 */
	public boolean isRecording = false;
	/**
	 * Cleared at the start of every launchBillingFlow and set again only when that call had to
	 * query product details before a purchase screen could be built.
	 */
	public boolean billingRetryPending = false;
	/**
	 * Set only by acknowledgePurchase for a non-pending purchase. While it is false, onResume
	 * re-queries purchases, and onCreate caps the boost slider at 2900 instead of 6000 and builds
	 * the upgrade sheet.
	 */
	public boolean premiumUnlocked = false;
	public VisualizerView visualizerView;
	public Visualizer visualizer = null;
	public Equalizer equalizer = null;
	public Handler handler;
	public RecordTimerTask recordTimer;
	public Button recordButton;
	public AudioManager audioManager;
	public IntentFilter receiverFilter = null;
	public AudioSessionReceiver audioSessionReceiver;
	public ArrayList microphoneOptions = null;
	public ArrayList presetOptions = null;
	public MicrophoneAdapter microphoneAdapter = null;
	public PresetAdapter presetAdapter = null;
	public RecyclerView settingsRecyclerView = null;
	public List<SavedSetting> settingsList;
	/**
	 * Created in onCreate; product detail queries, purchase queries, acknowledgements and
	 * launchBillingFlow all go through this instance.
	 */
	public com.android.billingclient.api.a_2 billingClient = null;
	/**
	 * Product details read by launchBillingFlow, which treats null, or details whose h list is
	 * null, as not loaded yet and queries again.
	 */
	public com.android.billingclient.api.d_2 productDetailsResult = null;
	/**
	 * Built lazily by requestInAppReview on the first prompt and reused afterwards.
	 */
	public InAppReviewClient reviewManager = null;
	/**
	 * Exists only when onCreate ran without premium; acknowledgePurchase dismisses it if it is
	 * showing.
	 */
	public BottomSheetDialog upgradeSheet = null;

	// Recreates the equalizer for the current audio session; builds the preset list and band sliders on first use
	public static void updateEqualizer(MainActivity activity) {
		// The previous effect is disabled and released before a new one is made, so one Equalizer
		// exists per session; failures while releasing are ignored, so creation still goes ahead.
		AudioEffect oldEqualizer = activity.equalizer;
		if (oldEqualizer != null) {
			try {
				oldEqualizer.setEnabled(false);
				activity.equalizer.release();
			} catch (Exception e) {
			}
		}

		try {
			// Priority 0 on the current session. If construction throws, the field stays null and
			// everything below is skipped, leaving the earlier sliders on screen untouched.
			activity.equalizer = new Equalizer(0, activity.audioSessionId);
		} catch (Exception e) {
			activity.equalizer = null;
		}

		if (activity.equalizer != null) {
			// The effect's enabled state follows the equalizer switch, which onCreate checks by
			// default.
			activity.equalizer.setEnabled(((SwitchCompat) activity.findViewById(R.id.switch_equalizer)).isChecked());
			if (activity.presetsNeedInit) {
				// First build: the container is cleared before one row per band is added; each row
				// has height 0 and weight 1.0, so the rows share the height equally.
				LinearLayout bandsLayout = activity.findViewById(R.id.layout_equalizer);
				bandsLayout.removeAllViews();

				// The preset list is filled from the equalizer's own preset names, with the first
				// entry marked selected to match presetPosition's default of 0.
				activity.presetOptions = new ArrayList();
				for (short preset = 0; preset < activity.equalizer.getNumberOfPresets(); ++preset) {
					activity.presetOptions.add(new PresetItem(activity.equalizer.getPresetName(preset)));
				}

				((PresetItem) activity.presetOptions.get(0)).selected = true;
				activity.presetAdapter = new PresetAdapter(activity, activity.presetOptions, activity);
				RecyclerView presetsView = activity.findViewById(R.id.presetsRecyclerView);
				presetsView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
				presetsView.setAdapter(activity.presetAdapter);
				activity.presetAdapter.notifyDataSetChanged();
				// Progress is the band level shifted by minLevel, so a slider runs from 0 to
				// maxLevel - minLevel. With a range of -1500 to 1500 millibels the maximum is
				// 3000, and a level of 0 shows as progress 1500.
				short minLevel = activity.equalizer.getBandLevelRange()[0];
				short maxLevel = activity.equalizer.getBandLevelRange()[1];
				activity.bandCount = activity.equalizer.getNumberOfBands();

				for (short band = 0; band < activity.equalizer.getNumberOfBands(); ++band) {
					LinearLayout bandLayout = new LinearLayout(activity);
					bandLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
					bandLayout.setOrientation(LinearLayout.HORIZONTAL);
					SeekBar bandBar = new SeekBar(activity);
					// The view id is the band index itself, which lets onPresetSelected and the
					// rebuild path below find each slider with findViewById(band).
					bandBar.setId(band);
					bandBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable.ronasoft_progress));
					bandBar.setThumb(ContextCompat.getDrawable(activity, R.drawable.thumb_vertical));
					bandBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					bandBar.setMax(maxLevel - minLevel);
					bandBar.setProgress(activity.equalizer.getBandLevel(band) - minLevel);
					bandBar.setOnTouchListener(new BandTouchListener());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						bandBar.setSplitTrack(false);
					}

					// The listener gets the band index and the same minLevel offset that is used
					// here to turn levels into progress.
					bandBar.setOnSeekBarChangeListener(new BandSeekListener(activity, band, minLevel));
					bandLayout.addView(bandBar);
					bandsLayout.addView(bandLayout);
				}

				// Cleared only after every band row exists; later calls take the branch below and
				// keep these views.
				activity.presetsNeedInit = false;
			} else {
				// Later sessions reuse the sliders: the stored preset is applied first, then every
				// band is set from its slider, so manual band changes carry over to the new
				// effect. Any error is ignored.
				Equalizer currentEqualizer = activity.equalizer;
				if (currentEqualizer != null) {
					try {
						currentEqualizer.usePreset((short) activity.presetPosition);
						short minLevel = activity.equalizer.getBandLevelRange()[0];

						for (short band = 0; band < activity.equalizer.getNumberOfBands(); ++band) {
							SeekBar bandBar = activity.findViewById(band);
							// Progress converts back to a level by adding minLevel: progress 1800
							// with minLevel -1500 gives level 300.
							activity.equalizer.setBandLevel(band, (short) (bandBar.getProgress() + minLevel));
						}
					} catch (Exception e) {
					}
				}
			}
		}

	}

	// Builds the billing flow parameters for the loaded subscription and opens the purchase screen
	public static void launchBillingFlow(MainActivity mainActivity) {
		// Cleared on every attempt and set again only on the two paths that have to query product
		// details first.
		mainActivity.billingRetryPending = false;
		com.android.billingclient.api.d_2 productDetails = mainActivity.productDetailsResult;
		// Without details, or with details whose h list is null, no purchase screen opens in this
		// call; queryProductDetails is called to load them instead.
		if (productDetails == null) {
			mainActivity.billingRetryPending = true;
			mainActivity.queryProductDetails();
		} else if (productDetails.h != null) {
			com.android.billingclient.api.b_2.a_2.a_3 paramsBuilder = new com.android.billingclient.api.b_2.a_2.a_3();
			paramsBuilder.a = productDetails;
			if (productDetails.a() != null) {
				paramsBuilder.b = productDetails.a().a;
			}

			// The a field of the first element of h is what the checks below see and what later
			// goes into the offer token list of the request.
			paramsBuilder.b = ((com.android.billingclient.api.d_2.c) mainActivity.productDetailsResult.h.get(0)).a;
			Checks.checkNotNull(paramsBuilder.a, "ProductDetails is required for constructing ProductDetailsParams.");
			Checks.checkNotNull(paramsBuilder.b, "offerToken is required for constructing ProductDetailsParams.");
			com.android.billingclient.api.b_2.a_2 productParams = new com.android.billingclient.api.b_2.a_2(paramsBuilder);
			int initMarker = CompactList.INIT_MARKER;
			// A one-element list holding just productParams, so the loops below compare the
			// product with itself and their type and package checks cannot throw here.
			SingleItemList singleList = new SingleItemList<>(productParams);
			ArrayList paramsList = new ArrayList<>(singleList);
			boolean hasProducts = !paramsList.isEmpty();
			if (!hasProducts) {
				throw new IllegalArgumentException("Details of the products must be provided.");
			}

			com.android.billingclient.api.b_2.a_2 firstParams = (com.android.billingclient.api.b_2.a_2) paramsList.get(0);
			for (int index = 0; index < paramsList.size(); index++) {
				com.android.billingclient.api.b_2.a_2 params = (com.android.billingclient.api.b_2.a_2) paramsList.get(index);
				if (params == null) {
					throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
				}
				// Index 0 is the reference; every later product must share its type d unless it is
				// "play_pass_subs".
				if (index != 0 && !params.a.d.equals(firstParams.a.d) && !params.a.d.equals("play_pass_subs")) {
					throw new IllegalArgumentException("All products should have same ProductType.");
				}
			}

			String packageName = firstParams.a.b();
			for (com.android.billingclient.api.b_2.a_2 otherParams : (ArrayList<com.android.billingclient.api.b_2.a_2>) paramsList) {
				// Package names from b() must match the first product's, again unless either side
				// is "play_pass_subs".
				if (!firstParams.a.d.equals("play_pass_subs") && !otherParams.a.d.equals("play_pass_subs") && !packageName.equals(otherParams.a.b())) {
					throw new IllegalArgumentException("All products must have the same package name.");
				}
			}

			com.android.billingclient.api.b_2 flowParams = new com.android.billingclient.api.b_2();
			// Flag a is set when the first product's b() value is non-empty; it later counts as an
			// extra parameter.
			flowParams.a = hasProducts && !((com.android.billingclient.api.b_2.a_2) paramsList.get(0)).a.b().isEmpty();
			flowParams.b = null;
			flowParams.c = null;
			// TextUtils.isEmpty(null) is true, so hasOldPurchase is 0 and hasExternalTransaction
			// is false; this mutual-exclusion check cannot throw with these inputs.
			int hasOldPurchase = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : 1;
			boolean hasExternalTransaction = !TextUtils.isEmpty(null);
			if (hasOldPurchase != 0 && hasExternalTransaction) {
				throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
			}

			// The update parameters are all null or 0, so no prorationMode, old purchase token or
			// external transaction id goes into the request.
			com.android.billingclient.api.b_2.b_3 updateParams = new com.android.billingclient.api.b_2.b_3();
			updateParams.a = null;
			updateParams.c = 0;
			updateParams.d = 0;
			updateParams.b = null;
			flowParams.d = updateParams;
			// f starts empty and e holds ReadOnlyList.copyOf the product parameters, so every step
			// below that walks f sees nothing.
			flowParams.f = new ArrayList<>();
			flowParams.g = false;
			flowParams.e = ReadOnlyList.copyOf(paramsList);
			com.android.billingclient.api.a_2 client = mainActivity.billingClient;
			BillingEventLogger logger;
			com.android.billingclient.api.c result;
			BillingLogEvent event;
			// When client.m() is false the flow ends at once: an event with codes 2 and 2 and
			// result f_2.j is logged through client.f, and the same result is handed to client.p.
			if (!client.m()) {
				logger = client.f;
				result = com.android.billingclient.api.f_2.j;
				event = LogEvents.create(2, 2, result);
			} else {
				// skuDetailsList is filled from the empty f, so skuDetails below is null and only
				// the product-details route can run.
				ArrayList skuDetailsList = new ArrayList<>();
				skuDetailsList.addAll(flowParams.f);
				ReadOnlyList productParamsList = flowParams.e;
				Iterator skuIterator = skuDetailsList.iterator();
				SkuDetails skuDetails = (SkuDetails) (skuIterator.hasNext() ? skuIterator.next() : null);
				ReadOnlyListIterator paramsIterator = (ReadOnlyListIterator) productParamsList.listIterator(0);
				com.android.billingclient.api.b_2.a_2 selectedParams = (com.android.billingclient.api.b_2.a_2) (paramsIterator.hasNext() ? paramsIterator.next() : null);
				if (skuDetails != null) {
					throw null;
				}

				com.android.billingclient.api.d_2 selectedDetails = selectedParams.a;
				String productId = selectedDetails.c;
				String productType = selectedDetails.d;
				// Subscriptions continue only while client.i is set; otherwise control falls
				// through to the "doesn't support subscriptions" warning and code 9.
				if (!productType.equals("subs") || client.i) {
					int hasExtraParams;
					// With the values set above, b, c, d.b, d.c, d.d and g are all empty or zero.
					// So hasExtraParams is 1 exactly when flag a is set, that is, when the
					// product's b() is non-empty.
					if (flowParams.b == null && flowParams.c == null && flowParams.d.b == null && flowParams.d.c == 0 && flowParams.d.d == 0 && !flowParams.a && !flowParams.g) {
						hasExtraParams = 0;
					} else {
						hasExtraParams = 1;
					}

					BillingEventLogger flowLogger;
					int errorCode;
					com.android.billingclient.api.c flowResult;
					BillingLogEvent flowEvent;
					// The checks run in order. Extra parameters without client.k give code 18,
					// several SKU entries without client.o give 19, and product parameters without
					// client.p give 20; each logs and reports through the shared tail below.
					if (hasExtraParams != 0 && !client.k) {
						BillingLog.warn("BillingClient", "Current client doesn't support extra params for buy intent.");
						flowLogger = client.f;
						errorCode = 18;
						flowResult = com.android.billingclient.api.f_2.f;
						flowEvent = LogEvents.create(errorCode, 2, flowResult);
					} else if (skuDetailsList.size() > 1 && !client.o) {
						BillingLog.warn("BillingClient", "Current client doesn't support multi-item purchases.");
						flowLogger = client.f;
						errorCode = 19;
						flowResult = com.android.billingclient.api.f_2.m;
						flowEvent = LogEvents.create(errorCode, 2, flowResult);
					} else if (productParamsList.isEmpty() || client.p) {
						int failureCode;
						com.android.billingclient.api.c failureResult;
						// Every failure inside this block sets failureCode and failureResult and
						// breaks out to the logging after it; the success and error-response paths
						// return from inside.
						launch: {
							Callable call;
							// With client.k the request carries a Bundle of extra fields; without
							// it, a plain BillingServiceCall with only the product id and type is
							// used.
							if (client.k) {
								boolean pendingPurchases = client.l;
								boolean alternativeBilling = client.s;
								String libraryVersion = client.b;
								Bundle extras = new Bundle();
								extras.putString("playBillingLibraryVersion", libraryVersion);
								com.android.billingclient.api.b_2.b_3 subscriptionUpdate = flowParams.d;
								// A non-zero d takes precedence over c for the prorationMode key;
								// both are 0 here, so the key is left out.
								int replacementMode = subscriptionUpdate.d;
								if (replacementMode != 0) {
									extras.putInt("prorationMode", replacementMode);
								} else {
									int prorationMode = subscriptionUpdate.c;
									if (prorationMode != 0) {
										extras.putInt("prorationMode", prorationMode);
									}
								}
								if (!TextUtils.isEmpty(flowParams.b)) {
									extras.putString("accountId", flowParams.b);
								}
								if (!TextUtils.isEmpty(flowParams.c)) {
									extras.putString("obfuscatedProfileId", flowParams.c);
								}
								if (flowParams.g) {
									extras.putBoolean("isOfferPersonalizedByDeveloper", true);
								}
								String typeForCall;
								// TextUtils.isEmpty(null) is true, so typeForCall is always
								// productType and skusToReplace is never added; the same holds for
								// the other null-argument checks below.
								if (!TextUtils.isEmpty(null)) {
									typeForCall = productType;
									extras.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
								} else {
									typeForCall = productType;
								}
								if (!TextUtils.isEmpty(flowParams.d.a)) {
									extras.putString("oldSkuPurchaseToken", flowParams.d.a);
								}
								if (!TextUtils.isEmpty(null)) {
									extras.putString("oldSkuPurchaseId", null);
								}
								if (!TextUtils.isEmpty(flowParams.d.b)) {
									extras.putString("originalExternalTransactionId", flowParams.d.b);
								}
								if (!TextUtils.isEmpty(null)) {
									extras.putString("paymentsPurchaseParams", null);
								}
								if (pendingPurchases) {
									extras.putBoolean("enablePendingPurchases", true);
								}
								if (alternativeBilling) {
									extras.putBoolean("enableAlternativeBilling", true);
								}
								com.android.billingclient.api.b_2 finalFlowParams;
								SkuDetails firstSkuDetails;
								com.android.billingclient.api.b_2.a_2 firstProductParams;
								String firstProductId;
								// Empty here, so the else branch does the work.
								if (!skuDetailsList.isEmpty()) {
									ArrayList<String> skuTokens = new ArrayList<>();
									new ArrayList<>();
									new ArrayList<>();
									new ArrayList<>();
									new ArrayList<>();
									Iterator skuTokenIterator = skuDetailsList.iterator();
									if (skuTokenIterator.hasNext()) {
										skuTokenIterator.next();
										throw null;
									}
									if (!skuTokens.isEmpty()) {
										extras.putStringArrayList("skuDetailsTokens", skuTokens);
									}
									if (skuDetailsList.size() > 1) {
										ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
										ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
										int skuCount = skuDetailsList.size();
										finalFlowParams = flowParams;
										if (1 < skuCount) {
											skuDetailsList.get(1);
											throw null;
										}
										extras.putStringArrayList("additionalSkus", additionalSkus);
										extras.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
									} else {
										finalFlowParams = flowParams;
									}
									firstSkuDetails = skuDetails;
									firstProductParams = selectedParams;
									firstProductId = productId;
								} else {
									// Each product contributes its offer token, plus its f token
									// and its g value when present. With a single product the
									// additional lists get capacity 0 and stay empty, so their
									// keys are left out.
									finalFlowParams = flowParams;
									ArrayList<String> additionalSkus = new ArrayList<>(productParamsList.size() - 1);
									ArrayList<String> additionalSkuTypes = new ArrayList<>(productParamsList.size() - 1);
									ArrayList<String> detailsTokens = new ArrayList<>();
									ArrayList<String> offerTokens = new ArrayList<>();
									firstProductId = productId;
									ArrayList<String> serializedDocIds = new ArrayList<>();
									int index = 0;
									while (index < productParamsList.size()) {
										com.android.billingclient.api.b_2.a_2 currentParams = (com.android.billingclient.api.b_2.a_2) productParamsList.get(index);
										com.android.billingclient.api.d_2 currentDetails = currentParams.a;
										if (!currentDetails.f.isEmpty()) {
											detailsTokens.add(currentDetails.f);
										}
										offerTokens.add(currentParams.b);
										if (!TextUtils.isEmpty(currentDetails.g)) {
											serializedDocIds.add(currentDetails.g);
										}
										// The first product is sent separately as firstProductId;
										// only the ones after it go into additionalSkus and
										// additionalSkuTypes.
										if (index > 0) {
											additionalSkus.add(((com.android.billingclient.api.b_2.a_2) productParamsList.get(index)).a.c);
											additionalSkuTypes.add(((com.android.billingclient.api.b_2.a_2) productParamsList.get(index)).a.d);
										}
										index++;
									}
									firstSkuDetails = skuDetails;
									firstProductParams = selectedParams;
									extras.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens);
									if (!detailsTokens.isEmpty()) {
										extras.putStringArrayList("skuDetailsTokens", detailsTokens);
									}
									if (!serializedDocIds.isEmpty()) {
										extras.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
									}
									if (!additionalSkus.isEmpty()) {
										extras.putStringArrayList("additionalSkus", additionalSkus);
										extras.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
									}
								}
								// This branch always adds SKU_OFFER_ID_TOKEN_LIST, so with
								// client.m false the call stops here with code 21.
								if (extras.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.m) {
									flowLogger = client.f;
									failureCode = 21;
									failureResult = com.android.billingclient.api.f_2.n;
									break launch;
								}
								if (firstSkuDetails != null) {
									throw null;
								}
								int hasPackageName;
								// A non-empty b() is sent as skuPackageName and turns on
								// hasPackageName, which feeds the API version choice.
								if (!TextUtils.isEmpty(firstProductParams.a.b())) {
									extras.putString("skuPackageName", firstProductParams.a.b());
									hasPackageName = 1;
								} else {
									hasPackageName = 0;
								}
								if (!TextUtils.isEmpty(null)) {
									extras.putString("accountName", null);
								}
								// A PROXY_PACKAGE extra on the intent that launched this activity
								// is forwarded along with that package's versionName, or "package
								// not found" when the package manager does not know it.
								Intent activityIntent = mainActivity.getIntent();
								if (activityIntent == null) {
									BillingLog.warn("BillingClient", "Activity's intent is null.");
								} else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
									String proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE");
									extras.putString("proxyPackage", proxyPackage);
									try {
										extras.putString("proxyPackageVersion", client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
									} catch (PackageManager.NameNotFoundException e) {
										extras.putString("proxyPackageVersion", "package not found");
									}
								}
								// Reaching this point required client.p with a non-empty list, so
								// the first case always applies and 17 is used; 15, 9 and 6 are
								// the remaining fallbacks in order.
								int apiVersion = client.p && !productParamsList.isEmpty() ? 17 : client.n && hasPackageName != 0 ? 15 : client.l ? 9 : 6;
								call = new BuyIntentExtraParamsCall(client, apiVersion, firstProductId, typeForCall, finalFlowParams, extras);
							} else {
								call = new BillingServiceCall(client, productId, productType, 0);
							}
							// The call is handed to client.s with a 5000 ms value, and its Future
							// is waited on for at most 5000 ms. A timeout or cancellation becomes
							// failure code 4; any other exception becomes code 5.
							Future future = client.s(call, 5000L, null, client.c);
							try {
								Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
								int responseCode = BillingLog.responseCodeOf(response, "BillingClient");
								String debugMessage = BillingLog.debugMessageOf(response, "BillingClient");
								// A non-zero response code from the Bundle is wrapped with its
								// debug message, logged with code 3 and passed to client.p; no
								// screen opens.
								if (responseCode != 0) {
									BillingLog.warn("BillingClient", "Unable to buy item, Error response code: " + responseCode);
									com.android.billingclient.api.c errorResult = new com.android.billingclient.api.c();
									errorResult.a = responseCode;
									errorResult.b = debugMessage;
									client.f.log(LogEvents.create(3, 2, errorResult));
									client.p(errorResult);
									return;
								}
								// The BUY_INTENT PendingIntent from the response is put on an
								// intent for ProxyBillingActivity, which this activity starts.
								Intent buyIntent = new Intent(mainActivity, ProxyBillingActivity.class);
								buyIntent.putExtra("BUY_INTENT", (PendingIntent) response.getParcelable("BUY_INTENT"));
								mainActivity.startActivity(buyIntent);
							} catch (TimeoutException | CancellationException e) {
								BillingLog.warnWithCause("BillingClient", "Time out while launching billing flow. Try to reconnect", e);
								flowLogger = client.f;
								failureCode = 4;
								failureResult = com.android.billingclient.api.f_2.k;
								break launch;
							} catch (Exception e) {
								BillingLog.warnWithCause("BillingClient", "Exception while launching billing flow. Try to reconnect", e);
								flowLogger = client.f;
								failureCode = 5;
								failureResult = com.android.billingclient.api.f_2.j;
								break launch;
							}
							com.android.billingclient.api.c okResult = com.android.billingclient.api.f_2.i;
							return;
						}
						// Built from the code and result chosen just before the break.
						flowEvent = LogEvents.create(failureCode, 2, failureResult);
						flowResult = failureResult;
					} else {
						BillingLog.warn("BillingClient", "Current client doesn't support purchases with ProductDetails.");
						flowLogger = client.f;
						errorCode = 20;
						flowResult = com.android.billingclient.api.f_2.o;
						flowEvent = LogEvents.create(errorCode, 2, flowResult);
					}
					// Shared tail for codes 18 to 21 and the launch failures: log the event, then
					// hand the result to client.p.
					flowLogger.log(flowEvent);
					client.p(flowResult);
					return;
				}
				BillingLog.warn("BillingClient", "Current client doesn't support subscriptions.");
				logger = client.f;
				result = com.android.billingclient.api.f_2.l;
				event = LogEvents.create(9, 2, result);
			}
			// Shared tail for the client.m() false case and the subscription-unsupported case.
			logger.log(event);
			client.p(result);
		} else {
			// Details exist but h is null: this is handled like missing details.
			mainActivity.billingRetryPending = true;
			mainActivity.queryProductDetails();
		}

	}

	/**
	 * If listening, tells the running service to record and schedules RecordTimerTask one second
	 * later on a fresh Handler. Otherwise RECORD_AUDIO and, below API 33, storage are checked in
	 * turn, and the first one missing is requested with code 1, ending the call. Once both are
	 * granted, isRecording is set and startListening starts the service already recording.
	 */
	public static void toggleRecording(MainActivity activity) {
		if (activity.isListening) {
			Intent intent = new Intent();
			intent.setAction("ACTION_START_RECORDING");
			activity.sendBroadcast(intent);
			activity.isRecording = true;
			activity.handler = new Handler();
			activity.recordTimer = new RecordTimerTask(activity);
			activity.handler.postDelayed(activity.recordTimer, 1000L);
			// The record button switches to the stop icon; stopRecording restores the record icon
			// and label.
			activity.recordButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.mipmap.round_stop_white), null, null, null);
		} else if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
		} else {
			// Set before startListening so its intent carries isRecording true.
			activity.isRecording = true;
			activity.startListening();
		}

	}

	/**
	 * Once headphone output is confirmed, entry 0 stops listening, and any other entry is stored
	 * and either broadcast to the running service as ACTION_CHANGE_MICROPHONE or used to start
	 * listening. Without headphones only the connect-headphones dialog appears and no state
	 * changes.
	 */
	public final void onMicrophoneSelected(int position) {
		// Before API 23 headphones are assumed; otherwise a wired, USB or Bluetooth output must be present
		boolean headphonesConnected = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			headphonesConnected = false;
			// Only sink devices of the listed wired, USB, Bluetooth A2DP or BLE headset types
			// count; the built-in speaker never does.
			for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
				if (device.isSink()) {
					int type = device.getType();
					if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || type == AudioDeviceInfo.TYPE_USB_HEADSET || type == AudioDeviceInfo.TYPE_USB_DEVICE || type == AudioDeviceInfo.TYPE_BLE_HEADSET) {
						headphonesConnected = true;
						break;
					}
				}
			}
		}

		if (headphonesConnected) {
			Iterator iterator = microphoneOptions.iterator();

			while (iterator.hasNext()) {
				MicrophoneItem option = (MicrophoneItem) iterator.next();
				// All entries are cleared first, so the toggle below always leaves exactly the
				// tapped entry selected; tapping entry 2 leaves only entry 2 marked.
				option.selected = false;
			}

			MicrophoneItem selectedOption = (MicrophoneItem) microphoneOptions.get(position);
			selectedOption.selected = !selectedOption.selected;
			// Choosing Off leaves microphonePosition unchanged, so the last real microphone stays
			// stored.
			if (position == 0) {
				if (isListening) {
					stopListening();
				}
			} else {
				microphonePosition = position;
				if (isListening) {
					Intent intent = new Intent();
					intent.setAction("ACTION_CHANGE_MICROPHONE");
					intent.putExtra("microphonePosition", microphonePosition);
					sendBroadcast(intent);
				} else {
					startListening();
				}
			}

			microphoneAdapter.notifyDataSetChanged();
		} else {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			View dialogView = this.getLayoutInflater().inflate(R.layout.connect_headphones_dialog, null);
			dialogBuilder.setView(dialogView);
			dialogBuilder.setPositiveButton(this.getString(R.string.done), new DialogOkListener());
			dialogBuilder.create().show();
		}

	}

	/**
	 * Stores the chosen preset, moves the selection mark to it, applies it to the live equalizer
	 * and moves every band slider to the level the preset produced; without an equalizer only the
	 * list changes.
	 */
	public final void onPresetSelected(int position) {
		presetPosition = position;

		Iterator iterator;
		for (iterator = presetOptions.iterator(); iterator.hasNext(); ((PresetItem) iterator.next()).selected = false) {
		}

		((PresetItem) presetOptions.get(position)).selected = !((PresetItem) presetOptions.get(position)).selected;
		Equalizer currentEqualizer = equalizer;
		if (currentEqualizer != null) {
			try {
				// Failures from the effect are swallowed, so the selection mark still updates
				// below.
				currentEqualizer.usePreset((short) position);
				short minLevel = equalizer.getBandLevelRange()[0];

				for (short band = 0; band < equalizer.getNumberOfBands(); ++band) {
					SeekBar bandBar = findViewById(band);
					// Level to progress: a level of -300 with minLevel -1500 shows as 1200.
					bandBar.setProgress(equalizer.getBandLevel(band) - minLevel);
				}
			} catch (Exception e) {
			}
		}

		presetAdapter.notifyDataSetChanged();
	}

	/**
	 * Only a zero response code with a non-null list is handled; every purchase goes to
	 * acknowledgePurchase, which unlocks premium and acknowledges when needed.
	 */
	public final void onPurchasesUpdated(com.android.billingclient.api.c result, List<Purchase> purchases) {
		if (result.a == 0 && purchases != null) {
			for (Purchase next : purchases) {
				acknowledgePurchase(next);
			}
		}

	}

	/**
	 * Lazily builds the review client on the application context, falling back to the activity
	 * when that is null. Without a connection the task fails at once with ReviewError(-1, 1), and
	 * the listener below does nothing; otherwise a ReviewRequestTask is posted and its task is
	 * followed.
	 */
	public final void requestInAppReview() {
		if (reviewManager == null) {
			Context applicationContext = getApplicationContext();
			Context context = applicationContext == null ? this : applicationContext;
			reviewManager = new InAppReviewClient(new InAppReviewService(context));
		}

		InAppReviewService reviewService = reviewManager.service;
		PlayLogger logger = InAppReviewService.LOGGER;
		logger.info("requestInAppReview (%s)", reviewService.packageName);
		PlayTask reviewTask;
		if (reviewService.connection == null) {
			logger.error("Play Store app is either not installed or not the official version");
			ReviewError error = new ReviewError(-1, 1);
			reviewTask = new PlayTask<>();
			reviewTask.setException(error);
		} else {
			PlayTaskSource taskSource = new PlayTaskSource();
			reviewService.connection.post(new ReviewRequestTask(reviewService, taskSource, taskSource, 3), taskSource);
			reviewTask = taskSource.task;
		}

		reviewTask.addListener(new PlayTaskListener<ReviewInfo>() {
			@Override
			public final void onComplete(PlayTask task) {
				if (task.isSuccessful()) {
					MainActivity activity = MainActivity.this;
					InAppReviewClient client = activity.reviewManager;
					ReviewInfo info = (ReviewInfo) task.getResult();
					PlayTask flowTask;
					// When info.b() is true, the flow task completes at once with null. Otherwise
					// PlayCoreDialogWrapperActivity is started with the confirmation intent, the
					// current window visibility flags and a ReviewResultReceiver bound to
					// flowSource.
					if (info.b()) {
						flowTask = new PlayTask<>();
						flowTask.setResult(null);
					} else {
						Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
						intent.putExtra("confirmation_intent", info.a());
						intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
						PlayTaskSource flowSource = new PlayTaskSource();
						intent.putExtra("result_receiver", new ReviewResultReceiver(client.handler, flowSource));
						activity.startActivity(intent);
						flowTask = flowSource.task;
					}
					// ReviewFlowListener is attached on both routes; a failed request task is
					// ignored entirely.
					flowTask.addListener(new ReviewFlowListener());
				}
			}
		});
	}

	/**
	 * Requires RECORD_AUDIO; without it, only a request with code 1 is made and no state changes.
	 * The intent carries the current microphone, recording flag, gain and channel volumes, so
	 * those fields must be set before calling.
	 */
	public final void startListening() {
		if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
			Intent intent = new Intent(this, AudioService.class);
			intent.setAction("ACTION_START_LISTENING");
			intent.putExtra("microphonePosition", microphonePosition);
			intent.putExtra("isRecording", isRecording);
			intent.putExtra("loudnessGain", loudnessGain);
			intent.putExtra("leftVolume", leftVolume);
			intent.putExtra("rightVolume", rightVolume);
			// From API 26 a service started for ongoing work in the background has to be started
			// as a foreground service, so the foreground variant is used there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				ContextCompat.startForegroundService(this, intent);
			} else {
				startService(intent);
			}
			// From here the activity counts as listening, the boost slider goes back to 2, and the
			// save button appears.
			isListening = true;
			((SeekBar) findViewById(R.id.seekbar_boost)).setProgress(2);
			findViewById(R.id.button_save_current_setting).setVisibility(View.VISIBLE);
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
		}

	}

	/**
	 * Does nothing unless listening. Recording is stopped first, so ACTION_STOP_RECORDING goes out
	 * before ACTION_STOP_LISTENING, and the boost slider returns to 2. Both effects are then
	 * released and nulled, and an in-app review prompt is requested.
	 */
	public final void stopListening() {
		if (isListening) {
			isListening = false;
			stopRecording();
			((SeekBar) findViewById(R.id.seekbar_boost)).setProgress(2);
			Intent intent = new Intent();
			intent.setAction("ACTION_STOP_LISTENING");
			sendBroadcast(intent);
			visualizerView.setVisibility(View.GONE);
			if (visualizer != null) {
				try {
					visualizer.setEnabled(false);
					visualizer.release();
				} catch (Exception e) {
				}

				visualizer = null;
			}

			// presetsNeedInit is not reset, so the next session's updateEqualizer keeps the
			// existing sliders and reapplies them.
			if (equalizer != null) {
				try {
					equalizer.setEnabled(false);
					equalizer.release();
				} catch (Exception e) {
				}

				equalizer = null;
			}

			requestInAppReview();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before any content is set; all window flags are applied
		// before super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The screen stays on while this activity is visible.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			this.getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.brandColor));
			this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.brandColor));
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		super.onCreate(savedInstanceState);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.setContentView(R.layout.activity_main);
		// A new activity starts with isListening false, so an AudioService still running from
		// before is told to stop, keeping the two in step.
		Iterator<ActivityManager.RunningServiceInfo> serviceIterator = ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE).iterator();

		boolean serviceRunning = false;
		while (serviceIterator.hasNext()) {
			ActivityManager.RunningServiceInfo serviceInfo = serviceIterator.next();
			if (AudioService.class.getName().equals(serviceInfo.service.getClassName())) {
				serviceRunning = true;
				break;
			}
		}

		if (serviceRunning) {
			Intent stopIntent = new Intent();
			stopIntent.setAction("ACTION_STOP_LISTENING");
			this.sendBroadcast(stopIntent);
		}

		// Twelve slots; each permission that does not exist on the running API level is replaced
		// by WAKE_LOCK, so the array never holds null. The request uses code 3.
		String[] permissions = new String[12];
		permissions[0] = Manifest.permission.INTERNET;
		permissions[1] = Manifest.permission.ACCESS_NETWORK_STATE;
		permissions[2] = Manifest.permission.BROADCAST_STICKY;
		permissions[3] = Manifest.permission.BLUETOOTH;
		String permission;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			permission = Manifest.permission.BLUETOOTH_CONNECT;
		} else {
			permission = Manifest.permission.WAKE_LOCK;
		}

		permissions[4] = permission;
		permissions[5] = Manifest.permission.MODIFY_AUDIO_SETTINGS;
		permissions[6] = Manifest.permission.WRITE_SETTINGS;
		permissions[7] = Manifest.permission.WAKE_LOCK;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			permission = Manifest.permission.FOREGROUND_SERVICE;
		} else {
			permission = Manifest.permission.WAKE_LOCK;
		}

		permissions[8] = permission;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			permission = Manifest.permission.FOREGROUND_SERVICE_MICROPHONE;
		} else {
			permission = Manifest.permission.WAKE_LOCK;
		}

		permissions[9] = permission;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permission = Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS;
		} else {
			permission = Manifest.permission.WAKE_LOCK;
		}

		permissions[10] = permission;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permission = Manifest.permission.READ_MEDIA_AUDIO;
		} else {
			permission = Manifest.permission.WAKE_LOCK;
		}

		permissions[11] = permission;
		ActivityCompat.requestPermissions(this, permissions, 3);
		// The client is created before any billing call; queryProductDetails then runs its setup.
		billingClient = new com.android.billingclient.api.a_2(this, this);
		queryProductDetails();
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The music stream starts at half its maximum, rounded down: a maximum of 15 gives 7.
		this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
		this.audioManager.setMode(AudioManager.MODE_NORMAL);
		this.audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// Registered in onResume and unregistered in onPause, so session broadcasts are only
		// handled while the activity is in the foreground.
		this.receiverFilter = new IntentFilter();
		this.receiverFilter.addAction("ACTION_AUDIO_SESSION");
		this.audioSessionReceiver = new AudioSessionReceiver();
		this.visualizerView = this.findViewById(R.id.visualizerView);
		((SwitchCompat) this.findViewById(R.id.switch_equalizer)).setChecked(true);
		Typeface typeface = Typeface.createFromAsset(this.getAssets(), "google_sans_medium.ttf");
		((TextView) this.findViewById(R.id.textview_volume)).setTypeface(typeface);
		((TextView) this.findViewById(R.id.textview_boost)).setTypeface(typeface);
		((TextView) this.findViewById(R.id.textview_equalizer)).setTypeface(typeface);
		((Button) this.findViewById(R.id.button_record)).setTypeface(typeface);
		((TextView) this.findViewById(R.id.textview_balance)).setTypeface(typeface);
		((TextView) this.findViewById(R.id.textview_settings)).setTypeface(typeface);
		((Button) this.findViewById(R.id.button_save_current_setting)).setTypeface(typeface);
		typeface = Typeface.createFromAsset(this.getAssets(), "google_sans_medium.ttf");
		((TextView) this.findViewById(R.id.textview_left)).setTypeface(typeface);
		((TextView) this.findViewById(R.id.textview_right)).setTypeface(typeface);
		((TextView) this.findViewById(R.id.textview_low)).setTypeface(typeface);
		((TextView) this.findViewById(R.id.textview_high)).setTypeface(typeface);
		typeface = Typeface.createFromAsset(this.getAssets(), "twitter_chirp_regular.ttf");
		((TextView) this.findViewById(R.id.textview_choose_microphone_to_start_listening)).setTypeface(typeface);

		SeekBar volumeBar = this.findViewById(R.id.seekbar_volume);
		volumeBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_progress));
		volumeBar.setThumb(ContextCompat.getDrawable(this, R.drawable.thumb_vertical));
		// The volume bar maps one to one onto music stream steps.
		volumeBar.setMax(this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setProgress(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
		SeekBar boostBar = this.findViewById(R.id.seekbar_boost);
		boostBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_progress));
		boostBar.setThumb(ContextCompat.getDrawable(this, R.drawable.thumb_vertical));
		// premiumUnlocked starts false, so unless a purchase was already processed the boost bar
		// is capped at 2900; acknowledgePurchase raises it to 6000.
		int boostMax;
		if (premiumUnlocked) {
			boostMax = 6000;
		} else {
			boostMax = 2900;
		}

		boostBar.setMax(boostMax);
		boostBar.setOnSeekBarChangeListener(new BoostSeekListener(this, boostBar));
		// Progress 2 matches the default loudnessGain.
		boostBar.setProgress(2);
		SeekBar balanceBar = this.findViewById(R.id.seekbar_balance);
		balanceBar.setThumb(ContextCompat.getDrawable(this, R.drawable.thumb_vertical));
		// Balance runs from 0 to 10 and starts centred at 5.
		balanceBar.setMax(10);
		balanceBar.setProgress(5);
		balanceBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_progress_balance));
		balanceBar.setOnSeekBarChangeListener(new BalanceSeekListener(this));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			volumeBar.setSplitTrack(false);
			boostBar.setSplitTrack(false);
			balanceBar.setSplitTrack(false);
		}

		((SwitchCompat) this.findViewById(R.id.switch_equalizer)).setOnCheckedChangeListener(new EqualizerSwitchListener(this));
		// Order matters: index 0 is Off, 1 the phone microphone, 2 the headset microphone and 3
		// the Bluetooth microphone, and that index is what microphonePosition holds and the
		// service receives.
		this.microphoneOptions = new ArrayList();
		this.microphoneOptions.add(new MicrophoneItem(R.mipmap.ic_play, this.getString(R.string.off)));
		this.microphoneOptions.add(new MicrophoneItem(R.mipmap.ic_phone_mic, this.getString(R.string.phone_mic)));
		this.microphoneOptions.add(new MicrophoneItem(R.mipmap.ic_headset_mic, this.getString(R.string.headset_mic)));
		this.microphoneOptions.add(new MicrophoneItem(R.mipmap.ic_bluetooth, this.getString(R.string.bluetooth_mic)));
		((MicrophoneItem) this.microphoneOptions.get(0)).selected = true;
		this.microphoneAdapter = new MicrophoneAdapter(this, this.microphoneOptions, this);
		RecyclerView microphonesView = this.findViewById(R.id.microphonesRecyclerView);
		microphonesView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
		microphonesView.setAdapter(this.microphoneAdapter);
		this.recordButton = this.findViewById(R.id.button_record);
		// When listening and recording, the tap stops the recording; when only listening,
		// toggleRecording starts it. When not listening, entry 1 is selected and isRecording is
		// set, so toggleRecording checks permissions and then starts listening already recording.
		this.recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				MainActivity activity = MainActivity.this;
				if (activity.isListening) {
					if (activity.isRecording) {
						activity.stopRecording();
						return;
					}
				} else {
					Iterator iterator = activity.microphoneOptions.iterator();

					while (iterator.hasNext()) {
						MicrophoneItem option = (MicrophoneItem) iterator.next();
						option.selected = false;
					}

					((MicrophoneItem) activity.microphoneOptions.get(1)).selected = true;
					activity.microphoneAdapter.notifyDataSetChanged();
					activity.microphonePosition = 1;
					activity.isRecording = true;
				}

				MainActivity.toggleRecording(activity);
			}
		});
		this.findViewById(R.id.button_folder).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// From API 33 storage writes are never granted, and the recordings folder needs none
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					Intent recordingsIntent = new Intent(MainActivity.this, RecordingsActivity.class);
					MainActivity.this.startActivity(recordingsIntent);
				} else {
					ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
				}

			}
		});
		// The upgrade sheet is built only without premium; its peek height is the full display
		// height, so it opens fully expanded.
		if (!premiumUnlocked) {
			ArrayList<FeatureItem> features = new ArrayList<>();
			features.add(new FeatureItem(this.getString(R.string.full_boost_title), this.getString(R.string.full_boost_subtitle)));
			upgradeSheet = new BottomSheetDialog(this);
			upgradeSheet.setContentView(R.layout.layout_upgrade);
			upgradeSheet.getBehavior().setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
			((FeaturesListView) upgradeSheet.findViewById(R.id.listview_features)).setAdapter(new FeatureListAdapter(this, features));
			((FeaturesListView) upgradeSheet.findViewById(R.id.listview_features)).setDividerHeight(1);
			Typeface upgradeTypeface = Typeface.createFromAsset(this.getAssets(), "google_sans_medium.ttf");
			((TextView) upgradeSheet.findViewById(R.id.textview_upgrade)).setTypeface(upgradeTypeface);
			upgradeTypeface = Typeface.createFromAsset(this.getAssets(), "google_sans_medium.ttf");
			((Button) upgradeSheet.findViewById(R.id.button_upgrade)).setTypeface(upgradeTypeface);
			upgradeSheet.findViewById(R.id.button_upgrade).setOnClickListener(new UpgradeClickListener(this));
			upgradeSheet.findViewById(R.id.button_exit).setOnClickListener(new ExitClickListener(this));
			upgradeSheet.setCancelable(true);
		}

		// Before API 23 there is no battery optimization setting, so the check counts as passed.
		boolean ignoringOptimizations = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			ignoringOptimizations = powerManager.isIgnoringBatteryOptimizations(this.getPackageName());
		}

		// The review prompt is only requested when the battery optimization screen was not opened
		if (!ignoringOptimizations && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Asks to exempt this package from battery optimization with request code 2; if no
			// screen handles that intent, the review prompt is requested instead.
			try {
				Intent batteryIntent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				batteryIntent.setData(Uri.parse("package:" + this.getPackageName()));
				this.startActivityForResult(batteryIntent, 2);
			} catch (ActivityNotFoundException e) {
				this.requestInAppReview();
			}
		} else {
			this.requestInAppReview();
		}

		this.setupSettingsList();
	}

	/**
	 * Asks the billing client for purchases of productType and acknowledges those whose product
	 * ids include productId. Nothing happens when billingClient is null, and every early failure
	 * hands the callback an empty list, so nothing is acknowledged.
	 */
	public final void queryPurchases(final String productId, String productType) {
		com.android.billingclient.api.a_2 client = this.billingClient;
		if (client != null) {
			PurchasesResponseCallback callback = new PurchasesResponseCallback() {
				public final void onPurchasesResponse(com.android.billingclient.api.c result, List<Purchase> purchases) {
					if (result.a == 0 && purchases.size() > 0) {
						for (Purchase purchase : purchases) {
							ArrayList productIds = new ArrayList<>();
							// Ids come from the productIds array when present, otherwise from a
							// single productId field; a purchase with neither is skipped.
							if (purchase.c.has("productIds")) {
								JSONArray idsArray = purchase.c.optJSONArray("productIds");
								if (idsArray != null) {
									for (int index = 0; index < idsArray.length(); ++index) {
										productIds.add(idsArray.optString(index));
									}
								}
							} else if (purchase.c.has("productId")) {
								productIds.add(purchase.c.optString("productId"));
							}

							if (productIds.contains(productId)) {
								MainActivity.this.acknowledgePurchase(purchase);
							}
						}
					}
				}
			};
			BillingEventLogger logger;
			int errorCode;
			com.android.billingclient.api.c errorResult;
			// client.m() false logs code 2 and an empty productType logs code 50; both then report
			// an empty result to the callback.
			if (!client.m()) {
				logger = client.f;
				errorCode = 2;
				errorResult = com.android.billingclient.api.f_2.j;
			} else {
				if (!TextUtils.isEmpty(productType)) {
					// Submitted through client.s with a 30000 ms value and a PurchasesTimeoutTask.
					// A null return logs the result of client.q with code 25 and passes it on with
					// an empty list.
					if (client.s(new BillingServiceCall(client, productType, callback, 1), 30000L, new PurchasesTimeoutTask(client, callback, 0), client.o()) == null) {
						com.android.billingclient.api.c connectionResult = client.q();
						client.f.log(LogEvents.create(25, 9, connectionResult));
						ReadOnlyListIterator emptyIterator = ReadOnlyList.EMPTY_ITERATOR;
						callback.onPurchasesResponse(connectionResult, EmptyReadOnlyList.INSTANCE);
					}
					return;
				}
				BillingLog.warn("BillingClient", "Please provide a valid product type.");
				logger = client.f;
				errorCode = 50;
				errorResult = com.android.billingclient.api.f_2.e;
			}
			logger.log(LogEvents.create(errorCode, 9, errorResult));
			ReadOnlyListIterator emptyIterator = ReadOnlyList.EMPTY_ITERATOR;
			callback.onPurchasesResponse(errorResult, EmptyReadOnlyList.INSTANCE);
		}

	}

	/**
	 * Unlocks premium for any non-pending purchase: the boost limit rises to 6000, the gain is
	 * restored on the slider, and the upgrade sheet closes. A purchase that is already
	 * acknowledged, or has no acknowledged field, stops there; otherwise its token is submitted
	 * for acknowledgement.
	 */
	public final void acknowledgePurchase(Purchase purchase) {
		// A missing purchaseState defaults to 1, so it counts as purchased.
		int purchaseState = purchase.c.optInt("purchaseState", 1);
		// Code 2 stays in effect for the client.m() false case below.
		int errorCode = 2;
		// State 4 is a pending purchase; everything else counts as purchased
		boolean purchased = (purchaseState != 4 ? 1 : 2) == 1;
		if (!purchased) {
			return;
		}

		premiumUnlocked = true;
		SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar_boost);
		seekBar.setMax(6000);
		((SeekBar) findViewById(R.id.seekbar_boost)).setProgress(loudnessGain);
		Dialog sheet = this.upgradeSheet;
		if (sheet != null && sheet.isShowing()) {
			this.upgradeSheet.dismiss();
		}

		// The default of true means a purchase JSON without this field is never acknowledged here.
		if (purchase.c.optBoolean("acknowledged", true)) {
			return;
		}

		com.android.billingclient.api.a_2 client = billingClient;
		JSONObject purchaseJson = purchase.c;
		// "token" is preferred and "purchaseToken" is the fallback; optString yields an empty
		// string when neither exists, so such a purchase ends at the code 26 warning below.
		String purchaseToken = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
		if (purchaseToken == null) {
			throw new IllegalArgumentException("Purchase token must be set");
		}

		AcknowledgeParams params = new AcknowledgeParams();
		params.purchaseToken = purchaseToken;
		ListenerStub listener = new ListenerStub();

		BillingEventLogger logger;
		com.android.billingclient.api.c errorResult;
		if (!client.m()) {
			logger = client.f;
			errorResult = com.android.billingclient.api.f_2.j;
		} else if (TextUtils.isEmpty(params.purchaseToken)) {
			BillingLog.warn("BillingClient", "Please provide a valid purchase token.");
			logger = client.f;
			errorCode = 26;
			errorResult = com.android.billingclient.api.f_2.g;
		} else if (!client.l) {
			logger = client.f;
			errorCode = 27;
			errorResult = com.android.billingclient.api.f_2.b;
		} else {
			// Submitted with ListenerStub through client.s with a 30000 ms value. A null return
			// logs the result of client.q with code 25, and nothing else is reported.
			if (client.s(new AsyncBillingCall(client, params, listener, 1), 30000L, new AsyncTimeoutTask(client, listener, 1), client.o()) == null) {
				com.android.billingclient.api.c connectionResult = client.q();
				client.f.log(LogEvents.create(25, 3, connectionResult));
			}
			return;
		}

		logger.log(LogEvents.create(errorCode, 3, errorResult));
	}

	/**
	 * Creates an empty list and a horizontal layout, then fills the list from the database on
	 * LoadSettingsTask. The save button opens the naming dialog only once presetsNeedInit is
	 * false; before that, a toast asks for play to be tapped first.
	 */
	public final void setupSettingsList() {
		this.settingsList = new ArrayList();
		this.settingsRecyclerView = this.findViewById(R.id.recyclerView);
		this.settingsRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
		(new LoadSettingsTask()).execute(new Void[0]);
		this.registerForContextMenu(this.settingsRecyclerView);
		this.findViewById(R.id.button_save_current_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				if (!presetsNeedInit) {
					View dialogView = getLayoutInflater().inflate(R.layout.item_save_settings, null, false);
					final Dialog dialog = new Dialog(MainActivity.this, R.style.AlertDialogTheme);
					dialog.setContentView(dialogView);
					((TextView) dialogView.findViewById(R.id.headerView)).setTypeface(Typeface.createFromAsset(getAssets(), "bahnschrift.ttf"));
					((Button) dialogView.findViewById(R.id.cancelButton)).setTypeface(Typeface.createFromAsset(getAssets(), "bahnschrift.ttf"));
					dialogView.findViewById(R.id.cancelButton).setOnClickListener(new CancelDialogListener(dialog));
					((Button) dialogView.findViewById(R.id.createButton)).setTypeface(Typeface.createFromAsset(getAssets(), "bahnschrift.ttf"));
					dialogView.findViewById(R.id.createButton).setOnClickListener(new CreateClickListener(MainActivity.this, dialogView, dialog));
					dialog.show();
				} else {
					Toast.makeText(MainActivity.this.getApplicationContext(), "TAP PLAY FIRST", Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	/**
	 * Acts only while recording: it cancels the pending timer tick, restores the record icon and
	 * label, zeroes the elapsed time and tells the service to stop recording. Listening continues.
	 */
	public final void stopRecording() {
		if (isRecording) {
			isRecording = false;
			// handler stays null until recording has started once.
			if (handler != null) handler.removeCallbacks(recordTimer);
			recordButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.ic_record), null, null, null);
			recordButton.setText(this.getString(R.string.record));
			recordSeconds = 0;
			recordMinutes = 0;
			recordHours = 0;
			Intent intent = new Intent();
			intent.setAction("ACTION_STOP_RECORDING");
			sendBroadcast(intent);
		}
	}

	/**
	 * Back opens the home screen instead of finishing, so the activity and the audio service stay
	 * alive.
	 */
	@Override
	public final void onBackPressed() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}

	@Override
	public final void onDestroy() {
		// Destroying the activity stops the service and releases both effects through
		// stopListening.
		this.stopListening();
		super.onDestroy();
	}

	/**
	 * Hardware volume keys change the music stream, so the volume bar is resynced from it on every
	 * key press and on every release.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		((SeekBar) this.findViewById(R.id.seekbar_volume)).setProgress(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		((SeekBar) this.findViewById(R.id.seekbar_volume)).setProgress(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public final void onPause() {
		// Paired with the registration in onResume.
		this.unregisterReceiver(this.audioSessionReceiver);
		super.onPause();
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// These ids must match the ones queryProductDetails uses.
		final String subscriptionId = "earcare_premium_monthly";
		final String lifetimeId = "premium_version";
		// Not exported, so only broadcasts from this app reach the receiver.
		ContextCompat.registerReceiver(this, this.audioSessionReceiver, this.receiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		// While premium is locked, each resume rechecks both the subscription and the one-time
		// product.
		if (!premiumUnlocked) {
			this.queryPurchases(subscriptionId, "subs");
			this.queryPurchases(lifetimeId, "inapp");
		}

	}

	// Connects to billing, then restores purchases and loads the subscription's product details
	public final void queryProductDetails() {
		// Only a zero setup result does anything; other results are ignored.
		this.billingClient.n(new ConnectionCallback() {
			public final void onSetupFinished(com.android.billingclient.api.c result) {
				if (result.a == 0) {
					MainActivity activity = MainActivity.this;
					activity.queryPurchases("earcare_premium_monthly", "subs");
					activity.queryPurchases("premium_version", "inapp");
					MainActivity detailsActivity = MainActivity.this;
					com.android.billingclient.api.e_2.b_2.a_2 productBuilder = new com.android.billingclient.api.e_2.b_2.a_2();
					productBuilder.a = "earcare_premium_monthly";
					productBuilder.b = "subs";
					com.android.billingclient.api.e_2.b_2 product = new com.android.billingclient.api.e_2.b_2(productBuilder);
					int initMarker = CompactList.INIT_MARKER;
					// Only the one subs product is added, so the type check below sees a single
					// type and does not throw.
					SingleItemList productList = new SingleItemList<>(product);
					com.android.billingclient.api.e_2.a_2 paramsBuilder = new com.android.billingclient.api.e_2.a_2();
					if (productList.isEmpty()) {
						throw new IllegalArgumentException("Product list cannot be empty.");
					}

					HashSet productTypes = new HashSet<>();
					Iterator iterator = productList.iterator();
					// Iterates until the SingleItemIterator reports done, collecting every type
					// other than "play_pass_subs".
					while (true) {
						SingleItemIterator singleIterator = (SingleItemIterator) iterator;
						if (singleIterator.done) {
							break;
						}
						com.android.billingclient.api.e_2.b_2 item = (com.android.billingclient.api.e_2.b_2) singleIterator.next();
						if (!"play_pass_subs".equals(item.b)) {
							productTypes.add(item.b);
						}
					}

					if (productTypes.size() > 1) {
						throw new IllegalArgumentException("All products should be of the same product type.");
					}

					paramsBuilder.a = ReadOnlyList.copyOf(productList);
					com.android.billingclient.api.e_2 params = new com.android.billingclient.api.e_2(paramsBuilder);
					com.android.billingclient.api.a_2 client = detailsActivity.billingClient;
					ProductDetailsCallback callback = new ProductDetailsCallback(detailsActivity);
					com.android.billingclient.api.c errorResult;
					ArrayList<com.android.billingclient.api.d_2> emptyDetails;
					// client.m() false logs code 2, and a client without p logs code 20 with a
					// warning; both report an empty list to ProductDetailsCallback.
					if (!client.m()) {
						BillingEventLogger logger = client.f;
						errorResult = com.android.billingclient.api.f_2.j;
						logger.log(LogEvents.create(2, 7, errorResult));
						emptyDetails = new ArrayList<>();
					} else {
						if (client.p) {
							// Submitted with a 30000 ms value and an AsyncTimeoutTask. A null
							// return logs the result of client.q with code 25 and hands an empty
							// list to the callback.
							if (client.s(new AsyncBillingCall(client, params, callback, 0), 30000L, new AsyncTimeoutTask(client, callback, 0), client.o()) == null) {
								com.android.billingclient.api.c connectionResult = client.q();
								client.f.log(LogEvents.create(25, 7, connectionResult));
								callback.onProductDetailsResponse(connectionResult, new ArrayList<>());
							}
							return;
						}
						BillingLog.warn("BillingClient", "Querying product details is not supported.");
						BillingEventLogger logger = client.f;
						errorResult = com.android.billingclient.api.f_2.o;
						logger.log(LogEvents.create(20, 7, errorResult));
						emptyDetails = new ArrayList<>();
					}
					callback.onProductDetailsResponse(errorResult, emptyDetails);
				}
			}
		});
	}

	/**
	 * Handles ACTION_AUDIO_SESSION from the service: it stores the session id, swaps in a new
	 * Visualizer for it, rebuilds or reapplies the equalizer, and restarts the recording timer
	 * when recording.
	 */
	public final class AudioSessionReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null && intent.getAction().equals("ACTION_AUDIO_SESSION")) {
				// A missing extra yields session 0.
				MainActivity.this.audioSessionId = intent.getIntExtra("audioSessionId", 0);
				MainActivity activity = MainActivity.this;
				Visualizer oldVisualizer = activity.visualizer;
				if (oldVisualizer != null) {
					try {
						oldVisualizer.setEnabled(false);
						activity.visualizer.release();
					} catch (Exception e) {
					}
				}

				try {
					activity.visualizer = new Visualizer(activity.audioSessionId);
				} catch (Exception e) {
					// If a visualizer cannot be created for the session, the waveform view is
					// hidden.
					activity.visualizer = null;
					activity.visualizerView.setVisibility(View.GONE);
				}

				if (activity.visualizer != null) {
					activity.visualizerView.setVisibility(View.VISIBLE);
					// Capture size can only change while the visualizer is disabled, so it is
					// disabled first and enabled afterwards. The largest allowed size is used, and
					// only waveform data is captured, at the maximum rate.
					activity.visualizer.setEnabled(false);
					activity.visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
					activity.visualizer.setDataCaptureListener(new VisualizerCaptureListener(activity), Visualizer.getMaxCaptureRate(), true, false);
					activity.visualizer.setEnabled(true);
				}

				// Runs after the visualizer setup, so both effects attach to the same new session.
				MainActivity.updateEqualizer(MainActivity.this);
				MainActivity recordingActivity = MainActivity.this;
				if (recordingActivity.isRecording) {
					// The old timer is removed before the new Handler replaces it, so only one
					// chain of ticks runs.
					if (recordingActivity.handler != null) recordingActivity.handler.removeCallbacks(recordingActivity.recordTimer);
					recordingActivity.handler = new Handler();
					recordingActivity.recordTimer = new RecordTimerTask(recordingActivity);
					recordingActivity.handler.postDelayed(recordingActivity.recordTimer, 1000L);
					recordingActivity.recordButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(recordingActivity, R.mipmap.round_stop_white), null, null, null);
				}
			}
		}
	}

	/**
	 * Reads every row of audio_settings off the main thread and hands the list to a new
	 * SettingsAdapter on the main thread.
	 */
	public final class LoadSettingsTask extends AsyncTask<Void, Void, List<SavedSetting>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<SavedSetting> doInBackground(Void[] voids) {
			SQLiteDatabase db = (new SettingsDatabaseHelper(MainActivity.this)).getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM audio_settings", null);
			List<SavedSetting> settings = new ArrayList<>();
			// Column indices are looked up for each row. Every row becomes one SavedSetting with
			// its title, microphone, volume, gain, balance, preset and five band levels.
			while (cursor.moveToNext()) {
				int titleIndex = cursor.getColumnIndex("title");
				int microphonePositionIndex = cursor.getColumnIndex("microphone_position");
				int volumeIndex = cursor.getColumnIndex("volume");
				int loudnessGainIndex = cursor.getColumnIndex("loudness_gain");
				int balanceIndex = cursor.getColumnIndex("balance");
				int presetPositionIndex = cursor.getColumnIndex("preset_position");
				int firstBandLevelIndex = cursor.getColumnIndex("first_band_level");
				int secondBandLevelIndex = cursor.getColumnIndex("second_band_level");
				int thirdBandLevelIndex = cursor.getColumnIndex("third_band_level");
				int fourthBandLevelIndex = cursor.getColumnIndex("fourth_band_level");
				int fifthBandLevelIndex = cursor.getColumnIndex("fifth_band_level");
				String title = cursor.getString(titleIndex);
				int microphonePosition = cursor.getInt(microphonePositionIndex);
				int volume = cursor.getInt(volumeIndex);
				int loudnessGain = cursor.getInt(loudnessGainIndex);
				int balance = cursor.getInt(balanceIndex);
				int presetPosition = cursor.getInt(presetPositionIndex);
				int firstBandLevel = cursor.getInt(firstBandLevelIndex);
				int secondBandLevel = cursor.getInt(secondBandLevelIndex);
				int thirdBandLevel = cursor.getInt(thirdBandLevelIndex);
				int fourthBandLevel = cursor.getInt(fourthBandLevelIndex);
				int fifthBandLevel = cursor.getInt(fifthBandLevelIndex);
				settings.add(new SavedSetting(title, microphonePosition, volume, loudnessGain, balance, presetPosition, firstBandLevel, secondBandLevel, thirdBandLevel, fourthBandLevel, fifthBandLevel));
			}
			// The cursor and the database are closed before the list is returned.
			cursor.close();
			db.close();
			// The field is assigned from the background thread, as well as being passed to
			// onPostExecute.
			MainActivity.this.settingsList = settings;
			return MainActivity.this.settingsList;
		}

		@Override
		protected void onPostExecute(List<SavedSetting> settingsList) {
			// The activity serves as both context and listener.
			SettingsAdapter adapter = new SettingsAdapter(MainActivity.this, settingsList, MainActivity.this);
			MainActivity.this.settingsRecyclerView.setAdapter(adapter);
		}
	}
}
