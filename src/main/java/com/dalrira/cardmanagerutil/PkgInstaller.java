/*
 * Installs and uninstalls APK packages by reflectively calling the PackageManager's installPackage
 * and deletePackage methods, which are not part of the public SDK. installApkByFilePath and
 * installApkByFile check the file exists, turn it into a file Uri and pass it to installApkByUri,
 * which picks the observer type by SDK level. The inner observer classes forward each install or
 * delete result to the listener stored by setOnPackagedObserver, so that listener must be set
 * before starting an operation to receive its result. Reflection failures and exceptions thrown by
 * the invoked method propagate to the caller.
 */
package com.dalrira.cardmanagerutil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A tool of installed or uninstalled package.
 */

public class PkgInstaller {
    /**
     * Flag value passed as the install flags argument to installPackage for every install.
     */
    private static final int INSTALL_REPLACE_EXISTING = 2;
    private PackageManager pm;
    /**
     * Shared by all three inner observers and read when each result arrives, so replacing it
     * mid-operation changes who receives that result; when null, results are dropped.
     */
    private OnPackagedObserver onInstalledPackaged;

    public PkgInstaller(Context context) {
        pm = context.getPackageManager();
    }

    public void setOnPackagedObserver(OnPackagedObserver onInstalledPackaged) {
        this.onInstalledPackaged = onInstalledPackaged;
    }

    /**
     * Looks up deletePackage(String, IPackageDeleteObserver, int) on the runtime PackageManager
     * class and calls it with flags 0; InvocationTargetException wraps anything that method
     * throws.
     */
    public void uninstallApkPackage(String packageName) throws SecurityException, NoSuchMethodException, ClassNotFoundException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Class<?> observerClass = Class.forName("android.content.pm.IPackageDeleteObserver");
        Class<?>[] deletePackageSig = {String.class, observerClass, Integer.TYPE};
        Method localMethod = pm.getClass().getMethod("deletePackage", deletePackageSig);
        PackageDeleteObserver packageDeleteObserver = new PackageDeleteObserver();
        Object[] arrayOfObject = new Object[3];
        arrayOfObject[0] = packageName;
        arrayOfObject[1] = packageDeleteObserver;
        arrayOfObject[2] = Integer.valueOf(0);
        localMethod.invoke(pm, arrayOfObject);
    }

    public void installApkByFilePath(String filePath) throws SecurityException, NoSuchMethodException, ClassNotFoundException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, FileNotExistsException {
        File file = new File(filePath);
        installApkByFile(file);
    }

    public void installApkByFile(File file) throws SecurityException, NoSuchMethodException, ClassNotFoundException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, FileNotExistsException {
        // Existence is checked here so a missing APK fails with FileNotExistsException before any
        // reflection runs.
        if (!file.exists()) {
            throw new FileNotExistsException();
        }
        Uri packageURI = Uri.fromFile(file);
        installApkByUri(packageURI);
    }

    private void installApkByUri(Uri packageURI) throws SecurityException, NoSuchMethodException, ClassNotFoundException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // Below Lollipop the callback type is IPackageInstallObserver; from Lollipop on it is
        // android.app.PackageInstallObserver, so both the looked-up signature and the observer
        // instance change while the other arguments stay the same.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            PackageInstallObserver observer = new PackageInstallObserver();
            Class<?> observerClass = Class.forName("android.content.pm.IPackageInstallObserver");
            Class<?>[] installPackageSig = {Uri.class, observerClass, Integer.TYPE, String.class};
            Method localMethod = pm.getClass().getMethod("install" + "Package", installPackageSig);
            // The final String argument of installPackage is passed as null.
            Object[] arrayOfObject = {packageURI, observer, INSTALL_REPLACE_EXISTING, null};
            localMethod.invoke(pm, arrayOfObject);
        } else {
            Class<?> observerClass = Class.forName("android.app.PackageInstallObserver");
            PackageInstallObserver2 observer = new PackageInstallObserver2();
            Class<?>[] installPackageSig = {Uri.class, observerClass, Integer.TYPE, String.class};
            Method localMethod = pm.getClass().getMethod("install" + "Package", installPackageSig);
            Object[] arrayOfObject = {packageURI, observer, INSTALL_REPLACE_EXISTING, null};
            localMethod.invoke(pm, arrayOfObject);
        }
    }

    /**
     * Interface PkgInstaller to process the result of install or uninstall;
     */
    public interface OnPackagedObserver {
        /**
         * Receives the package name and the return code reported by the package manager after an
         * install.
         */
        void packageInstalled(String packageName, int returnCode);

        /**
         * Receives the package name and the return code reported after an uninstall.
         */
        void packageDeleted(String packageName, int returnCode);
    }

    /* Description of FileNotExistsException: the exception that the apk file you're about to install is not exists.
    * */
    public class FileNotExistsException extends Exception {
        /**
         * Thrown by installApkByFile before any install attempt; as an inner class it is created
         * with an enclosing PkgInstaller.
         */
        public FileNotExistsException() {
            super("The file doesn't exists");
        }
    }

    /* Internal class used to receive messages from install. */
    class PackageInstallObserver extends IPackageInstallObserver.Stub {
        private PackageInstallObserver() {}

        /**
         * Install callback for the pre-Lollipop path, forwarded unchanged to the listener.
         */
        public void packageInstalled(String packageName, int returnCode) throws RemoteException {
            if (onInstalledPackaged != null) {
                onInstalledPackaged.packageInstalled(packageName, returnCode);
            }
        }
    }


    /* Internal class used to receive messages from install. */
    class PackageInstallObserver2 extends android.app.PackageInstallObserver {
        private PackageInstallObserver2() {}

        @Override
        public void onUserActionRequired(Intent intent) {
            super.onUserActionRequired(intent);
        }

        @Override
        public void onPackageInstalled(String basePackageName, int returnCode, String msg, Bundle extras) {
            // Only the package name and return code are forwarded; the message and extras bundle
            // are not passed on.
            super.onPackageInstalled(basePackageName, returnCode, msg, extras);
            if (onInstalledPackaged != null) {
                onInstalledPackaged.packageInstalled(basePackageName, returnCode);
            }
        }
    }

    /* Internal class used to receive messages from uninstall. */
    class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
        private PackageDeleteObserver() {}

        @Override
        public void packageDeleted(String packageName, int returnCode) throws RemoteException {
            if (onInstalledPackaged != null) {
                onInstalledPackaged.packageDeleted(packageName, returnCode);
            }
        }
    }
}
