package unnamed;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

public class NtpTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "blv";
    private String[] ntpServers = {
            "ntp.synet.edu.cn",
            "202.120.2.101",
            "ntp1.aliyun.com",
            "pool.ntp.org",
            "cn.pool.ntp.org"
    };

    private NtpClient ntpClient;
    private NtpCallback callback;

    public NtpTask(NtpCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ntpClient = new NtpClient();
    }

    protected void handleResult(Boolean result) {
        super.onPostExecute(result);

        long time = 0;
        if (result) {
            time = ntpClient.getNtpTime() +
                    SystemClock.elapsedRealtime() -
                    ntpClient.getSyncElapsed();
            callback.onNtpTime(time);
        } else {
            Log.w(TAG, "Failed to request NTP time");
            callback.onNtpTime(time);
        }

    }


    protected Boolean requestNtpTime(Void... params) {
        boolean success = false;
        // The setting debug.cardmanager.ntp_servers (comma-separated) replaces the fixed list.
        String servers = SystemUtils.getSystemProperty("debug.cardmanager.ntp_servers", "");
        for (String ntpServer : servers.isEmpty() ? ntpServers : servers.split(",")) {
            success = ntpClient.queryServer(ntpServer, 10000);
            if (success) {
                break;
            } else {
                Log.w(TAG, String.format("NTP Server of %1$s failed", ntpServer));
            }
        }
        return success;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return requestNtpTime(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }
}
