/*
 * Runs a foreground service that captures stereo 16-bit PCM from a chosen microphone, gates and
 * scales each channel, and plays the result straight back through an AudioTrack. The same bytes
 * can also be appended to a .pcm file, which goes to Mp3ConversionTask when recording stops.
 * Control enters through onStartCommand with ACTION_START_LISTENING, then through broadcasts
 * handled by ServiceReceiver; both run on the main thread. They change public fields that the
 * audio thread reads on every chunk. applyMicrophoneRoute must run before startListening, which
 * uses the mode and sources it sets, and applyLoudnessGain after it, since startListening builds
 * the enhancer.
 */
package hearingaid.app;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.earcare.apps.hearingaid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import audio.Mp3ConversionTask;

public class AudioService extends Service {
    /**
     * Read by the audio thread before each file write. onStartCommand copies it from the intent,
     * and startFileRecording sets it back to false if the file or stream cannot be opened.
     */
    public boolean isRecording = false;
    /**
     * Volatile because the audio thread polls it on every chunk; clearing it ends that thread's
     * loop after its current pass.
     */
    public volatile boolean isListening = false;
    public File recordingFile;
    public FileOutputStream outputStream = null;
    public String fileName;

    /**
     * Replaced in onCreate by the device's output rate and used for both the recorder and the
     * track, so frames play back at the rate they were captured.
     */
    public int sampleRate = 44100;

    public Notification notification;

    public AudioManager audioManager;
    public AudioRecord audioRecord;
    public AudioTrack audioTrack;

    /**
     * Chooses the route in applyMicrophoneRoute and the preferred input in startListening; a value
     * outside 1 to 3, such as 4, takes the Bluetooth route but matches no input device.
     */
    public int microphonePosition = 1;
    /**
     * Set by applyMicrophoneRoute and handed to the AudioManager at the start of startListening.
     */
    public int audioMode;
    /**
     * Capture source for the next AudioRecord; applyMicrophoneRoute overwrites it, and both start
     * paths call that before startListening.
     */
    public int streamType = MediaRecorder.AudioSource.CAMCORDER;
    public int playStreamType = AudioManager.STREAM_MUSIC;

    /**
     * Multipliers the audio thread applies to left (even-index) and right (odd-index) samples; 1
     * leaves a sample unchanged.
     */
    public float leftVolume = 1f;
    public float rightVolume = 1f;

    /**
     * Passed to LoudnessEnhancer.setTargetGain in millibels; the effect is switched on only for
     * values above 2.
     */
    public int loudnessGain = 0;
    /**
     * Bound to the current track's session and recreated by each startListening; null before
     * KitKat or when creation throws.
     */
    public LoudnessEnhancer loudnessEnhancer = null;

    /**
     * The noise switch turns the NoiseSuppressor of the capture session on and off. While it is on,
     * the capture loop silences samples quieter than 100 times the strength (0 to 20).
     */
    public boolean isNoiseReductionOn = false;
    public double noiseReductionStrength = 0;
    /**
     * Attached to the current recorder's session and replaced on each startListening;
     * NoiseSuppressor.create can return null, so it may stay null.
     */
    public NoiseSuppressor noiseSuppressor = null;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    public ServiceReceiver serviceReceiver;

    //============================================================================================//

    /**
     * Service Receiver
     */

    public final class ServiceReceiver extends BroadcastReceiver {

        /**
         * Registered with no handler, so it runs on the main thread; each case can stop and
         * rebuild audio objects without overlapping the others, and the audio thread sees changed
         * fields on its next chunk.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {

            if (intent == null || intent.getAction() == null) {
                return;
            }

            switch (intent.getAction()) {

                case "ACTION_START_RECORDING":
                    // Clears the shutdown flag that ACTION_STOP_LISTENING may have raised.
                    pendingStop = false;
                    startFileRecording();
                    break;

                case "ACTION_STOP_RECORDING":
                    pendingStop = false;

                    if (isRecording) {
                        stopRecording(AudioService.this);
                    }
                    break;

                case "ACTION_STOP_LISTENING":

                    stopListening(AudioService.this);

                    // With a recording open, the flag is raised and the file is closed and
                    // converted while the service keeps running; otherwise the notification is
                    // removed and the service stops itself.
                    if (isRecording) {
                        pendingStop = true;
                        stopRecording(AudioService.this);
                    } else {
                        stopForeground(true);
                        stopSelf();
                    }
                    break;

                case "ACTION_SET_BALANCE":

                    // A missing extra keeps the current value; the audio thread picks up new
                    // volumes on its next chunk.
                    leftVolume = intent.getFloatExtra("leftVolume", leftVolume);
                    rightVolume = intent.getFloatExtra("rightVolume", rightVolume);
                    break;

                case "ACTION_CHANGE_MICROPHONE":
                    // The recorder and track are rebuilt for the new position: stop, reroute,
                    // restart, then reapply the gain to the enhancer startListening has just
                    // recreated. The old thread exits because its recorder is no longer
                    // audioRecord, even though isListening is true again by then.
                    stopListening(AudioService.this);

                    // A missing extra falls back to the phone microphone, position 1.
                    microphonePosition = intent.getIntExtra("microphonePosition", 1);

                    applyMicrophoneRoute();

                    startListening();
                    applyLoudnessGain();
                    break;

                case "ACTION_SET_NOISE_REDUCTION_STRENGTH":
                    // With strength 5 the capture loop zeroes samples whose magnitude is below
                    // 500.
                    noiseReductionStrength = intent.getDoubleExtra("noiseReductionStrength", noiseReductionStrength);
                    break;

                case "ACTION_SET_NOISE_REDUCTION_STATUS":
                    // The flag drives both the platform suppressor and the capture loop's gate;
                    // without a suppressor only the gate changes.
                    isNoiseReductionOn = intent.getBooleanExtra("isChecked", false);
                    if (noiseSuppressor != null) {
                        noiseSuppressor.setEnabled(isNoiseReductionOn);
                    }
                    break;

                case "ACTION_SET_LOUDNESS_GAIN":
                    loudnessGain = intent.getIntExtra("loudnessGain", loudnessGain);
                    applyLoudnessGain();
                    break;

                case "ACTION_SET_LOUDNESS_ENHANCER_STATUS":
                    // Ignored while no enhancer exists. A checked switch is still forced off when
                    // the gain is 2 or less; for example, gain 2 with isChecked true leaves the
                    // effect disabled.
                    if (loudnessEnhancer != null) {
                        boolean isChecked = intent.getBooleanExtra("isChecked", false);
                        loudnessEnhancer.setEnabled(isChecked);
                        if (loudnessGain <= 2) {
                            loudnessEnhancer.setEnabled(false);
                        }
                    }
                    break;

            }

        }

    }


    //============================================================================================//

    /**
     * Apply microphone route
     */

    public final void applyMicrophoneRoute() {

        //MicrophonePosition
        //  1 Phone
        //  2 Headset
        //  3 Bluetooth

        switch (microphonePosition) {
            // Needs audioManager from onCreate. Only stores the mode and sources for the next
            // startListening, except for Bluetooth SCO, which is started or stopped on the
            // AudioManager at once. The headset route uses communication mode and the
            // voice-communication source; phone and Bluetooth use normal mode and the plain
            // microphone.
            case 1:
                audioMode = AudioManager.MODE_NORMAL;
                streamType = MediaRecorder.AudioSource.MIC;

                playStreamType = AudioManager.STREAM_MUSIC;

                stopBluetooth();
                break;

            case 2:
                audioMode = AudioManager.MODE_IN_COMMUNICATION;
                streamType = MediaRecorder.AudioSource.VOICE_COMMUNICATION;

                playStreamType = AudioManager.STREAM_MUSIC;

                stopBluetooth();
                break;

            case 3:
            default:
                audioMode = AudioManager.MODE_NORMAL;
                streamType = MediaRecorder.AudioSource.MIC;

                playStreamType = AudioManager.STREAM_MUSIC;

                // SCO is turned on here and turned off again by stopBluetooth when position 1 or 2
                // is chosen later.
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
                break;
        }

    }


    //============================================================================================//

    /**
     * Loudness enhancer
     */

    public final void applyLoudnessGain() {
        // Does nothing before KitKat or without an enhancer, and errors from the effect are
        // swallowed. Gain 3 or more turns it on, so 0 to 2 leaves the signal untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (loudnessEnhancer != null) {
                try {
                    loudnessEnhancer.setTargetGain(loudnessGain);
                    loudnessEnhancer.setEnabled(loudnessGain > 2);
                } catch (Exception err) {
                }
            }
        }
    }


    //============================================================================================//

    /**
     * Stop Bluetooth
     */

    public final void stopBluetooth() {
        // Acts only while SCO is on, so on a normal route the audio mode is left alone.
        if (audioManager.isBluetoothScoOn()) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }


    //============================================================================================//

    /**
     * Get output sample rate
     */

    public final int getOutputSampleRate() {

        // Falls back to 44100 before JELLY_BEAN_MR1, when the property is missing, or when it
        // reads 0; a device reporting "48000" yields 48000. A non-numeric value makes parseInt
        // throw NumberFormatException.
        int sampleRate = 44100;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            String systemSampleRate = audioManager.getProperty(
                    AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE
            );

            if (systemSampleRate != null) {
                int parsedSampleRate = Integer.parseInt(systemSampleRate);
                if (parsedSampleRate != 0) {
                    sampleRate = Integer.parseInt(systemSampleRate);
                }
            }

        }

        return sampleRate;
    }


    //============================================================================================//

    /**
     * Recording directory
     */

    public final File getRecordingDirectory() {

        // Below KitKat the app-named folder sits at the external storage root; from KitKat on it
        // sits inside the public Downloads folder, the same place RecordingsActivity lists. The
        // folder is not created here.
        final File recordingDirectory;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String parent = Environment.getExternalStorageDirectory().getAbsolutePath();
            recordingDirectory = new File(parent + "/" + getString(R.string.app_name));

        } else {
            recordingDirectory = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS
                    ), getString(R.string.app_name)
            );

        }

        return recordingDirectory;

    }


    //============================================================================================//

    /**
     * Listening
     */

    public final void startListening() {

        // The mode is applied even when the microphone permission is missing; in that case no
        // recorder, track or thread is created.
        audioManager.setMode(audioMode);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        AudioRecord.getMinBufferSize(
                sampleRate,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT
        );

        // The buffer is the platform minimum for 16-bit stereo at sampleRate.
        audioRecord = new AudioRecord(
                streamType,
                sampleRate,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                AudioRecord.getMinBufferSize(
                        sampleRate,
                        AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT
                )
        );

        // The previous suppressor is released before a new one is attached to this recorder's
        // session.
        if (noiseSuppressor != null) {
            noiseSuppressor.release();
        }
        noiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId());
        if (noiseSuppressor != null) {
            noiseSuppressor.setEnabled(isNoiseReductionOn);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            final AudioDeviceInfo[] audioDeviceInputs = audioManager.getDevices(
                    AudioManager.GET_DEVICES_INPUTS
            );

            // The first input that fits the microphone position is used
            for (AudioDeviceInfo deviceInfo : audioDeviceInputs) {
                // When no device matches, no preference is set and the recorder keeps the system's
                // default input.
                if (deviceInfo.isSource()) {
                    final boolean isMatch;
                    switch (deviceInfo.getType()) {
                        case AudioDeviceInfo.TYPE_BUILTIN_MIC:
                            isMatch = microphonePosition == 1;
                            break;
                        case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                        case AudioDeviceInfo.TYPE_USB_HEADSET:
                            isMatch = microphonePosition == 2;
                            break;
                        case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                        case AudioDeviceInfo.TYPE_BLE_HEADSET:
                        case AudioDeviceInfo.TYPE_HEARING_AID:
                            isMatch = microphonePosition == 3;
                            break;
                        default:
                            isMatch = false;
                            break;
                    }

                    if (isMatch) {
                        audioRecord.setPreferredDevice(deviceInfo);
                        break;
                    }

                }
            }


        }

        // Playback uses the capture's rate and 16-bit stereo layout on the stream type chosen by
        // the route, in streaming mode so chunks are written as they arrive.
        audioTrack = new AudioTrack(
                playStreamType,
                sampleRate,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                AudioTrack.getMinBufferSize(
                        sampleRate,
                        AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT
                ), AudioTrack.MODE_STREAM
        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            final AudioDeviceInfo[] audioDeviceOutputs = audioManager.getDevices(
                    AudioManager.GET_DEVICES_OUTPUTS
            );

            boolean isAudioDeviceSelected = false;
            AudioDeviceInfo defaultAudioDeviceInfo = null;

            // The first external output is used, otherwise the built-in speaker
            for (AudioDeviceInfo deviceInfo : audioDeviceOutputs) {
                if (deviceInfo.isSink()) {
                    switch (deviceInfo.getType()) {
                        case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                        case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                        case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                        case AudioDeviceInfo.TYPE_HEARING_AID:
                        case AudioDeviceInfo.TYPE_BLE_HEADSET:
                        case AudioDeviceInfo.TYPE_BLE_SPEAKER:
                        case AudioDeviceInfo.TYPE_USB_HEADSET:
                        case AudioDeviceInfo.TYPE_USB_DEVICE:
                            audioTrack.setPreferredDevice(deviceInfo);
                            isAudioDeviceSelected = true;
                            break;
                        case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                            defaultAudioDeviceInfo = deviceInfo;
                            break;
                    }

                    // The break inside the switch leaves only the switch; this flag is what ends
                    // the device loop once an external output is chosen.
                    if (isAudioDeviceSelected) {
                        break;
                    }
                }
            }

            if (!isAudioDeviceSelected) {
                // With no external output and no built-in speaker this passes null, which clears
                // any preferred device.
                audioTrack.setPreferredDevice(defaultAudioDeviceInfo);
            }

        }

        // Playback rate equals the capture rate in Hz, so samples are neither sped up nor slowed
        // down.
        audioTrack.setPlaybackRate(sampleRate);

        // Capture and playback start before isListening is raised and the thread begins reading.
        audioRecord.startRecording();
        audioTrack.play();

        isListening = true;

        // Each thread reads and plays only the recorder and track it was started with, hands over
        // to the next thread once they are replaced, and releases both when it leaves.
        final AudioRecord record = audioRecord;
        final AudioTrack track = audioTrack;
        // Runs until listening stops or another startListening replaces audioRecord.
        new Thread(new Runnable() {

            @Override
            public final void run() {

                android.os.Process.setThreadPriority(
                        android.os.Process.THREAD_PRIORITY_URGENT_AUDIO
                );

                // 1024 bytes hold 512 16-bit samples, or 256 interleaved stereo frames, per pass.
                final byte[] buffer = new byte[1024];

                short sample;
                short[] sampleBuffer = new short[buffer.length / 2];

                int byteRead = 0;

                while (isListening && audioRecord == record) {
                    // read blocks until bytes arrive and returns their count, or a negative error
                    // code, for which the byte loops below run zero times.
                    byteRead = record.read(buffer, 0, buffer.length);

                    for (int index = 0, sampleIndex = 0; index < byteRead; index += 2, sampleIndex++) {
                        // Little-endian decode: the low byte is masked to stop sign extension and
                        // the shifted high byte carries the sign, so bytes 0x34, 0x12 give 4660
                        // and 0x00, 0xFF give -256.
                        sample = (short) ((buffer[index] & 0xff) | (buffer[index + 1] << 8));
                        sampleBuffer[sampleIndex] = sample;
                    }

                    // Even indices are left and odd indices right. With the gate on at strength 5,
                    // a sample of -300 is zeroed while 700 passes; the compound multiply then
                    // narrows the float product back to short, so 1001 at volume 0.5 becomes 500.
                    for (int index = 0; index < sampleBuffer.length; index += 2) {
                        if (isNoiseReductionOn && Math.abs(sampleBuffer[index]) < noiseReductionStrength * 100) {
                            sampleBuffer[index] = 0;
                        }
                        if (isNoiseReductionOn && Math.abs(sampleBuffer[index + 1]) < noiseReductionStrength * 100) {
                            sampleBuffer[index + 1] = 0;
                        }
                        sampleBuffer[index] *= leftVolume;
                        sampleBuffer[index + 1] *= rightVolume;
                    }

                    for (int index = 0, sampleIndex = 0; index < byteRead; index += 2, sampleIndex++) {
                        // Re-encodes in the same little-endian order, over the bytes read this
                        // pass.
                        buffer[index] = (byte) (sampleBuffer[sampleIndex] & 0xff);
                        buffer[index + 1] = (byte) ((sampleBuffer[sampleIndex] >> 8) & 0xff);
                    }

                    try {
                        track.write(buffer, 0, byteRead);
                    } catch (final Exception err) {
                    }

                    // The file gets the processed bytes, after gate and volume, not the raw
                    // capture, flushed chunk by chunk.
                    if (isRecording && outputStream != null) {
                        try {
                            outputStream.write(buffer, 0, byteRead);
                            outputStream.flush();
                        } catch (final Exception err) {
                            // A failed write ends the recording on the main thread, where its
                            // Toast can show, while listening carries on.
                            new Handler(Looper.getMainLooper()).post(() -> stopRecording(AudioService.this));
                        }
                    }

                }

                // Released only after this thread's last read and write, so stopListening never
                // frees objects still in use here.
                record.release();
                track.release();

            }

        }).start();

        // Sent on every startListening, after the new track exists, and only to receivers in this
        // package.
        final Intent intent = new Intent();
        intent.setAction("ACTION_AUDIO_SESSION");
        intent.putExtra("audioSessionId", audioTrack.getAudioSessionId());
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // Bound to the new track's session. In onStartCommand, applyLoudnessGain runs
                // after this, so the gain is applied to this instance. The previous one goes.
                if (loudnessEnhancer != null) {
                    loudnessEnhancer.release();
                }
                loudnessEnhancer = new LoudnessEnhancer(audioTrack.getAudioSessionId());
                loudnessEnhancer.setEnabled(false);
            } catch (Exception err) {
                // Without an enhancer, the gain and enhancer-status actions do nothing.
                loudnessEnhancer = null;
            }
        }


    }


    //============================================================================================//

    /**
     * Stop Listening
     */

    public static void stopListening(AudioService currentService) {

        // Does nothing unless listening. Stop errors are swallowed, and the AudioRecord and
        // AudioTrack objects stay referenced; the audio thread releases them once it leaves.
        if (currentService.isListening) {

            // Cleared before the objects are stopped, so the audio thread's loop ends after its
            // current pass.
            currentService.isListening = false;

            // Each object is stopped only if it was initialized and is not already stopped.
            if (currentService.audioTrack != null && currentService.audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                if (currentService.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    try {
                        currentService.audioTrack.stop();
                    } catch (final Exception err) {
                    }
                }
            }

            if (currentService.audioRecord != null && currentService.audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
                if (currentService.audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                    try {
                        currentService.audioRecord.stop();
                    } catch (final Exception err) {
                    }
                }
            }

        }

    }


    //============================================================================================//

    /**
     * Start recording
     */

    public final void startFileRecording() {

        // Creates the folder if needed and opens a new timestamped .pcm file; isRecording ends
        // true only when the stream opens, and from then on the audio thread appends chunks.
        final File fileDirectory = getRecordingDirectory();

        if (!fileDirectory.exists()) {
            // The mkdirs result is not used; a folder that still does not exist makes
            // createNewFile below throw.
            fileDirectory.mkdirs();
        }

        final Date date = Calendar.getInstance().getTime();
        // HH is the 24-hour clock. For example, 3:04:05 in the afternoon gives a time part of
        // "150405".
        fileName = "Soundnote_" + new SimpleDateFormat("HHmmss_ddMMyyyy").format(date);

        // The base name stays in fileName so stopRecording can name the .mp3 beside it.
        recordingFile = new File(getRecordingDirectory(), fileName + ".pcm");

        try {
            // createNewFile returns false without throwing when the name already exists; the
            // FileOutputStream below then truncates that file.
            recordingFile.createNewFile();
        } catch (final Exception err) {
            recordingFile = null;
            isRecording = false;
        }

        if (recordingFile != null) {
            try {
                outputStream = new FileOutputStream(recordingFile);
                isRecording = true;

                Toast.makeText(
                        getApplicationContext(),
                        "Recording audio...",
                        Toast.LENGTH_LONG
                ).show();

            } catch (final Exception err) {
                outputStream = null;
                isRecording = false;
            }
        }

    }

    /**
     * Writes the int little-endian, since OutputStream.write keeps only the low 8 bits of its
     * argument; 44100 becomes 0x44, 0xAC, 0x00, 0x00.
     */
    public static void writeInt(final OutputStream output, final int value) throws IOException {
        output.write(value);
        output.write(value >> 8);
        output.write(value >> 16);
        output.write(value >> 24);
    }

    /**
     * Same little-endian rule over two bytes; -2 becomes 0xFE, 0xFF.
     */
    public static void writeShort(final OutputStream output, final short value) throws IOException {
        output.write(value);
        output.write(value >> 8);
    }

    /**
     * Writes one byte per char, its low 8 bits, so only characters below 256 come out unchanged.
     */
    public static void writeString(final OutputStream output, final String value) throws IOException {
        for (int i = 0; i < value.length(); i++) {
            output.write(value.charAt(i));
        }
    }


    //============================================================================================//

    /**
     * Stop recording
     */

    public boolean pendingStop = false;

    /**
     * Runs on the main thread: the receiver calls it directly, and the audio thread posts it after
     * a failed write. A second call does nothing because isRecording is already false.
     */
    public static void stopRecording(AudioService currentService) {

        if (currentService.isRecording) {

            // Cleared before closing so the audio thread stops appending to the stream being
            // closed.
            currentService.isRecording = false;

            if (currentService.outputStream != null) {

                try {
                    currentService.outputStream.flush();
                    currentService.outputStream.close();
                    currentService.outputStream = null;
                } catch (final Exception err) {
                    // The stream is dropped even when flush or close throws, and conversion still
                    // starts.
                    currentService.outputStream = null;
                }

                final File mp3File = new File(
                        currentService.getRecordingDirectory(),
                        currentService.fileName + ".mp3"
                );

                // Conversion runs on its own thread with the service as context; the .mp3 takes
                // the .pcm's base name in the same folder.
                new Thread(new Mp3ConversionTask(currentService, mp3File)).start();

                // Shown as soon as the conversion thread is started, not when it finishes.
                Toast.makeText(
                        currentService.getApplicationContext(),
                        "Recording saved successfully.",
                        Toast.LENGTH_LONG
                ).show();


            }
        }

    }


    //============================================================================================//

    /**
     * Service lifecycle
     */

    @Override
    public final void onCreate() {
        // Builds the notification and its channel, enters the foreground, registers the receiver
        // and reads the output rate; onStartCommand relies on notification, audioManager and
        // sampleRate being set here.
        super.onCreate();

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // From M the PendingIntent is created immutable; earlier versions update an existing one.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1, intent, flags);

        // The channel id is the package name, matching the channel created below on O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getPackageName());
        builder.setSmallIcon(R.mipmap.ic_hear);

        // Notification texts are cut to 5120 characters
        builder.setContentTitle(getString(R.string.notification_content_title));
        builder.setContentText(getString(R.string.notification_content_text));
        builder.setContentIntent(contentIntent);

        builder.setAutoCancel(false);
        builder.setOngoing(false);

        notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(getPackageName(), getString(R.string.app_name), importance);
            channel.setDescription(getString(R.string.notification_content_text));
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From R the microphone foreground type is declared.
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startForeground(1, notification);
        }

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("ACTION_START_RECORDING");
        intentFilter.addAction("ACTION_STOP_RECORDING");
        intentFilter.addAction("ACTION_STOP_LISTENING");
        intentFilter.addAction("ACTION_SET_BALANCE");
        intentFilter.addAction("ACTION_CHANGE_MICROPHONE");
        intentFilter.addAction("ACTION_SET_LOUDNESS_GAIN");
        intentFilter.addAction("ACTION_SET_LOUDNESS_ENHANCER_STATUS");
        intentFilter.addAction("ACTION_SET_NOISE_REDUCTION_STRENGTH");
        intentFilter.addAction("ACTION_SET_NOISE_REDUCTION_STATUS");

        // Not exported, so only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, serviceReceiver = new ServiceReceiver(), intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Both recorder and track are built with this rate.
        sampleRate = getOutputSampleRate();
    }

    /**
     * Re-enters the foreground on every start. For ACTION_START_LISTENING it applies settings in a
     * fixed order: route, noise settings, optional file, capture, then volumes and gain, the gain
     * reaching the enhancer startListening has just built.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startForeground(1, notification);
        }

        // A START_STICKY restart can deliver a null intent, which only refreshes the foreground
        // state.
        if (intent != null) {
            if (intent.getAction() != null) {

                if (intent.getAction().equals("ACTION_START_LISTENING")) {
                    pendingStop = false;

                    microphonePosition = intent.getIntExtra("microphonePosition", 1);

                    applyMicrophoneRoute();

                    noiseReductionStrength = intent.getDoubleExtra("noiseReductionStrength", noiseReductionStrength);
                    isNoiseReductionOn = intent.getBooleanExtra("isChecked", isNoiseReductionOn);

                    // Taken from the intent; startFileRecording sets it back to false if the file
                    // cannot be opened.
                    isRecording = intent.getBooleanExtra("isRecording", false);

                    if (isRecording) {
                        startFileRecording();
                    }

                    startListening();

                    // Read after capture starts; the audio thread applies whatever values hold on
                    // each chunk.
                    leftVolume = intent.getFloatExtra("leftVolume", leftVolume);
                    rightVolume = intent.getFloatExtra("rightVolume", rightVolume);

                    loudnessGain = intent.getIntExtra("loudnessGain", loudnessGain);

                    applyLoudnessGain();
                }

            }
        }

        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        // Listening ends and its thread releases the recorder and track; the receiver, the effects
        // and any Bluetooth SCO link go with the service.
        stopListening(this);
        unregisterReceiver(serviceReceiver);
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
        }
        if (noiseSuppressor != null) {
            noiseSuppressor.release();
        }
        stopBluetooth();
    }

    /**
     * Binding is not supported; control is by start intents and broadcasts.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

}
