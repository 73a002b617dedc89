/*
 * Shows an update prompt from data served by a content provider and turns the user's button taps
 * into update instructions sent back to that provider. checkUpdate reads the first row of the
 * provider's query, builds alert data whose buttons call confirm and cancel, and shows it through
 * CardModel. dialogState tracks whether the second, network-hint prompt is showing: on a non-Wi-Fi
 * connection the first confirm switches to that hint and a second confirm starts the download.
 * Each outcome is sent to the provider as a Bundle with "type" and sometimes "net", and reported
 * to Analytics.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.model.CardModel;
import com.dalrira.cardhostsdk.ui.widget.UpdateAlertView;
import com.dalrira.cardmanagerutil.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdateAlertProxy {
    private static final String TAG = "UpdateAlertProxy";
    private static final Uri UPDATE_URI = Uri.parse("content://com.dalrira.cardmanager2.Update");
    /**
     * Normal is the update prompt itself; the hint state is the second prompt shown before
     * downloading over a connection that is not Wi-Fi.
     */
    private static final int DIALOG_STATE_NORMAL = 0;
    private static final int DIALOG_STATE_NET_HINT = 1;
    private static final String METHOD_UPDATE_ARRANGE = "updateArrange";

    /**
     * Read and written only inside the synchronized confirm and cancel, so both taps see a
     * consistent state.
     */
    private int dialogState = DIALOG_STATE_NORMAL;

    public void checkUpdate(Context ctx) {
        Logger3.debug(TAG, "checkUpdate() start.");
        Cursor c = null;
        UpdateAlertView.AlertData b = null;
        try {
            c = ctx.getContentResolver().query(UPDATE_URI, null, null, null, null);
            // Only the first row is used; a null cursor or an empty result shows nothing.
            if (c != null && c.moveToFirst()) {
                int targetVer = c.getInt(c.getColumnIndex("targetVer"));
                float targetSize = c.getFloat(c.getColumnIndex("targetSize"));
                String targetVerName = c.getString(c.getColumnIndex("targetVerName"));
                String description = c.getString(c.getColumnIndex("description"));
                b = buildAlertData(ctx, targetVer, targetSize, targetVerName, description);
                if (Logger3.isDebugEnabled()) {
                    Logger3.debug(TAG, "targetSize: " + targetSize + ", targetVerName: " + targetVerName);
                }

                // Mode 0 shows the update prompt; confirm uses mode 1 for the network hint.
                CardModel.getInstance().showUpdateAlert(b, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released even when reading a column or showing
            // the alert throws.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * targetSize arrives as the cursor's float and is widened to double here. The button listeners
     * capture ctx, so the Context given to checkUpdate is the one confirm and cancel use when a
     * button is tapped.
     */
    private UpdateAlertView.AlertData buildAlertData(final Context ctx, int targetVer, double targetSize,
                                                  String targetVerName, String description) {
        Logger3.debug(TAG, String.format("getBuilder() targetVer: %d, targetSize: %f, targetVerName: %s, description: %s",
                targetVer, targetSize, targetVerName, description));

        UpdateAlertView.AlertData b = new UpdateAlertView.AlertData();
        b.setTargetVer(targetVer).setTargetSize(targetSize).setTargetVerName(targetVerName)
                .setDescription(description)
                .setPositiveButton(R.string.update_now, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirm(ctx);
                    }
                })
                .setNegativeButton(R.string.update_later, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel(ctx);
                    }
                });

        return b;
    }

    public synchronized void confirm(final Context ctx) {
        Logger3.debug(TAG, String.format("confirm mDialogState: %d", dialogState));

        // On this channel the download is handed to the app store: type 2 is sent and dialogState
        // is left unchanged.
        if (SystemUtils.isGooglePlayChannel(HostUtils.getAppContext())) {
            AppLauncher.launchAppStore(ctx, ctx.getPackageName(), true);
            Bundle extras = new Bundle();
            extras.putInt("type", 2);

            sendUpdateArrange(ctx, extras);

            Logger3.debug(TAG, "open google play");
            CardModel.getInstance().closeUpdateAlert();

            Map<String, String> map = new HashMap<String, String>();
            map.put("Button", "Sure");
            Analytics.reportEvent(HostUtils.getAppContext(), "UpdateDialogClick", map);

        } else {
            if (dialogState == DIALOG_STATE_NORMAL) {
                // Only a connection that is up but not Wi-Fi gets the hint; on Wi-Fi, and also
                // with no connection at all, the download instruction is sent at once with net 1.
                if (NetworkUtils.isNetworkConnected(ctx) && !NetworkUtils.isWifiConnected(ctx)) {
                    dialogState = DIALOG_STATE_NET_HINT;
                    // Shows the network hint as mode 1 with no new alert data; the state change
                    // above sends the next confirm to the branch below.
                    CardModel.getInstance().showUpdateAlert(null, 1);
                } else {
                    final int net = 1;
                    final int type = 3;
                    Bundle extras = new Bundle();
                    extras.putInt("net", net);
                    extras.putInt("type", type);

                    sendUpdateArrange(ctx, extras);

                    Log.v(TAG, String.format("open download, net: %d, type: %d", net, type));
                    CardModel.getInstance().closeUpdateAlert();
                    // Resetting it makes the next alert start at the update prompt.
                    dialogState = DIALOG_STATE_NORMAL;
                }

                Map<String, String> map = new HashMap<String, String>();
                map.put("Button", "Sure");
                Analytics.reportEvent(HostUtils.getAppContext(), "UpdateDialogClick", map);

            } else {
                // Reached by the confirm that follows the hint. For example, a user on a non-Wi-Fi
                // connection taps once and the state becomes 1, then taps again and net 2 with
                // type 3 is sent and the state returns to 0.
                final int net = 2;
                final int type = 3;
                Bundle extras = new Bundle();
                extras.putInt("net", net);
                extras.putInt("type", type);

                sendUpdateArrange(ctx, extras);

                Log.v(TAG, String.format("open download, net: %d, type: %d", net, type));
                CardModel.getInstance().closeUpdateAlert();
                dialogState = DIALOG_STATE_NORMAL;

                Map<String, String> map = new HashMap<String, String>();
                map.put("Button", "Sure");
                // Taps in the hint state are counted under a separate event name from taps on the
                // update prompt.
                Analytics.reportEvent(HostUtils.getAppContext(), "NetworkDialogClick", map);

            }
        }
    }

    /**
     * Whichever prompt is showing, cancelling closes it, resets the state and sends type 1 to the
     * provider; only the Analytics event name depends on the state.
     */
    public synchronized void cancel(final Context ctx) {
        Logger3.debug(TAG, String.format("cancel mDialogState: %d", dialogState));

        if (dialogState == DIALOG_STATE_NORMAL) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("Button", "Cancel");
            Analytics.reportEvent(HostUtils.getAppContext(), "UpdateDialogClick", map);

        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("Button", "Cancel");
            Analytics.reportEvent(HostUtils.getAppContext(), "NetworkDialogClick", map);
        }

        dialogState = DIALOG_STATE_NORMAL;
        CardModel.getInstance().closeUpdateAlert();

        Bundle extras = new Bundle();
        extras.putInt("type", 1);

        sendUpdateArrange(ctx, extras);
    }

    /**
     * Runs the provider call on a new thread each time, so the button tap that triggers it does
     * not wait for the provider; failures are logged and not retried.
     */
    private void sendUpdateArrange(final Context ctx, final Bundle extras) {
        Logger3.debug(TAG, "call");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentResolver cr = ctx.getContentResolver();
                    cr.call(UPDATE_URI, METHOD_UPDATE_ARRANGE, null, extras);
                } catch (Exception e) {
                    Logger3.error(TAG, "", e);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
