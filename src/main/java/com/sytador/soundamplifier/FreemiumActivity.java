/*
 * Runs a microphone-to-speaker amplifier screen with an equalizer, a waveform view and a paid
 * upgrade. onCreate builds the UI and opens a mono 16-bit AudioRecord on the mic and an AudioTrack
 * on the music stream at the device output rate; the optional Visualizer and the Equalizer attach
 * to the track's audio session. onListen toggles capture and playback and starts an
 * AudioStreamRunnable thread over this activity, while the shared streaming flag is cleared again
 * by openPremiumActivity and onDestroy. Premium actions open PremiumActivity once unlocked and
 * otherwise show the purchase panel, whose button drives launchBillingFlow. startBillingConnection
 * queries the "premium_version" SKU, and v handles purchase results by storing the pro flag,
 * acknowledging and opening PremiumActivity.
 */
package com.sytador.soundamplifier;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import audio.amplifier.app.AcknowledgeListener;
import audio.amplifier.app.AudioStreamRunnable;
import audio.amplifier.app.BandLevelListener;
import audio.amplifier.app.BandSeekBar;
import audio.amplifier.app.BandTouchListener;
import audio.amplifier.app.FeatureListAdapter;
import audio.amplifier.app.ReviewInfoListener;
import audio.amplifier.app.SkuDetailsListener;

import b.a.a.a.h;
import b.a.a.a.r;
import b.a.a.a.s;
import b.a.a.a.t;
import b.a.a.a.v;
import b.a.a.a.w;
import b.a.a.a.y;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.earcare.apps.hearingaid.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import review.InAppReviewClient;
import review.InAppReviewService;

/**
 * The activity passes itself to the billing client in onCreate, and its v method receives a
 * billing result together with the purchase list.
 */
public class FreemiumActivity extends AppCompatActivity implements h {
	/**
	 * Supplies the output sample rate, the audio mode and the music stream volume that the volume
	 * bar reads and writes.
	 */
	public AudioManager audioManager;
	/**
	 * Mono 16-bit microphone capture at sampleRate; started and stopped by onListen, stopped by
	 * openPremiumActivity and released in onDestroy.
	 */
	public AudioRecord audioRecord;
	/**
	 * Streaming playback on the music stream; its audio session id hosts the visualizer and the
	 * equalizer, so it must exist before either is built.
	 */
	public AudioTrack audioTrack;
	public VisualizerView visualizerView;
	/**
	 * Stays null when its constructor throws in onCreate, which is why every later use checks for
	 * null first.
	 */
	public Visualizer visualizer;
	/**
	 * Built without a guard in onCreate, so later calls on it assume that construction succeeded.
	 */
	public Equalizer equalizer;

	/**
	 * onListen creates and starts a new thread on each start and drops the reference on stop.
	 */
	public Thread streamThread = null;

	/**
	 * premiumUnlocked is set by v; billingReady is cleared when a connection attempt fails;
	 * streaming is toggled by onListen and cleared by openPremiumActivity and onDestroy.
	 */
	public boolean premiumUnlocked = false, billingReady = false, buyRequested = false, streaming = false;

	/**
	 * Used as the fallback when the device does not report an output sample rate; onCreate
	 * replaces it before either audio object is built.
	 */
	public int sampleRate = 44100;

	/**
	 * Holds 1024 16-bit samples, one per mono frame; it is final, so the same array stays in place
	 * for the lifetime of the activity.
	 */
	public final short[] audioData = new short[1024];


	public b.a.a.a.a_2 billingClient;

	/**
	 * launchBillingFlow looks up "premium_version" here; a missing entry yields a null SkuDetails,
	 * which its validation rejects with an exception.
	 */
	public HashMap<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();

	public InAppReviewClient reviewManager;

	/**
	 * Builds the whole screen and the audio chain, then starts the billing connection and the
	 * review request; the fields above are valid only after this returns.
	 */
	@SuppressLint("WrongConstant")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature is requested before super.onCreate and setContentView, because
		// Android rejects window features requested after content is added.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		// Hardware volume keys adjust the music stream, which is the same stream the AudioTrack
		// plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.activity_freemium);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		audioManager.setMode(AudioManager.MODE_NORMAL);


		// PROPERTY_OUTPUT_SAMPLE_RATE exists from API 17 on; on older devices, or when it returns
		// null, sampleRate stays at 44100, and a value such as "48000" becomes 48000.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			String rate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
			if (rate != null) {
				sampleRate = Integer.parseInt(rate);
			}
		}

		ListView listSettings = findViewById(R.id.list_settings);
		// The list shows the emptyview_settings view whenever its adapter has no items.
		listSettings.setEmptyView(findViewById(R.id.emptyview_settings));


		((SeekBar) findViewById(R.id.seekbar_volume)).setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_volume));
		((SeekBar) findViewById(R.id.seekbar_volume)).setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_progress_volume));
		((SeekBar) findViewById(R.id.seekbar_volume)).setThumb(ContextCompat.getDrawable(this, R.drawable.selector_volume));
		findViewById(R.id.seekbar_volume).setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_background));
		findViewById(R.id.seekbar_volume).setBackgroundColor(
				ContextCompat.getColor(this, R.color.deepAshColor));

		((SwitchCompat) findViewById(R.id.switch_equalizer)).setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					// The equalizer switch only shows or hides the preset label; it does not
					// enable or disable the Equalizer effect itself.
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						if (isChecked) {

							findViewById(R.id.text_preset).setVisibility(View.VISIBLE);
						} else {

							findViewById(R.id.text_preset).setVisibility(View.GONE);
						}

					}
				}
		);


		((SwitchCompat) findViewById(R.id.switch_bass_boost)).setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					}
				}
		);

		((SeekBar) findViewById(R.id.seekbar_volume)).setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		((SeekBar) findViewById(R.id.seekbar_volume)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// This also fires on programmatic setProgress calls, since fromUser is ignored, so
			// syncing the bar from onKeyUp or onKeyDown writes the same volume back to the stream.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Flag 0 changes the volume without showing the system volume UI.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		((BottomNavigationView) findViewById(R.id.navBar)).setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

			// Shows exactly one of the three settings layouts for the tapped item; setChecked
			// marks the item itself, because returning false tells BottomNavigationView not to
			// select it.
			public boolean onNavigationItemSelected(MenuItem item) {
				item.setChecked(true);
				switch (item.getItemId()) {
					case R.id.presets:
						findViewById(R.id.layout_settings_boost).setVisibility(View.GONE);
						findViewById(R.id.layout_settings_eq).setVisibility(View.GONE);
						findViewById(R.id.layout_presets).setVisibility(View.VISIBLE);

						break;

					case R.id.equalizer:
						findViewById(R.id.layout_presets).setVisibility(View.GONE);
						findViewById(R.id.layout_settings_boost).setVisibility(View.GONE);
						findViewById(R.id.layout_settings_eq).setVisibility(View.VISIBLE);

						break;

					case R.id.options:
						findViewById(R.id.layout_presets).setVisibility(View.GONE);
						findViewById(R.id.layout_settings_eq).setVisibility(View.GONE);
						findViewById(R.id.layout_settings_boost).setVisibility(View.VISIBLE);

						break;

				}

				return false;
			}
		});

		((BottomNavigationView) findViewById(R.id.navBar)).setSelectedItemId(R.id.options);


		Typeface font_metropolis = Typeface.createFromAsset(getAssets(),
				"metropolis_bold.ttf");

		((TextView) findViewById(R.id.text_preset)).setTypeface(font_metropolis);
		((TextView) findViewById(R.id.text_prompt)).setTypeface(font_metropolis);

		Typeface font_orbitron = Typeface.createFromAsset(getAssets(),
				"orbitron_black.ttf");

		((TextView) findViewById(R.id.volumeHeader)).setTypeface(font_orbitron);
		((TextView) findViewById(R.id.text_settings)).setTypeface(font_orbitron);

		((SwitchCompat) findViewById(R.id.switch_bass_boost)).setTypeface(font_orbitron);
		((SwitchCompat) findViewById(R.id.switch_equalizer)).setTypeface(font_orbitron);

		// The buffer is the minimum size the platform accepts for mono 16-bit input at sampleRate,
		// for example at 48000 Hz on a device that reports it.
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				sampleRate,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));

		// Stream mode means the track plays whatever PCM is written into it, mono 16-bit at the
		// same rate as the recorder.
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				sampleRate,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
				AudioTrack.MODE_STREAM);

		visualizerView = findViewById(R.id.visualizerView);



		// The visualizer is optional: any exception from these steps is swallowed, which leaves
		// the field null if the constructor threw or partly configured if a later step did.
		try {
			visualizer = new Visualizer(audioTrack.getAudioSessionId());
			// Index 1 of the capture size range is the largest supported capture size.
			visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
			// Waveform capture is requested at the maximum rate and FFT capture is turned off, so
			// only onWaveFormDataCapture receives data.
			visualizer.setDataCaptureListener(
					new Visualizer.OnDataCaptureListener() {
						@Override
						public void onWaveFormDataCapture(Visualizer captureVisualizer, byte[] bytes, int samplingRate) {
							// Each captured waveform block goes straight to the custom view for
							// drawing.
							visualizerView.updateVisualizer(bytes);
						}

						@Override
						public void onFftDataCapture(Visualizer captureVisualizer, byte[] bytes, int samplingRate) {
						}
					}, Visualizer.getMaxCaptureRate(), true, false
			);

			// Kept off until onListen starts streaming, and switched off again when streaming
			// stops.
			visualizer.setEnabled(false);

		} catch (Exception e) {
			// the visualizer is optional
		}







		// Priority 0 on the track's session, enabled at once; onListen later turns it on and off
		// together with streaming.
		equalizer = new Equalizer(0, audioTrack.getAudioSessionId());
		equalizer.setEnabled(true);
		final List<String> presetNames = new ArrayList<String>();

		// List index i equals preset number i, which lets onItemSelected pass the spinner position
		// straight to usePreset.
		for (short i = 0; i < equalizer.getNumberOfPresets(); i++)
		{
			presetNames.add(equalizer.getPresetName(i));
		}

		// Closed spinner text is 24sp and the dropdown rows are 20sp, both centred; the typeface
		// is loaded from assets on every getView call.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, presetNames) {

			// Affects default (closed) state of the spinner
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView)super.getView(position, convertView, parent);
				view.setTextSize(24f);
				view.setGravity(Gravity.CENTER_HORIZONTAL);
				view.setTypeface(Typeface.createFromAsset(getAssets(), "metropolis_bold.ttf"));
				return view;
			}

			// Affects opened state of the spinner
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getDropDownView(position, convertView, parent);
				view.setTextSize(20f);
				view.setGravity(Gravity.CENTER_HORIZONTAL);
				view.setTypeface(Typeface.createFromAsset(getAssets(), "metropolis_bold.ttf"));
				return view;
			}
		};

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// set adapter
		((Spinner) findViewById(R.id.spinner_preset)).setAdapter(adapter);

		((Spinner) findViewById(R.id.spinner_preset)).setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {

						equalizer.usePreset((short) position);

						LinearLayout layout = findViewById(R.id.layout_equalizer);
						layout.removeAllViews();

						((SwitchCompat) findViewById(R.id.switch_equalizer)).setChecked(true);

						// Band levels are in millibels; progress is the level minus minEQ, for
						// example a range of -1500..1500 gives a max of 3000, and a level of 300
						// gives progress 1800.
						short minEQ = equalizer.getBandLevelRange()[0];
						short maxEQ = equalizer.getBandLevelRange()[1];

						for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
							final short band = i;
							LinearLayout eqBand = new LinearLayout(FreemiumActivity.this);
							eqBand.setLayoutParams(new LinearLayout.LayoutParams(
									0,
									ViewGroup.LayoutParams.MATCH_PARENT, 1));
							eqBand.setGravity(Gravity.CENTER);
							eqBand.setOrientation(LinearLayout.VERTICAL);
							eqBand.setWeightSum(10);

							BandSeekBar bar = new BandSeekBar(FreemiumActivity.this);
							// The view id is the band index.
							bar.setId(band);
							bar.setProgressDrawable(ContextCompat.getDrawable(FreemiumActivity.this, R.drawable.ronasoft_progress_volume));
							bar.setThumb(ContextCompat.getDrawable(FreemiumActivity.this, R.drawable.selector_volume));
							bar.setBackgroundDrawable(ContextCompat.getDrawable(FreemiumActivity.this, R.drawable.ronasoft_background));
							bar.setBackgroundColor(
									ContextCompat.getColor(FreemiumActivity.this, R.color.deepAshColor));

							// Height 0 with weight 10 out of the column's weightSum of 10 lets the
							// bar take all the height left after the wrap-content label.
							bar.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									0, 10));

							bar.setMax(maxEQ - minEQ);
							bar.setProgress(equalizer.getBandLevel(band) - minEQ);

							bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
								@Override
								public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
									// Converts back from progress to level: progress 1800 with
									// minEQ -1500 sets the band to 300 millibels.
									equalizer.setBandLevel(band, (short) (progress + minEQ));

								}

								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {
									// Stops the column's grandparent from intercepting touches
									// while the bar is dragged, so a scrolling parent does not
									// steal the gesture; it is allowed again when the drag stops.
									seekBar.getParent().getParent().requestDisallowInterceptTouchEvent(true);
								}

								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {
									seekBar.getParent().getParent().requestDisallowInterceptTouchEvent(false);
									overridePendingTransition(R.anim.empty, R.anim.empty);
								}
							});

							TextView text = new TextView(FreemiumActivity.this);
							text.setLayoutParams(new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
							text.setGravity(Gravity.CENTER);
							text.setPadding(0, 0, 0, 5);
							// getCenterFreq returns milliHertz, so dividing by 1000 gives Hertz;
							// 60000 gives "60", 3600000 gives 3600 and then "3.6k" (3600/1000=3,
							// 3600%1000/100=6), and 14000000 gives "14.0k", which is shortened to
							// "14k".
							int freq = equalizer.getCenterFreq(band) / 1000;

							String freqText = "" + freq;

							if (freq >= 1000) {
								freqText = freq / 1000 + "." + freq % 1000 / 100 + "k";
							}
							if (freqText.equals("14.0k"))
								freqText = "14k";
							text.setText(freqText);
							text.setTextAppearance(FreemiumActivity.this, android.R.style.TextAppearance_Medium);
							text.setTextColor(getResources().getColor(android.R.color.white));
							text.setTypeface(Typeface.createFromAsset(getAssets(), "sf_pro_text_semibold.ttf"));
							text.setAllCaps(false);
							text.setTextSize(21f);

							bar.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
									// Returning false leaves the event to the SeekBar's own
									// handling, so dragging still changes progress.
									return false;
								}
							});

							eqBand.addView(bar);
							eqBand.addView(text);
							layout.addView(eqBand);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				}
		);

		// one column per equalizer band: a vertical seek bar above its frequency label
		LinearLayout layout = findViewById(R.id.layout_equalizer);

		short minEQ = equalizer.getBandLevelRange()[0];
		short maxEQ = equalizer.getBandLevelRange()[1];

		for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
			LinearLayout eqBand = new LinearLayout(this);
			eqBand.setLayoutParams(new LinearLayout.LayoutParams(
					0,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
			eqBand.setGravity(Gravity.CENTER_HORIZONTAL);
			eqBand.setOrientation(LinearLayout.VERTICAL);
			eqBand.setWeightSum(10);

			BandSeekBar bar = new BandSeekBar(this);
			bar.setId(i);
			bar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_progress_volume));
			bar.setThumb(ContextCompat.getDrawable(this, R.drawable.selector_volume));
			bar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.ronasoft_background));
			bar.setBackgroundColor(
					ContextCompat.getColor(this, R.color.deepAshColor));

			bar.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					0, 10));
			// The same offset mapping as above: progress 0 is minEQ and progress maxEQ - minEQ is
			// maxEQ.
			bar.setMax(maxEQ - minEQ);
			bar.setProgress(equalizer.getBandLevel(i) - minEQ);
			// Level changes go to BandLevelListener, which receives this activity and the band
			// index.
			bar.setOnSeekBarChangeListener(new BandLevelListener(this, i));

			TextView text = new TextView(this);
			text.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			text.setGravity(Gravity.CENTER);
			text.setPadding(0, 0, 0, 5);
			int freq = equalizer.getCenterFreq(i) / 1000;

			String freqText = "" + freq;

			if (freq >= 1000) {
				freqText = freq / 1000 + "." + freq % 1000 / 100 + "k";
			}
			if (freqText.equals("14.0k"))
				freqText = "14k";
			text.setText(freqText);
			text.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			text.setTextColor(getResources().getColor(android.R.color.white));
			text.setTypeface(Typeface.createFromAsset(getAssets(), "sf_pro_text_semibold.ttf"));
			text.setAllCaps(false);
			text.setTextSize(21f);

			bar.setOnTouchListener(new BandTouchListener(this));

			eqBand.addView(bar);
			eqBand.addView(text);
			layout.addView(eqBand);
		}


		((SwitchCompat) findViewById(R.id.switch_equalizer)).setChecked(false);


		Typeface fontInter = Typeface.createFromAsset(getAssets(), "inter_semibold.ttf");

		((TextView) findViewById(R.id.titleView)).setTypeface(fontInter);
		((Button) findViewById(R.id.activateButton)).setTypeface(fontInter);
		((Button) findViewById(R.id.laterButton)).setTypeface(fontInter);


		// Copies the string array into a mutable list for the feature adapter.
		ArrayList<String> features = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.feature_list)));
		ListView featuresList = findViewById(R.id.list_features);
		featuresList.setAdapter(new FeatureListAdapter(this, features));
		featuresList.setDividerHeight(0);

		findViewById(R.id.activateButton)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Records the purchase request and starts the purchase flow;
						// launchBillingFlow falls back to reconnecting when billing is not ready.
						buyRequested = true;
						launchBillingFlow();
					}
				});

		findViewById(R.id.laterButton)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Dismissing only hides the panel; showPurchaseLayout brings it back on
						// the next premium action.
						findViewById(R.id.layout_purchase).setVisibility(View.GONE);
					}
				});


		// The activity is passed in twice, as the context and as the object whose v method takes
		// purchase results; the connection is started right after.
		billingClient = new b.a.a.a.b_2(null, true, this, this);
		startBillingConnection();

		// in-app review
		Context context = getApplicationContext();
		// Falls back to the activity itself when no application context is available.
		if (context == null) {
			context = this;
		}
		reviewManager = new InAppReviewClient(new InAppReviewService(context));

		// ReviewInfoListener receives this activity and is added to the result of the review-flow
		// request.
		reviewManager.requestReviewFlow().addListener(new ReviewInfoListener(this));

	}

	/**
	 * Toggles streaming from the play button: stopping halts capture before pausing playback, and
	 * starting begins recording before play and then launches a fresh stream thread.
	 */
	public void onListen(View view) {
		if (streaming) {
			audioRecord.stop();
			audioTrack.pause();
			streaming = false;
			if (visualizer != null) {
				visualizer.setEnabled(false);
			}
			equalizer.setEnabled(false);
			((ImageButton) findViewById(R.id.button_mode)).setImageResource(R.mipmap.ic_play);
			((RippleBackground) findViewById(R.id.content)).stopRippleAnimation();
			((TextView) findViewById(R.id.text_prompt)).setText(getString(R.string.text_not_streaming));
			((SwitchCompat) findViewById(R.id.switch_equalizer)).setChecked(false);
			((SwitchCompat) findViewById(R.id.switch_bass_boost)).setChecked(false);
			try {
				streamThread = null;
			} catch (UnsupportedOperationException | NullPointerException e) {
			}
		} else {
			// Capture starts before playback, and streaming is set true before the new
			// AudioStreamRunnable thread is started.
			audioRecord.startRecording();
			audioTrack.play();
			streaming = true;
			if (visualizer != null) {
				visualizer.setEnabled(true);
			}
			equalizer.setEnabled(true);
			((ImageButton) findViewById(R.id.button_mode)).setImageResource(R.mipmap.ic_pause);
			((RippleBackground) findViewById(R.id.content)).startRippleAnimation();
			((TextView) findViewById(R.id.text_prompt)).setText(getString(R.string.text_streaming));
			streamThread = new Thread(new AudioStreamRunnable(this));
			streamThread.start();
		}
	}

	/**
	 * Connects the billing client; on result code 0 it queries the single SKU "premium_version" as
	 * type "inapp" and routes the answer to SkuDetailsListener, and on any other code it clears
	 * billingReady.
	 */
	public void startBillingConnection() {
		billingClient.a(new b.a.a.a.c() {
							@Override
							public void a(b.a.a.a.e billingResult) {
								if (billingResult.a == 0) {
									FreemiumActivity activity = FreemiumActivity.this;

									ArrayList<String> premialSkuList = new ArrayList<String>();
									premialSkuList.add("premium_version");
									// The query list is a copy of the one-entry SKU list, so it
									// always holds exactly "premium_version".
									ArrayList<String> skuList = new ArrayList<String>(premialSkuList);

									b.a.a.a.a_2 baseClient = activity.billingClient;
									SkuDetailsListener listener = new SkuDetailsListener(activity);
									b.a.a.a.b_2 client = (b.a.a.a.b_2) baseClient;
									b.a.a.a.e queryResult;
									// When client.b() is false, the listener is called right away
									// with n.j and no query is submitted.
									if (!client.b()) {
										queryResult = b.a.a.a.n.j;
									} else if (TextUtils.isEmpty("inapp")) {
										b.b.a.a.a.a.a_2.f("BillingClient", "Please fix the input params. SKU type can't be empty.");
										queryResult = b.a.a.a.n.e;
									} else {
										ArrayList<b.a.a.a.o> skuParams = new ArrayList<b.a.a.a.o>();
										// Every SKU becomes a b.a.a.a.o; an empty SKU throws
										// IllegalArgumentException before anything is submitted.
										for (String sku : skuList) {
											if (TextUtils.isEmpty(sku)) {
												throw new IllegalArgumentException("SKU must be set.");
											}
											skuParams.add(new b.a.a.a.o(sku));
										}
										// The task t is submitted with a 30000 ms timeout and w as
										// the fallback; a non-null Future ends the method here,
										// and a null one makes the listener receive client.e() at
										// once.
										if ((Future) client.f(new t(client, "inapp", skuParams, listener), 30000L, new w(listener), client.c()) != null) {
											return;
										}
										queryResult = client.e();
									}
									listener.a(queryResult, null);
								} else {
									billingReady = false;
								}
							}
						}
		);
	}

	/**
	 * Both premium entry points gate the same way: open PremiumActivity when unlocked, otherwise
	 * show the purchase panel.
	 */
	public void onSaveSettings(View view) {
		if (premiumUnlocked) {
			openPremiumActivity();
		} else {

			showPurchaseLayout();
		}
	}

	public void startRecorder(View view) {
		if (premiumUnlocked) {
			openPremiumActivity();
		} else {

			showPurchaseLayout();
		}
	}

	/**
	 * Clears streaming before releasing the recorder, the track and the effects; the equalizer is
	 * released without a null check, the visualizer only when it exists.
	 */
	@Override
	public void onDestroy() {
		// ends the stream thread and frees the microphone, the track and their effects
		streaming = false;
		audioRecord.release();
		audioTrack.release();
		equalizer.release();
		if (visualizer != null) {
			visualizer.release();
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Back presses are consumed without finishing the activity.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Any key release re-reads the music volume into the bar, keeping it in step with hardware
	 * volume changes.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pauses playback, disables the effects and stops recording when streaming, then opens
	 * PremiumActivity; NullPointerException and IllegalStateException during the stop are
	 * swallowed so the new screen still opens.
	 */
	public void openPremiumActivity() {
		if (streaming) {
			try {
				audioTrack.pause();
				if (visualizer != null) {
					visualizer.setEnabled(false);
				}
				equalizer.setEnabled(false);
				// stops the recording
				audioRecord.stop();
				streaming = false;
				((ImageButton) findViewById(R.id.button_mode)).setImageResource(R.mipmap.ic_play);
				((RippleBackground) findViewById(R.id.content)).stopRippleAnimation();
				((TextView) findViewById(R.id.text_prompt)).setText(getString(R.string.text_not_streaming));
			} catch (NullPointerException | IllegalStateException e) {

			}
		}

		Intent intent = new Intent(FreemiumActivity.this, PremiumActivity.class);
		startActivity(intent);
	}

	/**
	 * Shows the purchase panel, but opens PremiumActivity right away when premiumUnlocked is set
	 * or the stored pro_key value is 1, which v writes after a purchase.
	 */
	public void showPurchaseLayout() {
		findViewById(R.id.layout_purchase).setVisibility(View.VISIBLE);

		if (premiumUnlocked || PreferenceManager.getDefaultSharedPreferences(FreemiumActivity.this).getInt(getString(R.string.pro_key), 0) == 1) {
			openPremiumActivity();
		}
	}

	/**
	 * Runs only when billingReady is set, otherwise it reconnects; it builds the flow parameters
	 * for the "premium_version" SkuDetails, checks the client's capabilities, asks for a buy
	 * bundle and starts ProxyBillingActivity with its BUY_INTENT.
	 */
	public void launchBillingFlow() {
		buyRequested = true;
		if (billingReady) {
			b.a.a.a.a_2 baseClient = billingClient;
			SkuDetails skuDetails = skuDetailsMap.get("premium_version");

			ArrayList<SkuDetails> arrayList = new ArrayList<SkuDetails>();
			arrayList.add(skuDetails);

			// validate the flow parameters
			if (arrayList.isEmpty()) {
				throw new IllegalArgumentException("SkuDetails must be provided.");
			}
			for (int i = 0; i < arrayList.size(); i++) {
				// A missing "premium_version" entry in skuDetailsMap puts null in the list and
				// ends here with an exception.
				if (arrayList.get(i) == null) {
					throw new IllegalArgumentException("SKU cannot be null.");
				}
			}
			// Multi-SKU rules: types must match unless either SKU is "play_pass_subs", and so must
			// the c() values; with the single SKU added above this block does not run.
			if (arrayList.size() > 1) {
				SkuDetails firstSku = arrayList.get(0);
				String firstType = firstSku.b();
				for (int i = 0; i < arrayList.size(); i++) {
					SkuDetails otherSku = arrayList.get(i);
					if (!firstType.equals("play_pass_subs") && !otherSku.b().equals("play_pass_subs")
							&& !firstType.equals(otherSku.b())) {
						throw new IllegalArgumentException("SKUs should have the same type.");
					}
				}
				String firstPackage = firstSku.c();
				for (int i = 0; i < arrayList.size(); i++) {
					SkuDetails otherSku = arrayList.get(i);
					if (!firstType.equals("play_pass_subs") && !otherSku.b().equals("play_pass_subs")
							&& !firstPackage.equals(otherSku.c())) {
						throw new IllegalArgumentException("All SKUs must have the same package name.");
					}
				}
			}

			b.a.a.a.d bfParams = new b.a.a.a.d();
			// Field a is true when the first SKU's c() value, later sent as skuPackageName, is
			// non-empty.
			bfParams.a = !arrayList.get(0).c().isEmpty();
			bfParams.b = null;
			bfParams.d = null;
			bfParams.c = null;
			bfParams.e = 0;
			bfParams.f = arrayList;
			bfParams.g = false;

			b.a.a.a.b_2 client = (b.a.a.a.b_2) baseClient;
			// When client.b() is false, n.j is reported through client.d and no flow starts.
			if (!client.b()) {
				client.d(b.a.a.a.n.j);
				return;
			}

			ArrayList<SkuDetails> skuList = new ArrayList<SkuDetails>();
			skuList.addAll(bfParams.f);
			SkuDetails firstSku = skuList.get(0);
			String skuType = firstSku.b();
			// A "subs" SKU needs client.h, otherwise n.l is reported.
			if (skuType.equals("subs") && !client.h) {
				b.b.a.a.a.a.a_2.f("BillingClient", "Current client doesn't support subscriptions.");
				client.d(b.a.a.a.n.l);
				return;
			}
			// Any extra parameter, including a from a non-empty c() value, needs client.j,
			// otherwise n.f is reported.
			if ((bfParams.g || bfParams.b != null || bfParams.d != null || bfParams.e != 0 || bfParams.a) && !client.j) {
				b.b.a.a.a.a.a_2.f("BillingClient", "Current client doesn't support extra params for buy intent.");
				client.d(b.a.a.a.n.f);
				return;
			}
			if (skuList.size() > 1 && !client.o) {
				b.b.a.a.a.a.a_2.f("BillingClient", "Current client doesn't support multi-item purchases.");
				client.d(b.a.a.a.n.m);
				return;
			}

			// Joins the SKUs' string forms with ", ", for example "A, B" for two, for the log line
			// and the failure messages.
			String skuNames = "";
			for (int i = 0; i < skuList.size(); i++) {
				skuNames = skuNames + skuList.get(i);
				if (i < skuList.size() - 1) {
					skuNames = skuNames.concat(", ");
				}
			}
			b.b.a.a.a.a.a_2.e("BillingClient", "Constructing buy intent for " + skuNames + ", item type: " + skuType);

			Handler handler;
			Callable callable;
			// With client.j set, the buy request carries an extras bundle and uses the y task;
			// without it the simpler s task is used.
			if (client.j) {
				boolean supportsApi9 = client.k;
				boolean pendingPurchasesEnabled = client.p;
				String libraryVersion = client.b_4;
				Bundle extraParams = new Bundle();
				extraParams.putString("playBillingLibraryVersion", libraryVersion);
				int prorationMode = bfParams.e;
				if (prorationMode != 0) {
					extraParams.putInt("prorationMode", prorationMode);
				}
				if (!TextUtils.isEmpty(bfParams.b)) {
					extraParams.putString("accountId", bfParams.b);
				}
				if (!TextUtils.isEmpty(bfParams.d)) {
					extraParams.putString("obfuscatedProfileId", bfParams.d);
				}
				if (bfParams.g) {
					extraParams.putBoolean("vr", true);
				}
				if (!TextUtils.isEmpty(null)) {
					extraParams.putStringArrayList("skusToReplace",
							new ArrayList<String>(Arrays.asList(new String[]{null})));
				}
				if (!TextUtils.isEmpty(bfParams.c)) {
					extraParams.putString("oldSkuPurchaseToken", bfParams.c);
				}
				if (!TextUtils.isEmpty(null)) {
					extraParams.putString("oldSkuPurchaseId", null);
				}
				if (!TextUtils.isEmpty(null)) {
					extraParams.putString("paymentsPurchaseParams", null);
				}
				// Pending purchases are enabled only when both client.k and client.p are true.
				if (supportsApi9 && pendingPurchasesEnabled) {
					extraParams.putBoolean("enablePendingPurchases", true);
				}

				ArrayList<String> skuDetailsTokens = new ArrayList<String>();
				ArrayList<String> offerIdTokens = new ArrayList<String>();
				ArrayList<String> offerIds = new ArrayList<String>();
				ArrayList<Integer> offerTypes = new ArrayList<Integer>();
				ArrayList<String> serializedDocIds = new ArrayList<String>();
				boolean hasOfferIdToken = false;
				boolean hasOfferId = false;
				boolean hasOfferType = false;
				boolean hasSerializedDocId = false;
				// Each SKU adds one entry to each of the four offer lists even when it is empty,
				// so they stay index-aligned with skuList; skuDetailsTokens gets only non-empty
				// tokens, and the has-flags record whether any entry was set.
				for (int i = 0; i < skuList.size(); i++) {
					SkuDetails sku = skuList.get(i);
					if (!sku.b.optString("skuDetailsToken").isEmpty()) {
						skuDetailsTokens.add(sku.b.optString("skuDetailsToken"));
					}
					String offerIdToken = "";
					// offer_id_token is read from the SKU's a string parsed as JSON; a parse
					// failure leaves it empty.
					try {
						offerIdToken = new JSONObject(sku.a).optString("offer_id_token");
					} catch (JSONException e) {
					}
					String offerId = sku.b.optString("offer_id");
					int offerType = sku.b.optInt("offer_type");
					String serializedDocId = sku.b.optString("serializedDocid");
					offerIdTokens.add(offerIdToken);
					hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
					offerIds.add(offerId);
					hasOfferId |= !TextUtils.isEmpty(offerId);
					offerTypes.add(Integer.valueOf(offerType));
					hasOfferType |= offerType != 0;
					hasSerializedDocId |= !TextUtils.isEmpty(serializedDocId);
					serializedDocIds.add(serializedDocId);
				}
				if (!skuDetailsTokens.isEmpty()) {
					extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
				}
				// Offer id tokens need client.m; without it n.g is reported and the flow stops.
				if (hasOfferIdToken) {
					if (!client.m) {
						client.d(b.a.a.a.n.g);
						return;
					}
					extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
				}
				if (hasOfferId) {
					extraParams.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
				}
				if (hasOfferType) {
					extraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
				}
				if (hasSerializedDocId) {
					extraParams.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
				}
				boolean hasSkuPackage;
				if (!TextUtils.isEmpty(firstSku.c())) {
					extraParams.putString("skuPackageName", firstSku.c());
					hasSkuPackage = true;
				} else {
					hasSkuPackage = false;
				}
				if (!TextUtils.isEmpty(null)) {
					extraParams.putString("accountName", null);
				}
				// The first SKU goes into the request itself; any others are sent by index 1
				// onward as additionalSkus with matching types.
				if (skuList.size() > 1) {
					ArrayList<String> additionalSkus = new ArrayList<String>(skuList.size() - 1);
					ArrayList<String> additionalSkuTypes = new ArrayList<String>(skuList.size() - 1);
					for (int i = 1; i < skuList.size(); i++) {
						additionalSkus.add(skuList.get(i).a());
						additionalSkuTypes.add(skuList.get(i).b());
					}
					extraParams.putStringArrayList("additionalSkus", additionalSkus);
					extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
				}
				// The proxy package comes from the intent that started this activity; when its
				// version cannot be looked up, the text "package not found" is sent instead.
				if (!TextUtils.isEmpty(getIntent().getStringExtra("PROXY_PACKAGE"))) {
					String proxyPackage = getIntent().getStringExtra("PROXY_PACKAGE");
					extraParams.putString("proxyPackage", proxyPackage);
					try {
						extraParams.putString("proxyPackageVersion",
								client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
					} catch (PackageManager.NameNotFoundException e) {
						extraParams.putString("proxyPackageVersion", "package not found");
					}
				}
				// The request version is 15 when client.n_2 is set and a package name was sent, 9
				// when client.k is set, else 7 or 6 depending on g; with g false here it falls to
				// 6.
				int apiVersion;
				if (client.n_2 && hasSkuPackage) {
					apiVersion = 15;
				} else if (client.k) {
					apiVersion = 9;
				} else {
					apiVersion = bfParams.g ? 7 : 6;
				}
				callable = new y(client, apiVersion, firstSku, skuType, bfParams, extraParams);
				handler = client.c;
			} else {
				callable = new s(client, firstSku, skuType);
				handler = client.c;
			}

			// The task gets a 5000 ms timeout, and get then blocks the calling thread for up to
			// another 5000 ms waiting for the bundle.
			Future future = client.f(callable, 5000L, null, handler);
			try {
				Bundle buyBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
				// A non-zero response code in the bundle is wrapped in a new result and reported
				// through client.d, and no activity starts.
				int responseCode = b.b.a.a.a.a.a_2.a(buyBundle, "BillingClient");
				b.b.a.a.a.a.a_2.d(buyBundle, "BillingClient");
				if (responseCode != 0) {
					b.b.a.a.a.a.a_2.f("BillingClient", "Unable to buy item, Error response code: " + responseCode);
					b.a.a.a.e errorResult = new b.a.a.a.e();
					errorResult.a = responseCode;
					client.d(errorResult);
					return;
				}
				// The PendingIntent from the bundle is handed to ProxyBillingActivity, which
				// starts the purchase screen.
				Intent intent = new Intent(this, ProxyBillingActivity.class);
				intent.putExtra("BUY_INTENT", (PendingIntent) buyBundle.getParcelable("BUY_INTENT"));
				startActivity(intent);
			} catch (TimeoutException | CancellationException e) {
				b.b.a.a.a.a.a_2.f("BillingClient",
						"Time out while launching billing flow: ; for sku: " + skuNames + "; try to reconnect");
				client.d(b.a.a.a.n.k);
				return;
			} catch (Exception e) {
				b.b.a.a.a.a.a_2.f("BillingClient",
						"Exception while launching billing flow: ; for sku: " + skuNames + "; try to reconnect");
				client.d(b.a.a.a.n.j);
				return;
			}
			b.a.a.a.e launchResult = b.a.a.a.n.i;
		} else {
			startBillingConnection();
		}
	}

	/**
	 * Handles purchase results: only result code 0 with a non-null list is processed, and each
	 * purchase counted as purchased stores the pro flag, is acknowledged when needed, sets
	 * premiumUnlocked and opens PremiumActivity.
	 */
	@Override
	public void v(b.a.a.a.e billingResult, List<Purchase> purchases) {
		if (billingResult.a == 0 && purchases != null) {
			Iterator purchaseIterator = purchases.iterator();

			// The outer loop runs once: the inner loop drains the iterator and then the method
			// returns.
			while (true) {
				while (purchaseIterator.hasNext()) {
					Purchase purchase = (Purchase) purchaseIterator.next();
					// purchaseState defaults to 1 when absent; any value other than 4 maps to 1
					// and is treated as purchased, while 4 maps to 2 and the purchase is skipped.
					int purchaseState = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
					if (purchaseState == 1) {
						// Persists pro_key as 1 in default preferences, which showPurchaseLayout
						// checks on later launches.
						PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit().putInt(this.getString(R.string.pro_key), 1).apply();

						// A missing "acknowledged" field counts as true, so only purchases that
						// explicitly carry false are acknowledged.
						boolean acknowledged = purchase.c.optBoolean("acknowledged", true);
						if (!acknowledged) {

							JSONObject jb = purchase.c;
							// The token is read from "token", falling back to "purchaseToken".
							String token = jb.optString("token", jb.optString("purchaseToken"));
							b.a.a.a.a_2 baseClient = billingClient;
							if (token == null) {
								throw new IllegalArgumentException("Purchase token must be set");
							}
							b.a.a.a.f params = new b.a.a.a.f();
							params.a = token;

							AcknowledgeListener listener = new AcknowledgeListener(this);
							b.a.a.a.b_2 client = (b.a.a.a.b_2) baseClient;

							// When client.b() is false, no acknowledgement is sent for this
							// purchase.
							if (!client.b()) {
								b.a.a.a.e notReadyResult = b.a.a.a.n.j;
							} else {
								// The task r is submitted with a 30000 ms timeout and v as the
								// fallback; a null Future only calls client.e().
								Future future = (Future) client
										.f(new r(client, params, listener), 30000L, new v(listener, params), client.c());

								if (future == null) {
									client.e();
								}
							}
						}

						// Runs once per qualifying purchase, so each one shows the toast and opens
						// PremiumActivity again.
						premiumUnlocked = true;
						int duration = Toast.LENGTH_LONG;

						Toast toast = Toast.makeText(getApplicationContext(), "Full Version activated successfully.", duration);
						toast.show();

						openPremiumActivity();
					}
				}

				return;
			}
		}
	}

}
