/*
 * Stopwatch built on Handler: time holds elapsed milliseconds, and each TimerTick, while the state
 * is Running, adds 1000 ms, writes the time label into the TextView and reposts itself one second
 * later. start works only from Stoped; pause and stop drop every queued tick, and resume
 * reschedules one from Paused. Because Handler's no-argument constructor is used, the timer must
 * be created on a thread that has a Looper.
 */
package net.mivira.android.pumpmemo.model;

import android.os.Handler;
import android.widget.TextView;

import net.mivira.android.pumpmemo.R;

public class Timer extends Handler {
	enum TimerStates {
		Stoped, Paused, Running
	};

	private static final long ONE_SECOND = 1000; // msecs;
	/**
	 * Elapsed time in milliseconds, advanced in whole seconds.
	 */
	private int time;
	private TimerStates running = TimerStates.Stoped;
	private TextView timerText;

	public Timer(TextView timerText) {
		this(0, timerText);
	}
	
	public Timer (int time, TextView timerText) {
		this.time = time;
		this.running = TimerStates.Stoped;
		this.timerText = timerText;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	private class TimerTick implements Runnable {
		Timer timer;

		public TimerTick(Timer timer) {
			this.timer = timer;
		}

		public void run() {
			// A tick that runs after pause or stop does nothing and posts no successor.
			if (running==TimerStates.Running) {
			time += ONE_SECOND;
			timerText.setText(timerText.getResources().getString(R.string.time) + ": " + timer.toString());
			// 1000 * 60 * 1000 = 60,000,000 ms, so counting stops itself after 1000 minutes.
			if (time < 1000 * 60 * ONE_SECOND) // 1000 min to stop
				timer.postDelayed(new TimerTick(timer), ONE_SECOND);
			else
				timer.stop();
			}
		}
	}

	/**
	 * Does not clear time, so a start after stop continues from the old value unless reset is
	 * called first.
	 */
	public boolean start() {
		if (running == TimerStates.Stoped) {
			running=TimerStates.Running;
			timerText.setText(timerText.getResources().getString(R.string.time) + ": " + toString());
			this.postDelayed(new TimerTick(this), ONE_SECOND);
			return true;
		}

		return false;
	}

	public void stop() {
		this.removeCallbacksAndMessages(null);
		running = TimerStates.Stoped;
	}

	public boolean isStoped() {
		return running == TimerStates.Stoped;
	}

	public void pause() {
		this.removeCallbacksAndMessages(null);
		running = TimerStates.Paused;

	}

	public boolean isPaused() {
		return running == TimerStates.Paused;
	}

	/**
	 * Does not refresh the label; the first tick, one second later, does.
	 */
	public void resume() {
		if (running == TimerStates.Paused) {
			running = TimerStates.Running;
			this.postDelayed(new TimerTick(this), ONE_SECOND);
		}
	}

	/**
	 * Only zeroes the count; the label keeps its old text until the next tick or start.
	 */
	public void reset() {
		this.time = 0;
	}

	public boolean isRunning() {
		return running == TimerStates.Running;
	}

	/**
	 * Example: 3,725,000 ms gives n = 3725, hours 1, mins 2, secs 5, so "1:02:05"; 65,000 ms gives
	 * "01:05"; 5,000 ms gives "05". Leading zero parts are left out.
	 */
	public String toString() {
		int n = time / 1000;

		int hours = n / 3600;
		n = n % 3600;

		int mins = n / 60;
		n = n % 60;

		int secs = n;

		if (hours != 0)
			return hours + ":" + String.format("%02d", mins) + ":"
					+ String.format("%02d", secs);
		if (mins != 0)
			return String.format("%02d", mins) + ":"
					+ String.format("%02d", secs);

		return String.format("%02d", secs);
	}

}
