package testing;

import android.os.Environment;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/** The external storage of a test, for the screens that share files through the FileProvider. */
public final class ExternalStorage {

    /**
     * As on a device, the app's external folders lie inside the external storage that the FileProvider's paths name.
     * Each test has its own storage, while the provider keeps the paths it read first for the whole run: it reads them
     * again for this one.
     */
    public static void setUp() throws ReflectiveOperationException {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }
}
