/*
 * Requests Android runtime permissions against one activity that init stores statically, so init
 * must run first. A builder made by permission() collects the permission names, an optional
 * rationale listener and a result callback. request() finds the missing permissions and may let
 * the rationale listener decline to ask again. Otherwise it adds a headless fragment that calls
 * requestPermissions. The pending builder waits in the static sRequest so the fragment can route
 * the system's answer back to answer(), which sorts the requested permissions and reports them to
 * the callback.
 */
package com.sy277.sdk.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission requests for the activity given to init. The request runs through a
 * headless fragment added to that activity, which receives the user's answer.
 */
public class PermissionUtils {

    /**
     * isGranted (on API 23 and up), launchAppDetailsSettings, request, ask and answer all
     * dereference this field, so they throw NullPointerException before init.
     */
    private static Activity sActivity;
    /**
     * Holds a single request at a time. A later ask overwrites it, and the first fragment result
     * to arrive answers whichever builder is stored at that moment.
     */
    private static PermissionUtils sRequest;

    private final List<String> mPermissions;
    private OnRationaleListener mOnRationaleListener;
    private FullCallback mFullCallback;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    /**
     * Below API 23 the && short-circuits, so every name counts as granted without a check. An
     * empty argument list also returns true.
     */
    public static boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && sActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    /** opens the system's settings page of this app */
    public static void launchAppDetailsSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + sActivity.getPackageName()));
        sActivity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private PermissionUtils(String... permissions) {
        // Arrays.asList keeps the given order, and answer's lists follow that order.
        mPermissions = Arrays.asList(permissions);
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        mOnRationaleListener = listener;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        mFullCallback = callback;
        return this;
    }

    /**
     * Asks for the permissions not yet granted. When the user refused one before, the rationale
     * listener decides (ShouldRequest.again) whether to ask again.
     */
    public void request() {
        final List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!isGranted(permission)) missing.add(permission);
        }
        // When nothing is missing, no fragment is added and answer reports every permission as
        // granted at once.
        if (missing.isEmpty()) {
            answer();
            return;
        }
        // Becomes true if the system would show a rationale for at least one missing permission,
        // which means the user refused it before without choosing never ask again.
        boolean rationale = false;
        for (String permission : missing) {
            rationale |= sActivity.shouldShowRequestPermissionRationale(permission);
        }
        // Without a rationale listener, the request goes straight to the system dialog even when a
        // rationale is due.
        if (rationale && mOnRationaleListener != null) {
            mOnRationaleListener.rationale(new OnRationaleListener.ShouldRequest() {
                @Override
                public void again(boolean again) {
                    // again(false) skips the system dialog and reports the current state, so the
                    // missing permissions come back as denied.
                    if (again) ask(missing);
                    else answer();
                }
            });
        } else {
            ask(missing);
        }
    }

    /**
     * Stores this builder in sRequest before the fragment is added, because the fragment's
     * onCreate removes itself when sRequest is null.
     */
    private void ask(List<String> missing) {
        sRequest = this;
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putStringArray("permissions", missing.toArray(new String[0]));
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        sActivity.getFragmentManager().beginTransaction().add(fragment, "sy277_permission").commitAllowingStateLoss();
    }

    /** sorts the permissions into granted, denied for ever (no rationale any more) and denied */
    private void answer() {
        List<String> granted = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (isGranted(permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                // A denied permission with no rationale due goes into both lists. For example, if
                // CAMERA and LOCATION are both refused and LOCATION with never ask again, denied
                // is [CAMERA, LOCATION] and deniedForever is [LOCATION].
                if (!sActivity.shouldShowRequestPermissionRationale(permission)) deniedForever.add(permission);
            }
        }
        // With a callback set, onGranted fires only when nothing is denied; otherwise onDenied
        // fires.
        if (mFullCallback == null) return;
        if (denied.isEmpty()) mFullCallback.onGranted(granted);
        else mFullCallback.onDenied(deniedForever, denied);
    }

    /**
     * Called when a rationale is due; the request goes no further until the ShouldRequest passed
     * in gets its again call.
     */
    public interface OnRationaleListener {

        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    /**
     * For each answer, exactly one of the two methods is called.
     */
    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    /**
     * Headless fragment that makes the request and hands the answer back.
     */
    public static class PermissionFragment extends Fragment {

        /**
         * With no pending builder, the fragment removes itself and makes no request.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (sRequest == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // The fixed request code 1 and the grant results are not used in the result handler,
            // because answer checks each permission again itself.
            requestPermissions(getArguments().getStringArray("permissions"), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // sRequest is read and cleared before answer runs, so a new request started from
            // inside the callback keeps its own sRequest.
            PermissionUtils request = sRequest;
            sRequest = null;
            // The fragment removes itself after each answer, so repeated requests do not pile up
            // fragments in the activity.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (request != null) request.answer();
        }
    }
}
