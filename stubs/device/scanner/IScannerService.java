package device.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The Nautiz X4's scanner system service interface (the device's own AIDL, not served), shaped as
 * AIDL output. The service itself is the device's: on a device ServiceManager hands it in.
 */
public interface IScannerService extends IInterface {

    abstract class Stub extends Binder implements IScannerService {
        private static final String DESCRIPTOR = IScannerService.class.getCanonicalName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IScannerService asInterface(IBinder binder) {
            return binder == null ? null : (IScannerService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void aDecodeAPIInit() throws RemoteException;

    void aDecodeAPIDeinit() throws RemoteException;

    void aDecodeSetDecodeEnable(int enable) throws RemoteException;

    void aDecodeSetResultType(int type) throws RemoteException;

    void aDecodeSetTriggerOn(int on) throws RemoteException;

    void aDecodeGetResult(DecodeResult result) throws RemoteException;
}
