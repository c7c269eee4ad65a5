/*
 * Tests the game timer: elapsed milliseconds formatted as seconds, minutes or hours, and counting
 * driven by the main looper only while it runs. Pause and stop freeze the value, and the count
 * stops at 60,000,000 ms.
 */
package net.mivira.android.pumpmemo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

	/**
	 * Idles the main looper in one jump, unlike the game test's 100 ms steps.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void showsSecondsMinutesOrHours() {
		// A null view is accepted when only formatting is checked.
		Timer timer = new Timer(null);
		timer.setTime(5000);
		assertEquals("05", timer.toString());
		// 125000 ms is 2 min 5 s, shown as 02:05; 3725000 ms is 1 h 2 min 5 s, with the hour
		// unpadded.
		timer.setTime(125000);
		assertEquals("02:05", timer.toString());
		timer.setTime(3725000);
		assertEquals("1:02:05", timer.toString());
	}

	@Test
	public void countsWhileRunningOnlyAndStopsAtTheLimit() {
		TextView text = new TextView(RuntimeEnvironment.getApplication());
		Timer timer = new Timer(text);
		assertTrue(timer.start());
		// start shows zero seconds at once.
		assertEquals("Time: 00", text.getText().toString());
		idle(2000);
		assertEquals(2000, timer.getTime());
		assertEquals("Time: 02", text.getText().toString());
		// A second start while running is refused.
		assertFalse(timer.start());
		timer.pause();
		assertTrue(timer.isPaused());
		idle(3000);
		// Time spent paused is not counted.
		assertEquals(2000, timer.getTime());
		timer.resume();
		assertTrue(timer.isRunning());
		idle(1000);
		assertEquals(3000, timer.getTime());
		timer.stop();
		idle(3000);
		assertTrue(timer.isStoped());
		// After stop, idling adds nothing.
		assertEquals(3000, timer.getTime());
		// 1000 minutes is the most it counts.
		timer.setTime(59999000);
		timer.start();
		idle(3000);
		assertTrue(timer.isStoped());
		// 59,999,000 ms plus 3 s would be 60,002,000, but the count ends at 60,000,000, which is
		// 1000 minutes, and the timer stops itself.
		assertEquals(60000000, timer.getTime());
	}
}
