// Stand-in for the XXPermissions library (served only on JitPack): asks through Android's own
// permission calls. Special permissions (install packages, all-files access) are read from their
// own system switches and, when off, their settings page is opened.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.requireActivity());
    }

    public XXPermissions permission(String... permissions) {
        mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public XXPermissions permission(List<String> permissions) {
        mPermissions.addAll(permissions);
        return this;
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isGranted(Context context, String permission) {
        if (Permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls();
        }
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager();
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void request(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            (isGranted(mContext, permission) ? granted : denied).add(permission);
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        List<String> runtime = new ArrayList<>();
        for (String permission : denied) {
            if (Permission.REQUEST_INSTALL_PACKAGES.equals(permission) || Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                continue;
            }
            runtime.add(permission);
        }
        // Unlike XXPermissions, which opens the settings page for special permissions and reports
        // after the user comes back, this stub opens nothing. When no runtime permission is left,
        // or the context is not a FragmentActivity, it reports at once and marks every denied
        // permission as never to be asked again.
        if (runtime.isEmpty() || !(mContext instanceof FragmentActivity)) {
            // only special permissions are off: they are switched on in the settings page
            if (!granted.isEmpty()) {
                callback.onGranted(granted, false);
            }
            callback.onDenied(denied, true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.mAll = new ArrayList<>(mPermissions);
        fragment.mCallback = callback;
        Bundle args = new Bundle();
        args.putStringArray("permissions", runtime.toArray(new String[0]));
        fragment.setArguments(args);
        ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss();
    }

    public static void startPermissionActivity(Context context) {
        startPermissionActivity(context, new ArrayList<>());
    }

    public static void startPermissionActivity(Context context, List<String> permissions) {
        Intent intent;
        if (permissions.size() == 1 && Permission.REQUEST_INSTALL_PACKAGES.equals(permissions.get(0))) {
            intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        } else if (permissions.size() == 1 && Permission.MANAGE_EXTERNAL_STORAGE.equals(permissions.get(0))) {
            intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        }
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 发起运行时权限申请并把结果交给回调 */
    public static final class RequestFragment extends Fragment {
        List<String> mAll;
        OnPermissionCallback mCallback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(requireArguments().getStringArray("permissions"), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String permission : mAll) {
                (isGranted(requireContext(), permission) ? granted : denied).add(permission);
            }
            if (mCallback != null) {
                if (!granted.isEmpty()) {
                    mCallback.onGranted(granted, denied.isEmpty());
                }
                if (!denied.isEmpty()) {
                    boolean never = false;
                    for (String permission : denied) {
                        never |= !shouldShowRequestPermissionRationale(permission);
                    }
                    mCallback.onDenied(denied, never);
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
