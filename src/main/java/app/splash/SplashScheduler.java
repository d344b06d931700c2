/*
 * Picks the splash layout for the current day. Each event in the static table is compared with
 * today by DateTimeUtils.isSameDay, and the first match's layout is returned. The default splash
 * layout is returned when none match, and every comparison is logged.
 */
package app.splash;

import com.cloudphone.xwebphone.R;

import app.logging.AppLogger;

import app.util3.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;

public class SplashScheduler {

	public static SplashEvent[] events = new SplashEvent[] {
		new SplashEvent(new Date(114, 1, 14), R.layout.splash_02_14_14)
	};
	
	public static int currentLayout() {
		Date today = Calendar.getInstance().getTime();
		String msg;
		for (SplashEvent event: events) {
			msg = new StringBuilder("SplashEventManager date date")
					.append(event.date.toString()).append(today.toString())
					.toString();
			AppLogger.log.debug(msg);
			if (DateTimeUtils.isSameDay(today, event.date)) {
				return event.layoutId;
			}
		}
		return R.layout.splash;
	}
	
	public static class SplashEvent {
		public Date date;
		int layoutId;
		
		public SplashEvent(Date date, int layoutId) {
			super();
			this.date = date;
			this.layoutId = layoutId;
		}
	}
}
