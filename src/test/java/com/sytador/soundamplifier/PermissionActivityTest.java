/*
 * Robolectric tests for PermissionActivity, which asks for the microphone and storage permissions
 * and then opens the free or full screen. answer() plays the system dialog's part: it takes the
 * pending request intent and reports each named permission as granted or denied by
 * checkSelfPermission. It then delivers that result to the activity, so a test sets grants and
 * rationale first and answers after. opened() returns the class name of the next started screen.
 */
package com.sytador.soundamplifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;

import com.earcare.apps.hearingaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    /**
     * The extra that carries the requested permission names, in both the request intent and the
     * result.
     */
    static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    final Application app = RuntimeEnvironment.getApplication();

    /** The system's permission dialog answers with what the user has allowed, as it hands results back. */
    static void answer(PermissionActivity activity) {
        // getNext consumes the request, so a later peek sees only a request the activity made in
        // reply.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = ask.getStringArrayExtra(NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < results.length; i++) {
            // Only permissions granted through the shadow application come back granted; every
            // other one comes back denied.
            results[i] = activity.checkSelfPermission(names[i]);
        }
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK,
                new Intent().putExtra(NAMES, names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    static String opened(PermissionActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void asksAgainWhileTheMicrophoneIsDeniedThenOpensTheFreeScreenWithoutStorage() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(227, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)));

        // the user denies the microphone: the screen asks again while the system still asks the user
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        answer(activity);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());

        // from API 33 storage writes are never granted: the microphone alone opens the free screen
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        answer(activity);
        assertEquals(FreemiumActivity.class.getName(), opened(activity));
    }

    @Test
    public void aMicrophoneDeniedForGoodIsNotAskedForAgain() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // No rationale is set and nothing is granted, so the denial counts as final and no new
        // request follows.
        answer(activity);
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void theStoredProKeyOpensThePremiumScreenAndOnlyTheValueOne() {
        // With both permissions already granted, the activity routes at once, without a request to
        // answer.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String key = app.getString(R.string.pro_key);
        // commit() writes synchronously, so the value is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(key, 1).commit();
        assertEquals(PremiumActivity.class.getName(),
                opened(Robolectric.buildActivity(PermissionActivity.class).setup().get()));

        // Any stored value other than 1, here 2, falls back to the free screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(key, 2).commit();
        assertEquals(FreemiumActivity.class.getName(),
                opened(Robolectric.buildActivity(PermissionActivity.class).setup().get()));
    }
}
