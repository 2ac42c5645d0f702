package com.sytador.soundamplifier;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.earcare.apps.hearingaid.R;

import java.util.Arrays;

public class PermissionActivity
        extends AppCompatActivity {
    /**
     * Only RECORD_AUDIO and, below API 33, WRITE_EXTERNAL_STORAGE are checked below, but the whole
     * list is requested together. From API 33 storage writes are never granted, and the recordings
     * folder is the app's own.
     */
    public final String[] permissions = {
            Manifest.permission.INTERNET,
            Manifest.permission.BROADCAST_STICKY,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Runs on create and again after a permission result, so a denial leads straight to another
     * request while the system still asks the user.
     */
    public final void checkPermissions() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            // Only a stored value of exactly 1 opens PremiumActivity; a missing key reads as 0 and
            // opens FreemiumActivity.
            if (PreferenceManager.getDefaultSharedPreferences(PermissionActivity.this).getInt(getString(R.string.pro_key), 0) == 1) {
                startActivity(new Intent(this, PremiumActivity.class));
            } else {
                startActivity(new Intent(this, FreemiumActivity.class));
            }
        } else {
            String[] permissions = this.permissions;
            for (int i = 0; i < permissions.length; i++) {
                // Every entry in this array is a non-empty literal, so this check does not throw
                // for it.
                if (TextUtils.isEmpty(permissions[i])) {
                    throw new IllegalArgumentException("Permission request for permissions "
                            + Arrays.toString(permissions) + " must not contain null or empty values");
                }
            }
            // Both branches use request code 227.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, 227);
            } else {
                ActivityCompat.requestPermissions(this, permissions, 227);
            }
        }
    }

    /**
     * Back presses do nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        this.checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A needed permission denied for good comes back refused at once, so it is not asked for again.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && (permissions[i].equals(Manifest.permission.RECORD_AUDIO)
                    || (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)))
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                return;
            }
        }
        this.checkPermissions();
    }
}
