package com.evdalix.TwitGrowAndroid;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.parse.Parse;
import com.parse.ParseInstallation;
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
    	// Parse must be initialized before the installation save, which uses it. Opening the app
    	// from a push is the manifest's ParsePushBroadcastReceiver's job.
    	Parse.initialize(new Parse.Configuration.Builder(this)
    			.applicationId(ConstantKey.kParseAppID)
    			.clientKey(ConstantKey.kParseClientKey)
    			.server(ConstantKey.kServerURL + "/parse/")
    			.build());
    	ParseInstallation.getCurrentInstallation().saveInBackground();
    }
}
