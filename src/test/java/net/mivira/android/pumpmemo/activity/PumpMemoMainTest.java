/*
 * Drives the game activity through Robolectric, entering it mostly with the intent the start
 * screen yields after its seek bar and kind radio are set, so settings travel through shared
 * preferences as in real use. Helpers flatten the row layout into a card list and find active
 * cards that match or differ by picture id. Another helper advances the main looper in 100 ms
 * steps so posted timer and shutter work runs. A last one plays a whole board to capture the win
 * screen request. The tests share PumpMemoStartTest's preferences, and the create listener records
 * MediaPlayers in creation order.
 */
package net.mivira.android.pumpmemo.activity;

import static net.mivira.android.pumpmemo.activity.PumpMemoStartTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import net.mivira.android.pumpmemo.R;
import net.mivira.android.pumpmemo.model.OneImage;

/**
 * The game, reached from the start screen as a player reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class PumpMemoMainTest {

	/**
	 * Kept so a test can drive later lifecycle steps, such as pause and stop, on the game it
	 * opened.
	 */
	private ActivityController<PumpMemoMain> controller;
	private PumpMemoMain main;
	/**
	 * Filled in creation order, so index 0 is the first win screen's player and index 1 the
	 * second's.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() {
		// The host's part: Robolectric's MediaPlayer plays only media it has been told about.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** Sets the count and kind on the start screen and presses Start. */
	private static Intent startIntent(int count, int kind) {
		// A fresh start screen on each call; its widget listeners write the count and kind to
		// preferences as they change. Progress is (count - 4) / 2, so a count of 10 gives progress
		// 3.
		PumpMemoStart start = Robolectric.setupActivity(PumpMemoStart.class);
		((SeekBar) start.findViewById(R.id.set_field_size)).setProgress((count - 4) / 2);
		((RadioGroup) start.findViewById(R.id.radioGroup1)).check(kind);
		// Start only records the game intent; the caller builds the game from it.
		start.findViewById(R.id.btn_start).performClick();
		return shadowOf(start).getNextStartedActivity();
	}

	private void open(Intent intent) {
		// setup() runs create, start, resume and visible, so the board is laid out before the test
		// taps.
		controller = Robolectric.buildActivity(PumpMemoMain.class, intent).setup();
		main = controller.get();
	}

	/**
	 * Reads main_layout as rows of cards, row by row and left to right, so list indexes follow
	 * screen order; any other child type would throw ClassCastException.
	 */
	private static List<OneImage> cards(Activity activity) {
		List<OneImage> cards = new ArrayList<>();
		LinearLayout rows = activity.findViewById(R.id.main_layout);
		for (int r = 0; r < rows.getChildCount(); r++) {
			LinearLayout row = (LinearLayout) rows.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				cards.add((OneImage) row.getChildAt(c));
			}
		}
		return cards;
	}

	/** The first active card of the list that matches (same) or differs from the card. */
	private static OneImage find(List<OneImage> cards, OneImage card, boolean same) {
		for (OneImage other : cards) {
			// Skips the card itself and matched, inactive cards; with same false it returns the
			// first active card of any other picture.
			if (other != card && other.isActive() && (other.getID() == card.getID()) == same) {
				return other;
			}
		}
		return null;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Lets time pass on the main looper, a tenth of a second at a time. */
	private static void idle(long millis) {
		// Each 100 ms step lets posted work run near its due time; a span that is not a multiple
		// of 100 rounds up, so 250 runs three steps, 300 ms.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/**
	 * The shutter frame is read as the resource the card's current drawable was created from.
	 */
	private static int frame(OneImage card) {
		return shadowOf(card.getDrawable()).getCreatedFromResId();
	}

	/** Opens every pair and gives the request that starts the win screen. */
	private Intent win() {
		// Taps each still-active card and then its partner; a matched pair turns inactive, so the
		// later partner is skipped and a 4-card board takes 2 tries.
		List<OneImage> cards = cards(main);
		for (OneImage card : cards) {
			if (card.isActive()) {
				card.performClick();
				// find returns null when no active partner remains, which would throw here, so
				// every picture must appear as a pair.
				find(cards, card, true).performClick();
			}
		}
		// The win screen is started for a result, so it is read from that queue; clearing it keeps
		// later getNextStartedActivity checks from seeing it.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).clearNextStartedActivities();
		return request;
	}

	@Test
	public void boardHoldsTheStoredCountAndKindInRows() {
		// 10 cards fit 90 px cells, 4 rows of 3.
		open(startIntent(10, R.id.radio1));
		List<OneImage> cards = cards(main);
		assertEquals(10, cards.size());
		assertEquals(4, ((LinearLayout) main.findViewById(R.id.main_layout)).getChildCount());
		assertEquals(90, cards.get(0).getLayoutParams().width);
		// Counts each picture id: ids 0 to 4 appear twice each, and each background is colorN with
		// N one above the id, so id 0 uses color1.
		int[] seen = new int[5];
		for (OneImage card : cards) {
			seen[card.getID()]++;
			assertEquals("color" + (card.getID() + 1), main.getResources().getResourceEntryName(shadowOf(card.getBackground()).getCreatedFromResId()));
			// Every closed card shows the first shutter frame.
			assertEquals(R.drawable.app100_0, frame(card));
		}
		assertEquals("[2, 2, 2, 2, 2]", java.util.Arrays.toString(seen));
		// A stored count too big for any size is capped to the grid of the smallest.
		prefs().edit().putInt(PumpMemoStart.IMAGES_COUNT, 100).commit();
		open(shadowOf(Robolectric.setupActivity(PumpMemoStart.class)).getNextStartedActivity());
		// Cells shrink to 50 px, which gives 7 rows of 6 on this screen.
		assertEquals(42, cards(main).size());
		assertEquals(50, cards(main).get(0).getLayoutParams().width);
		// On a big screen, not more pairs than the kind's 74 pictures.
		RuntimeEnvironment.setQualifiers("w1000dp-h1000dp");
		open(startIntent(200, R.id.radio2));
		// 74 pictures make 148 cards, fewer than the 200 asked for.
		assertEquals(148, cards(main).size());
	}

	@Test
	public void tapsOpenMatchAndCloseCardsCountingTriesAndTime() {
		open(startIntent(10, R.id.radio0));
		List<OneImage> cards = cards(main);
		OneImage first = cards.get(0);
		// Both are found before any tap, while every card is still active: other has a different
		// picture, partner the same one.
		OneImage other = find(cards, first, false);
		OneImage partner = find(cards, first, true);
		first.performClick();
		assertTrue(first.isOpen());
		// The first tap starts the timer, which shows zero seconds at once.
		assertEquals("Time: 00", text(R.id.time_text));
		idle(250);
		// 300 ms of idling carries the shutter to its last open frame.
		assertEquals(R.drawable.app100_4, frame(first));
		// Tapping the open card again is no try.
		first.performClick();
		other.performClick();
		// Only the tap on a second, different card counts as a try.
		assertEquals("Tries: 1", text(R.id.tries_text));
		assertTrue(first.isOpen() && other.isOpen());
		// The mismatch stays open until the next tap, which closes it.
		partner.performClick();
		// In a single click the third tap closes the mismatched pair and opens partner.
		assertFalse(first.isOpen() || other.isOpen());
		assertTrue(partner.isOpen());
		idle(250);
		assertEquals(R.drawable.app100_0, frame(first));
		// With partner open, tapping first makes a match: both turn inactive and lose their
		// shutter drawable, and the try count becomes 2.
		first.performClick();
		assertEquals("Tries: 2", text(R.id.tries_text));
		assertFalse(first.isActive() || partner.isActive());
		assertNull(first.getDrawable());
		other.performClick();
		// Matched cards report open, and other opens as the start of a new try.
		assertTrue(first.isOpen() && partner.isOpen() && other.isOpen());
		idle(3000);
		// Since the first tap 300 + 300 + 3000 = 3600 ms have passed, shown in whole seconds as
		// 03.
		assertEquals("Time: 03", text(R.id.time_text));
	}

	@Test
	public void lastPairShowsTheWinScreenWhoseButtonsPlayAgainOrExit() {
		open(startIntent(4, R.id.radio0));
		// A 4-card board is won in 2 tries, one per matched pair.
		Intent request = win();
		assertEquals(Woohaa.class.getName(), request.getComponent().getClassName());
		assertEquals(2, request.getIntExtra(PumpMemoMain.TRIES, 0));
		// After the win the timer no longer advances, so it still reads 00.
		idle(2000);
		assertEquals("Time: 00", text(R.id.time_text));
		Woohaa woohaa = Robolectric.buildActivity(Woohaa.class, request).setup().get();
		assertEquals("You've made 2 tries and your time is 00", ((TextView) woohaa.findViewById(R.id.tries)).getText().toString());
		// Unmuted, the win screen starts the first player created.
		assertTrue(players.get(0).isPlaying());
		woohaa.findViewById(R.id.btn_again).performClick();
		// The result is passed back by hand because Robolectric does not deliver it; after
		// btn_again the game finishes and starts a new one.
		shadowOf(main).receiveResult(request, shadowOf(woohaa).getResultCode(), null);
		assertTrue(main.isFinishing());
		open(shadowOf(main).getNextStartedActivity());
		assertEquals(4, cards(main).size());
		// Muted, the win screen is silent; Exit leaves the game.
		prefs().edit().putBoolean(PumpMemoStart.MUTE, true).commit();
		request = win();
		woohaa = Robolectric.buildActivity(Woohaa.class, request).setup().get();
		// Muted, the second player is created but not playing.
		assertFalse(players.get(1).isPlaying());
		woohaa.findViewById(R.id.btn_exit).performClick();
		shadowOf(main).receiveResult(request, shadowOf(woohaa).getResultCode(), null);
		assertTrue(main.isFinishing());
		// After Exit the game finishes and starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void menuTogglesMuteWithItsIconAndStartsANewGame() {
		open(startIntent(4, R.id.radio0));
		shadowOf(main).clickMenuItem(R.id.menu_mute);
		// Runs what the click posted to the main looper before preferences are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs().getBoolean(PumpMemoStart.MUTE, false));
		// The icon resource mirrors the mute state: checked after the first toggle, unchecked
		// after the second.
		assertEquals(R.drawable.ic_menu_checked, shadowOf(shadowOf(main).getOptionsMenu().findItem(R.id.menu_mute).getIcon()).getCreatedFromResId());
		shadowOf(main).clickMenuItem(R.id.menu_mute);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs().getBoolean(PumpMemoStart.MUTE, true));
		assertEquals(R.drawable.ic_menu_unchecked, shadowOf(shadowOf(main).getOptionsMenu().findItem(R.id.menu_mute).getIcon()).getCreatedFromResId());
		// A tap makes a game in progress, yet after the new-game item the pause still stores
		// EMPTY.
		cards(main).get(0).performClick();
		shadowOf(main).clickMenuItem(R.id.menu_new_game);
		assertTrue(main.isFinishing());
		assertEquals(PumpMemoMain.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		controller.pause();
		assertEquals(PumpMemoStart.EMPTY, prefs().getString(PumpMemoStart.STATUS, null));
	}

	@Test
	public void leftGameIsKeptAndContinuedButBackOrNoTapKeepsNothing() {
		open(startIntent(10, R.id.radio0));
		// An untouched board is not kept, so the status stays EMPTY.
		controller.pause();
		assertEquals(PumpMemoStart.EMPTY, prefs().getString(PumpMemoStart.STATUS, null));
		controller.resume();
		List<OneImage> cards = cards(main);
		OneImage first = cards.get(0);
		// Tapping partner and then first makes one matched pair in one try.
		find(cards, first, true).performClick();
		first.performClick();
		idle(2000);
		controller.pause().stop();
		// The stored status starts with the 2000 ms idled, 1 try, 10 cards and kind 0 from radio0.
		assertTrue(prefs().getString(PumpMemoStart.STATUS, null).startsWith("2000 1 10 0 "));
		List<Integer> ids = new ArrayList<>();
		for (OneImage card : cards) {
			ids.add(card.getID());
		}
		// The next start continues the game at once.
		open(shadowOf(Robolectric.setupActivity(PumpMemoStart.class)).getNextStartedActivity());
		List<Integer> restored = new ArrayList<>();
		for (OneImage card : cards(main)) {
			restored.add(card.getID());
			// Only the pair sharing first's id comes back inactive.
			assertEquals(card.getID() != first.getID(), card.isActive());
		}
		// The cards come back in the same order with the same ids.
		assertEquals(ids, restored);
		idle(1000);
		// The restored 2000 ms plus 1000 ms idled give 03.
		assertEquals("Time: 03", text(R.id.time_text));
		OneImage second = find(cards(main), first, false);
		second.performClick();
		find(cards(main), second, false).performClick();
		// The restored count of 1 continues to 2.
		assertEquals("Tries: 2", text(R.id.tries_text));
		// Back discards the game, so the following pause stores EMPTY.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.pause();
		assertEquals(PumpMemoStart.EMPTY, prefs().getString(PumpMemoStart.STATUS, null));
	}

	@Test
	public void gameStartsPausesResumesAndDestroysTheAdStrip() {
		// Only create() is run, so the ad text can be checked after each lifecycle step in turn.
		controller = Robolectric.buildActivity(PumpMemoMain.class, startIntent(4, R.id.radio0)).create();
		TextView ad = controller.get().findViewById(R.id.adv_layout);
		// The ad strip's text shows the last lifecycle call the game made on it.
		assertEquals("Ad stand-in: started", ad.getText().toString());
		controller.start().resume();
		assertEquals("Ad stand-in: resumed", ad.getText().toString());
		controller.pause();
		assertEquals("Ad stand-in: paused", ad.getText().toString());
		controller.stop().destroy();
		assertEquals("Ad stand-in: destroyed", ad.getText().toString());
	}
}
