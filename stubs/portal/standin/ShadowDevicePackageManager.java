/*
 * Stand-in for the device's package manager, in Robolectric (the host): a phone answers
 * getPackageGids for an app that is not installed with NameNotFoundException, where Robolectric
 * answers for any name. Robolectric applies it to the tests and the start (robolectric.properties).
 */
package standin;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowDevicePackageManager extends ShadowApplicationPackageManager {

    @Implementation
    protected int[] getPackageGids(String packageName) throws PackageManager.NameNotFoundException {
        getPackageInfo(packageName, 0);
        return new int[0];
    }
}
