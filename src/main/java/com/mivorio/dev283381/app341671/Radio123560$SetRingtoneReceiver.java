/*
 * Receives ringtone service results; the activity registers it in onStart and unregisters it in
 * onStop. Both the success and the error action are matched, and neither leads to any action.
 */
package com.mivorio.dev283381.app341671;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio123560$SetRingtoneReceiver
	extends BroadcastReceiver
{
	final Radio123560 activity;

	public Radio123560$SetRingtoneReceiver(Radio123560 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		if ("com.mivorio.dev283381.app341671.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// Nothing to do here
		}
		else if ("com.mivorio.dev283381.app341671.SetRingtoneService.ERROR".equals(action))
		{
			// Nothing to do here
		}
	}
}
