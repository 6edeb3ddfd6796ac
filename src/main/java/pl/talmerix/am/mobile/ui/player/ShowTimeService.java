/*
 * Polls the server for a show's start time and stopped flag in a loop on the thread that runs it,
 * and derives show time from an SNTP-based clock. Each round requests SNTP time, parses a
 * ShowTime, stores both values and posts onShowTimeChange to the main looper. Parse and IO errors
 * are logged and the loop continues. It then sleeps in one-second steps for
 * SYNC_TIME_PERIOD_IN_SECONDS, checking goOn after each step, so stopService ends it within about
 * a second.
 */
package pl.talmerix.am.mobile.ui.player;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import pl.talmerix.am.mobile.model.ShowTime;
import pl.talmerix.am.mobile.utils.ConnectionManager;
import pl.talmerix.am.mobile.utils.SntpClient;
import pl.talmerix.am.mobile.utils.TimeConst;
import pl.talmerix.am.mobile.utils.UrlUtils;

public abstract class ShowTimeService implements Runnable{
	private String accessCode;
	/**
	 * Null until the first successful fetch; until then getCurrentShowTime returns null.
	 */
	private Boolean stopped;
	private Context ctx;
	
	private volatile boolean goOn = true;
	private long realStartTime = 0;	
	private SntpClient sntpClient;
	
	public ShowTimeService(Context ctx, String accessCode) {
		this.accessCode = accessCode;
		this.ctx = ctx;
		this.sntpClient = new SntpClient();
	}

	@Override
	public void run() {
		while(goOn){
			this.sntpClient.requestTime();
			try {
				final ShowTime st = ShowTime.parseSingleXmlResult(ConnectionManager.get(UrlUtils.showTime(accessCode)));
				realStartTime = st.getRealStartTime();
				stopped = st.getStopped();
				
				// Posted to the main looper so subclasses handle changes on the UI thread. A clock
				// stopped before the post runs no longer reports.
				new Handler(ctx.getMainLooper()).post(new Runnable(){
					@Override
					public void run() {
						if (goOn) onShowTimeChange();
					}
				});
			} catch (XmlPullParserException e) {
				Log.w("AM", e);
			} catch (IOException e) {
				Log.w("AM", e);
			}
			
			for(int i=0;i<TimeConst.SYNC_TIME_PERIOD_IN_SECONDS;i++){
				try {
					Thread.sleep(TimeConst.SECOND_IN_MS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(!goOn){
					break;
				}
			}
		}
	}

	public abstract void onShowTimeChange();
	
	//returns time in milis
	public Long getCurrentShowTime(){
		if(stopped==null){
			return null;
	    }
		// Elapsed milliseconds are SNTP now minus the start. For example, now 1,000,000 and start
		// 1,003,000 gives -3000, which is clamped to 0 and marks the show stopped.
		long time = sntpClient.getNow() - realStartTime;
		if(time<0){
			this.stopped = true;
			time=0;
		}
		return time;
	}
	
	public long getCurrentTime(){
		return sntpClient.getNow();
	}
	
	public Boolean isStopped(){
		return stopped;
	}
	
	public void stopService(){
		this.goOn = false;
	}
}
