/*
 * Creates two analytics trackers and installs a process-wide uncaught-exception handler that
 * reports each crash before passing it on. trackPage sends the same page path to both trackers,
 * then dispatches at once.
 */
package zalronex.android.pepecar.analytics;

import android.content.Context;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class GoogleAnalyticsUtil {
	
	private Context context;
	
	GoogleAnalytics instanceAmigoautos;
	private Tracker trackerAmigoautos;
	
	GoogleAnalytics instancePepecar;
	private Tracker trackerPepecar;

	private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

	private Thread.UncaughtExceptionHandler customUncaughtExceptionHandler;
	
	public GoogleAnalyticsUtil(Context context) {
		this.context = context;
		this.instanceAmigoautos = GoogleAnalytics.getInstance(context);
		this.trackerAmigoautos = instanceAmigoautos.getTracker("UA-00000000-1");
		this.instanceAmigoautos.setDefaultTracker(trackerAmigoautos);
		
		this.instancePepecar = GoogleAnalytics.getInstance(context);
		this.trackerPepecar = instancePepecar.getTracker("UA-00000000-2");
		// Both getInstance calls receive the same context, and the second setDefaultTracker call
		// leaves trackerPepecar as the default.
		this.instancePepecar.setDefaultTracker(trackerPepecar);
		
		// The previous handler is saved before the new one is installed, so crashes still reach it
		// afterwards.
		defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

		// Reports fatal errors to analytics before handing them to the previous handler
		customUncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable ex) {
				StackTraceElement[] s =  ex.getStackTrace();
				String mensaje="";
				// Frames are joined without separators; frames "a" and "b" give "ab", and the
				// whole trace ends up in the view path.
				for(int i=0; i<s.length;i++){
					mensaje=mensaje+s[i].toString();
				}
				trackerAmigoautos.trackView("/APP_ANDROID/V2.1.2/ERROR/FATAL/"+ex.toString()+"/"+mensaje);
				GAServiceManager.getInstance().dispatch();
				// Passing the crash on keeps the normal crash behaviour after reporting.
				defaultUncaughtExceptionHandler.uncaughtException(t, ex);
			}
		};

		Thread.setDefaultUncaughtExceptionHandler(customUncaughtExceptionHandler);
	}
	
	/**
	 * This method is used to send page stats to Google Analytics
	 * @param pageName
	 */

	public void trackPage(String pageName){
		this.trackerAmigoautos.trackView("/APP_ANDROID/V2.1.2/"+pageName);
		// Only the second tracker is null-checked before use.
		if (trackerPepecar!= null ){
			this.trackerPepecar.trackView("/APP_ANDROID/V2.1.2/"+pageName);
		}
		GAServiceManager.getInstance().dispatch();
	}
	
	
	/**
	 * Returns the handler that the constructor has already installed.
	 */
	public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler(){
		return this.customUncaughtExceptionHandler;
	}
}
