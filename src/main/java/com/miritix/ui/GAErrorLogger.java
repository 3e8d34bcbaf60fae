/*
 * Forwards errors to Google Analytics as non-fatal exception hits before logging them normally.
 * Message-only errors send the message text; errors with a throwable send a description built by
 * StandardExceptionParser with the current thread name. A failure while sending is printed and
 * does not stop the normal log call.
 */
package com.miritix.ui;

import com.miritix.StringUtils;
import com.miritix.app.App;
import com.miritix.app.impl.AppLogImpl;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;

public class GAErrorLogger extends AppLogImpl
{

	@Override
	public void error(Object clz, String msg, Object... params)
	{
		gaLog(msg);
		super.error(clz, msg, params);
	}

	@Override
	public void error(Object clz, Throwable th)
	{
		gaLog(clz, th);
		super.error(clz, th);
	}

	@Override
	public void error(Object clz, Throwable th, String msg, Object... params)
	{
		gaLog(clz, th);
		super.error(clz, th, msg, params);
	}

	private void gaLog(Object logContext, Throwable th)
	{
		// Nothing is sent unless both the context object and the throwable are present; the
		// tracker is taken from the current activity.
		if (logContext != null && th != null)
		{
			// Get tracker.
			try
			{

				EasyTracker easyTracker = EasyTracker.getInstance(App.currentActivity());

				easyTracker.send(
					MapBuilder.createException(
						new StandardExceptionParser(App.currentActivity(), null).getDescription(
							Thread.currentThread().getName(),
							th),
						false).build());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void gaLog(String message)
	{
		try
		{
			// Empty messages are not sent.
			if (StringUtils.isNotEmpty(message))
				EasyTracker.getInstance(App.currentActivity()).send(
					MapBuilder.createException(message, false).build());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
