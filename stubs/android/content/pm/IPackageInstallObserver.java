// Stand-in for the hidden framework interface android.content.pm.IPackageInstallObserver, which
// android-all 15 lacks (newer Android has only IPackageInstallObserver2). On old phones
// (below Android 5) PackageManager.installPackage calls it back with the result of an install.
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IPackageInstallObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
