/*
 * Abstract base activity that forwards its create, resume, activity-result and destroy callbacks
 * to the shared UpgradeHelper instance, so subclasses get the upgrade handling without wiring it
 * themselves. The helper is attached to this activity before its onCreate is forwarded, and each
 * forward follows the superclass call.
 */
package com.dalrira.cardmanager.upgrade;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.UpgradeHelper;

public abstract class BaseUpgradeActivity extends AppCompatActivity {

    private UpgradeHelper upgrader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        upgrader = UpgradeHelper.getInstance();
        upgrader.attach(this);
        upgrader.onCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        upgrader.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        upgrader.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        upgrader.onDestroy();
    }
}
