/*
 * Tests the start screen on Robolectric's default screen, using the same shared preferences file
 * that the game test imports through prefs(). The seek bar maps progress p to 4 + 2p cards, capped
 * at what fits on the screen. Widget listeners store each change at once, and a stored game makes
 * the screen forward straight to the game.
 */
package net.mivira.android.pumpmemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.mivira.android.pumpmemo.R;

/**
 * The start screen. Robolectric's screen is 320 x 470 px: 7 rows of 6 cells of 50 px
 * above the ad strip, so 42 cards at most.
 */
@RunWith(RobolectricTestRunner.class)
public class PumpMemoStartTest {

	/**
	 * Package-visible so PumpMemoMainTest reads and writes the same file.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(PumpMemoStart.PUMP_MEMO_GLOBAL, Context.MODE_PRIVATE);
	}

	private static String fieldSize(PumpMemoStart start) {
		return ((TextView) start.findViewById(R.id.field_size)).getText().toString();
	}

	@Test
	public void fieldSizeFitsTheScreenOrIsTheSmallerStoredCount() {
		PumpMemoStart start = Robolectric.setupActivity(PumpMemoStart.class);
		SeekBar bar = start.findViewById(R.id.set_field_size);
		// With nothing stored the count is the screen's 42, which is the bar's maximum: progress
		// 19 = (42 - 4) / 2.
		assertEquals("42", fieldSize(start));
		assertEquals(19, bar.getMax());
		assertEquals(19, bar.getProgress());
		prefs().edit().putInt(PumpMemoStart.IMAGES_COUNT, 20).commit();
		start = Robolectric.setupActivity(PumpMemoStart.class);
		// A stored 20 fits, so it is shown as is, at progress 8.
		assertEquals("20", fieldSize(start));
		assertEquals(8, ((SeekBar) start.findViewById(R.id.set_field_size)).getProgress());
		prefs().edit().putInt(PumpMemoStart.IMAGES_COUNT, 100).commit();
		// A stored 100 does not fit, so the screen falls back to 42.
		assertEquals("42", fieldSize(Robolectric.setupActivity(PumpMemoStart.class)));
	}

	@Test
	public void seekBarShowsAndStoresTheCount() {
		PumpMemoStart start = Robolectric.setupActivity(PumpMemoStart.class);
		((SeekBar) start.findViewById(R.id.set_field_size)).setProgress(3);
		assertEquals("10", fieldSize(start));
		assertEquals(10, prefs().getInt(PumpMemoStart.IMAGES_COUNT, 0));
	}

	@Test
	public void muteAndKindAreStoredAndShownAgain() {
		ActivityController<PumpMemoStart> controller = Robolectric.buildActivity(PumpMemoStart.class).setup();
		PumpMemoStart start = controller.get();
		CheckBox mute = start.findViewById(R.id.check_mute);
		RadioGroup kinds = start.findViewById(R.id.radioGroup1);
		// With nothing stored, the first kind, radio0, is checked.
		assertEquals(R.id.radio0, kinds.getCheckedRadioButtonId());
		mute.setChecked(true);
		kinds.check(R.id.radio2);
		assertTrue(prefs().getBoolean(PumpMemoStart.MUTE, false));
		// The kind is stored as the radio's index, 2 for radio2.
		assertEquals(2, prefs().getInt(PumpMemoStart.IMAGE_TYPE, 0));
		start = Robolectric.setupActivity(PumpMemoStart.class);
		assertTrue(((CheckBox) start.findViewById(R.id.check_mute)).isChecked());
		assertEquals(R.id.radio2, ((RadioGroup) start.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
		// The game's menu may change Mute while the start screen is stopped.
		controller.pause().stop();
		prefs().edit().putBoolean(PumpMemoStart.MUTE, false).commit();
		// Restart and resume must reread the preference, or the checkbox would still show true.
		controller.restart().resume();
		assertFalse(mute.isChecked());
	}

	@Test
	public void startOpensTheGame() {
		PumpMemoStart start = Robolectric.setupActivity(PumpMemoStart.class);
		// With no game stored, setting up the screen starts nothing.
		assertNull(shadowOf(start).getNextStartedActivity());
		start.findViewById(R.id.btn_start).performClick();
		assertEquals(PumpMemoMain.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedGameIsContinuedAtOnce() {
		// A 4-card game in the layout the game writes on pause: 3000 ms, 1 try, 4 cards, kind 0,
		// then values for each of the four cards.
		prefs().edit().putString(PumpMemoStart.STATUS, "3000 1 4 0 1 0 0 1 true true true true ").commit();
		PumpMemoStart start = Robolectric.setupActivity(PumpMemoStart.class);
		// The screen forwards during setup, with no click.
		assertEquals(PumpMemoMain.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
