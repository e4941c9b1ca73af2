// Stand-in for Google Play's in-app billing broadcast receiver: there is no Play Store here to send the broadcast.
package inapp.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Tells its listener of every PURCHASES_UPDATED broadcast it is registered for. */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastReceiverListener {
        void receivedBroadcast();
    }

    private final IabBroadcastReceiverListener listener;

    public IabBroadcastReceiver(IabBroadcastReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.receivedBroadcast();
    }
}
