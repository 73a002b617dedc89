/*
 * Bundles the update step objects, a toast factory and an Android Context into one object that is
 * built once and then only read. The private constructor means instances come only from
 * Builder.build(), which copies each builder field. Builder setters chain and accept null; build()
 * performs no checks, so any step left unset comes back null from its getter. After build() the
 * builder can be changed further without affecting the configuration already returned.
 */
package com.dalrira.utils.update.compon;

import android.content.Context;

import com.dalrira.utils.update.flow.ApkDownloader;
import com.dalrira.utils.update.flow.ApkInstaller;
import com.dalrira.utils.update.flow.ApkValidator;
import com.dalrira.utils.update.flow.UpdateChecker;
import com.dalrira.utils.update.flow.UserMessenger;
import com.dalrira.utils.update.ui.ToastFactory;

/**
 * UpdateConfiguration, use for config up {@link UpdateFlow}
 */
public class UpdateConfiguration {
    private UpdateChecker mUpdateChecker;
    private UserMessenger mUserMessenger;
    private ApkDownloader mApkDownloader;
    private ApkValidator mApkValidator;
    private ApkInstaller mApkInstaller;
    private ToastFactory mToastFactory;
    private Context mContext;

    /**
     * Copies the builder's references one by one, so later builder calls do not reach this
     * instance.
     */
    private UpdateConfiguration(Builder builder) {
        this.mUpdateChecker = builder.mUpdateChecker;
        this.mUserMessenger = builder.mUserMessenger;
        this.mApkDownloader = builder.mApkDownloader;
        this.mApkValidator = builder.mApkValidator;
        this.mApkInstaller = builder.mApkInstaller;
        this.mToastFactory = builder.mToastFactory;
        this.mContext = builder.mContext;
    }

    public UpdateChecker getUpdateChecker() {
        return mUpdateChecker;
    }

    public UserMessenger getUserMessenger() {
        return mUserMessenger;
    }

    public ApkDownloader getApkDownloader() {
        return mApkDownloader;
    }

    public ApkValidator getApkValidator() {
        return mApkValidator;
    }

    public ApkInstaller getApkInstaller() {
        return mApkInstaller;
    }

    public ToastFactory getToastFactory() {
        return mToastFactory;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Static nested class, so it needs no outer instance; setters return the builder for chaining.
     */
    public final static class Builder {
        private UpdateChecker mUpdateChecker;
        private UserMessenger mUserMessenger;
        private ApkDownloader mApkDownloader;
        private ApkValidator mApkValidator;
        private ApkInstaller mApkInstaller;
        private ToastFactory mToastFactory;
        private Context mContext;

        /**
         * The Context is set here but can be replaced, or set to null, through setContext.
         */
        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setUpdateChecker(UpdateChecker updateChecker) {
            this.mUpdateChecker = updateChecker;
            return this;
        }

        public Builder setUserMessenger(UserMessenger userMessenger) {
            this.mUserMessenger = userMessenger;
            return this;
        }

        public Builder setApkDownloader(ApkDownloader apkDownloader) {
            this.mApkDownloader = apkDownloader;
            return this;
        }

        public Builder setApkValidator(ApkValidator apkValidator) {
            this.mApkValidator = apkValidator;
            return this;
        }

        public Builder setApkInstaller(ApkInstaller apkInstaller) {
            this.mApkInstaller = apkInstaller;
            return this;
        }

        public Builder setContext(Context context) {
            this.mContext = context;
            return this;
        }

        public Builder setToastFactory(ToastFactory factory) {
            this.mToastFactory = factory;
            return this;
        }

        /**
         * Each call returns a new configuration holding whatever the builder has at that moment.
         */
        public UpdateConfiguration build() {
            return new UpdateConfiguration(this);
        }
    }
}
