/*
 * Receives push messages from the cloud messaging service and turns each one into a system
 * notification that opens WelcomeActivity. Registration callbacks store the device ID in the
 * shared GlobalVariablesClass state and report it to the backend through ServiceCommunication.
 * Unregistration clears that state and reports the removal.
 */
package zalronex.android.pepecar;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;

import zalronex.android.pepecar.activities.WelcomeActivity;
import zalronex.android.pepecar.classesDeclaration.CustomClasses.GCMMessage;
import zalronex.android.pepecar.utils.GlobalVariablesClass;
import zalronex.android.pepecar.utils.ServiceCommunication;

public class GCMIntentService extends GCMBaseIntentService{
	public GCMIntentService() {
		// Passes the sender ID to the base service, which uses it when registering with the
		// messaging service.
		super(GlobalVariablesClass.SENDER_ID); // GCM project sender ID
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message_title = intent.getStringExtra("message_title");
		String gcm_message = intent.getStringExtra("message");
		
		Gson gson = new Gson();
		
		// The "message" extra is expected to hold JSON whose fields match GCMMessage.
		GCMMessage gcmMessage = gson.fromJson(gcm_message, GCMMessage.class);
		
		generateNotification(context, gcmMessage);
	}

	@Override
	protected void onRegistered(Context context, String deviceID) {
		GlobalVariablesClass.deviceID = deviceID;
		
		ServiceCommunication.RegisterDeviceID(context, deviceID);
	}

	@Override
	protected void onUnregistered(Context context, String id) {
		// An empty string, not null, marks the device as unregistered for code that reads
		// deviceID.
		GlobalVariablesClass.deviceID = "";
		
		ServiceCommunication.UnRegisterDeviceID(context, id);
	}
	
	public static void generateNotification(Context context, GCMMessage gcmMessage){     
		int icon = R.drawable.logo_pepecar;
        
        NotificationManager mNotificationManager = 
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);     
         
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle("Rentals.example")
                .setContentText(gcmMessage.getMessage_title());
        
        // The title and body travel as extras so WelcomeActivity can show the message when the
        // notification is tapped.
        Intent notIntent = new Intent(context,	WelcomeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("message_title", gcmMessage.getMessage_title());
		bundle.putString("message_body", gcmMessage.getSimple_message());
		notIntent.putExtras(bundle);
		
		TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
		// Adds WelcomeActivity's declared parent activities, so Back from it goes through them.
		taskStackBuilder.addParentStack(WelcomeActivity.class);
		taskStackBuilder.addNextIntent(notIntent);
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras with those of the newest message.
		PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setAutoCancel(true);
		
		Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		mBuilder.setSound(notificationSound);
    
        // The fixed ID 0 makes each new notification replace the previous one instead of stacking.
        mNotificationManager.notify(0, mBuilder.build()); 
    }
}
