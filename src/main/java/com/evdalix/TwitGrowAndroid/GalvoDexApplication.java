package com.evdalix.TwitGrowAndroid;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.PushService;
import com.galvodex.constant.ApplicationLifeCycle;
import com.galvodex.constant.ConstantKey;

import io.fabric.sdk.android.Fabric;

public class GalvoDexApplication extends Application 
{
    static final String TAG = "MyApp"; 
    public void Application()
    {
    }
  
    @Override
    public void onCreate() 
    { 
    	super.onCreate();
    	// Crash reporting starts first, so failures in the setup below are reported.
    	Fabric.with(this, new Crashlytics());
    	ApplicationLifeCycle.init(this);
    	// Parse must be initialized before the installation save and push setup, which both use
    	// it.
    	Parse.initialize(this, ConstantKey.kParseAppID, ConstantKey.kParseClientKey);
    	ParseInstallation.getCurrentInstallation().saveInBackground();
    	PushService.setDefaultPushCallback(this, MainActivity.class);
    }
}
