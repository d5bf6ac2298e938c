/*
 * Application subclass that, at process start, stores itself in a static field for global access
 * and starts the Facebook SDK and app-event logging. It also holds a current-activity reference
 * and a visibility flag, which other code sets and reads.
 */
package com.alvezo.android;

import android.app.Activity;
import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class BaseApp extends Application {

    static BaseApp instance;
    private boolean activityVisible;
    private Activity mCurrentActivity = null;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // instance is only assigned here, so getInstance returns null until onCreate has run.
        instance = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);


    }

    /**
     * Returns the running Application, stored when it started.
     */
    public static BaseApp getInstance() {
        return instance;
    }

    public Activity getCurrentActivity()
    {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity )
    {
        this.mCurrentActivity = mCurrentActivity;
    }

    public boolean isVisible() {
        return activityVisible;
    }

    //Set the state of the activity
    public void setVisible(Boolean visible) {
        activityVisible = visible;
    }



}
