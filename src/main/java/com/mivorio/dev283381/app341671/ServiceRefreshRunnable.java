/*
 * Unbinds and then rebinds the services of the owning task's radio, which renews both connections.
 */
package com.mivorio.dev283381.app341671;

final class ServiceRefreshRunnable
implements Runnable
{
	ServiceRefreshRunnable(ReadHistoryTask task)
	{
		super();
		owner = task;
	}

	final ReadHistoryTask owner;

	@Override
	public void run()
	{
		owner.radio.unbindServices();
		owner.radio.bindServices();
	}

}
