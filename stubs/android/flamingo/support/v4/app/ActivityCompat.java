// Stand-in for the flamingo repackaging of the Android support library's ActivityCompat (not
// served by any registry): only the permission-result callback interface.
package android.flamingo.support.v4.app;

public class ActivityCompat {

    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
