package compat;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageHelper {
    public static PackageInfo getPackageInfo(PackageManager manager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return manager.getPackageInfo(packageName, flags);
    }
}
