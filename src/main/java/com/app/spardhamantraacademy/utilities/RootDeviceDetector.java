/*
 * Static checks for signs that the device is rooted. isRooted checks for test-keys build tags, a
 * Superuser APK at a fixed path, and whether "which su" succeeds from three locations.
 * hasRootTraces ORs four other checks: known root-related packages, whether "su" can be launched,
 * known su binary paths, and writable or readable system folders. Each check returns true on its
 * first hit and treats exceptions as no evidence.
 */
package com.app.spardhamantraacademy.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class RootDeviceDetector {

    private static boolean canExecuteCommand(String command) {
        boolean executedSuccesfully = false;
        try {
            // succeeds only when the command exits with status 0
            if (Runtime.getRuntime().exec(command).waitFor() == 0) {
                executedSuccesfully = true;
            }
        } catch (InterruptedException | IOException e) {
        }

        return executedSuccesfully;
    }

    public static boolean isPackageInstalled(String packageName,Context context) {

        PackageManager pm = context.getPackageManager();
        try
        {
            // getPackageGids throws NameNotFoundException for a package that is absent, which
            // serves as the presence test.
            pm.getPackageGids(packageName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
        return true;
    }

   public static  boolean isRooted(Context context) {
       //Build For Testing
       String buildTags = android.os.Build.TAGS;
       // Builds signed with test keys carry "test-keys" in their tags.
       if (buildTags != null && buildTags.contains("test-keys")) {
           return true;
       }

       //suspected apps
       try {
           File file = new File("/system/app/Superuser.apk");
           if (file.exists()) {
               return true;
           }

       } catch (Exception e1) {
       }

       // which exits with 0 only when it finds su; the three forms are tried in order and stop at
       // the first success.
       return canExecuteCommand("/system/xbin/which su")
               || canExecuteCommand("/system/bin/which su")
               || canExecuteCommand("which su");
   }

    public static boolean hasRootTraces(Context context) {
        return (hasRootApp(context) || canRunSu() || hasSuBinary(context) || hasWritableSystemFolder(context));
    }

    public static boolean hasRootApp(Context context) {
        boolean isRootExist = false;

        String pkgName[] = { "com.noshufou.android.su",
                "com.thirdparty.superuser", "eu.chainfire.supersu",
                "com.koushikdutta.superuser", "com.zachspong.temprootremovejb",
                "com.ramdroid.appquarantine", "com.devadvance.rootcloak2",
                "de.robv.android.xposed.installer",
                "com.fabiowidmer.cydia", "com.rootandroid.check", "org.vrootdownload.iroot" };

        for (String s : pkgName) {
            if (isPackageInstalled(s,context)) {
                isRootExist = true;
                break;
            }
        }

        return isRootExist;
    }

    public static boolean canRunSu() {
        boolean isRootExist = false;
        Process execProcess = null;
        try {
            // exec either returns a Process or throws, so any launch of su that does not throw
            // counts as root; the process is destroyed straight away in finally.
            execProcess = Runtime.getRuntime().exec("su");
            if (null != execProcess) {
                isRootExist = true;
            }
        } catch (Exception e) {
        } finally {
            if (null != execProcess) {
                try {
                    execProcess.destroy();
                } catch (Exception e2) {
                }

            }
        }
        return isRootExist;
    }

    public static boolean hasSuBinary(Context context) {
        String paths[] = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
                "/system/su", "/system/bin/.ext/.su",
                "/system/usr/we-need-root/su-backup", "/system/xbin/mu" };
        boolean isRootExist = false;
        for (String path : paths) {
            // The first existing path settles the answer.
            if (new File(path).exists()){
                isRootExist = true;
                break;
            }

        }
        return isRootExist;
    }

    public static boolean hasWritableSystemFolder(Context context) {
        List<String> pathList = Arrays.asList("/data", "/", "/system",
                "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin",
                "/sys", "/sbin", "/etc", "/proc", "/dev");

        for (String path : pathList) {
            File file = new File(path);
            boolean canWriteToFolder = false;
            if(file.exists()){

                // Any listed folder that exists and is writable returns true at once.
                if(file.canWrite()){
                    return true;
                }
            }
            // For /data, being readable alone is enough to return true.
            if (path.equals("/data"))
                canWriteToFolder = file.canRead();
            if (canWriteToFolder) {
                return true;
            }

        }

        return false;
    }
}
