/*
 * Publishes the application instance and display density as static fields at startup, for code
 * without a Context.
 */
package com.galverix.billiards3d;

import android.app.Application;

public class MyApp extends Application {
	public static Application self;
	public static float density;
	@Override
	public void onCreate(){
		super.onCreate();
		self = this;
		density = getApplicationContext().getResources().getDisplayMetrics().density;

	}
}
