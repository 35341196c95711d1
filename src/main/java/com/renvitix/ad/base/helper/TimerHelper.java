/*
 * Sends a Handler a Message every given number of milliseconds, starting at once, carrying a
 * running tick count of 1, 2, 3 and so on, until cancel stops the timer.
 */
package com.renvitix.ad.base.helper;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class TimerHelper {

	private Timer timer;
	
	private Handler handler;
	
	private TimerHelper helper = this;
	
	public static TimerHelper newInstance(){
		return new TimerHelper();
	}
	
	public TimerHelper() {
		super();
		timer = new Timer();
	}
	
	private long loop_time = 0;
	
	public void schedule(Handler handler,long time){
		this.handler = handler;
		this.timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				Message msg = new Message();
				// The count grows on the timer's thread and is sent boxed as a Long.
				msg.obj = (++loop_time);
				helper.handler.sendMessage(msg);
			}
		}, 0, time);
	}
	
	public void cancel(){
		timer.cancel();
	}
	
}
