/*
 * Firebase messaging service that sends each newly issued push token to the backend through
 * ProtocolClient. Uploads are tracked in a static CompositeDisposable shared by all instances.
 * Each new token disposes the previous upload before starting its own, so only the latest token's
 * request stays alive.
 */
package com.dalrira.cardmanager.messaging;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import unnamed.ProtocolClient;
import unnamed.UpdateTokenResult;

public class FcmMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FcmMessagingService";

    private CompositeDisposable disposables = new CompositeDisposable();

    // Token uploads are kept outside the service instance so they finish after it stops.
    private static final CompositeDisposable uploads = new CompositeDisposable();

    @Override
    public void onNewToken(String token) {
        uploadToken(token);
    }

    private void uploadToken(String token) {
        Log.d(TAG, "token received");
        // clear() disposes every tracked upload, so a token that arrives while an older upload is
        // still in flight cancels the older request.
        uploads.clear();
        Disposable disposable = ProtocolClient.getInstance()
                .updateToken(token)
                .subscribe(new Consumer<UpdateTokenResult>() {
                    @Override
                    public void accept(UpdateTokenResult result) throws Exception {
                        Log.d(TAG, "update token result = " + result.toString());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
        uploads.add(disposable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending token upload is not disposed with the service and still completes.
        disposables.clear();
    }
}
