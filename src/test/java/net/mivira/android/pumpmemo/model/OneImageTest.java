/*
 * Tests the card view on its own. Its shutter steps through frames app100_0 to app100_4 as work
 * posted to the main looper. openShutter and closeShutter return whether they changed the state,
 * and a matched card drops its drawable and refuses both calls.
 */
package net.mivira.android.pumpmemo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.mivira.android.pumpmemo.R;

@RunWith(RobolectricTestRunner.class)
public class OneImageTest {

	/**
	 * Advances the looper first so posted frames run, then reads the resource of the card's
	 * drawable.
	 */
	private static int frameAfter(OneImage card, long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return shadowOf(card.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void shutterOpensAndClosesOverItsFrames() {
		Activity screen = Robolectric.setupActivity(Activity.class);
		OneImage card = new OneImage(screen, 3, 0, 0, 2);
		// The frames are posted on the card's queue, which runs once it is on screen.
		screen.setContentView(card);
		assertEquals(R.drawable.sign4, shadowOf(card.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.app100_0, shadowOf(card.getDrawable()).getCreatedFromResId());
		// A closed card cannot be closed, and a second open while opening is refused.
		assertFalse(card.closeShutter());
		assertTrue(card.openShutter());
		assertFalse(card.openShutter());
		// After 50 ms the first step has run; 500 ms more reach the fully open frame.
		assertEquals(R.drawable.app100_1, frameAfter(card, 50));
		assertEquals(R.drawable.app100_4, frameAfter(card, 500));
		assertTrue(card.closeShutter());
		// Closing runs the frames backwards, starting at app100_3 and ending on app100_0.
		assertEquals(R.drawable.app100_3, frameAfter(card, 50));
		assertEquals(R.drawable.app100_0, frameAfter(card, 500));
		assertFalse(card.isOpen());
	}

	@Test
	public void matchedCardShowsItsPictureAndRefusesTheShutter() {
		// The card is never put on screen, so its frame steps do not run in this test.
		OneImage card = new OneImage(RuntimeEnvironment.getApplication(), 0, 0, 5, 1);
		assertTrue(card.openShutter());
		card.setActive(false);
		assertNull(card.getDrawable());
		assertFalse(card.closeShutter());
		// Once matched, the card stays open with no drawable.
		assertTrue(card.isOpen());
		card = new OneImage(RuntimeEnvironment.getApplication(), 0, 0, 5, 1);
		card.setActive(false);
		// A card made inactive before it opened cannot be opened.
		assertFalse(card.openShutter());
	}
}
