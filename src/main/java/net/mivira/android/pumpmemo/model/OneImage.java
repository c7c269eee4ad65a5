/*
 * Shows one picture from one of three drawable sets as the view's background and covers it with a
 * shutter frame drawn in the foreground. openShutter and closeShutter animate the cover by posting
 * a chain of ShutterStep runnables, 50 ms apart, that walk through five shutter frames shared by
 * every instance. The open flag flips as soon as a chain is posted, not when it ends. Clearing the
 * active flag blocks new animations and makes any queued step do nothing.
 */
package net.mivira.android.pumpmemo.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.mivira.android.pumpmemo.R;

/**
 * 
 * MIN_IMAGE_DIM to define minimum image dimension (in pixels) MAX_IMAGE_DIM to
 * define maximum image dimension (in pixels) IMAGE_DIM to define all possible
 * dimensions, starting with MAX_IMAGE_DIM and ending with MIN_IMAGE_DIM
 * 
 */

public class OneImage extends ImageView {

	/**
	 * OPEN and CLOSE are the values passed as the close flag of ShutterStep.
	 */
	private static final boolean OPEN = false;
	private static final boolean CLOSE = true;
	private static final int DELAY_MILLIS = 50; // delay between open steps

	public static final int MIN_IMAGE_DIM = 50;
	/**
	 * The constructor takes a square side from IMAGE_DIM by index dim, so dim 0 gives 100x100 px
	 * and dim 5 gives 50x50 px; an index outside 0..5 throws ArrayIndexOutOfBoundsException.
	 */
	public static final int MAX_IMAGE_DIM = 100;
	// to have same dimes both for width and height
	public static final int[] IMAGE_DIM = { MAX_IMAGE_DIM, 90, 80, 70, 60,
			MIN_IMAGE_DIM };

	/**
	 * Pictures for kind 2; the constructor's imageID indexes this array directly, so it must lie
	 * in 0..73.
	 */
	private static final int[] signsIDs = { R.drawable.sign1, R.drawable.sign2,
			R.drawable.sign3, R.drawable.sign4, R.drawable.sign5,
			R.drawable.sign6, R.drawable.sign7, R.drawable.sign8,
			R.drawable.sign9, R.drawable.sign10, R.drawable.sign11,
			R.drawable.sign12, R.drawable.sign13, R.drawable.sign14,
			R.drawable.sign15, R.drawable.sign16, R.drawable.sign17,
			R.drawable.sign18, R.drawable.sign19, R.drawable.sign20,
			R.drawable.sign21, R.drawable.sign22, R.drawable.sign23,
			R.drawable.sign24, R.drawable.sign25, R.drawable.sign26,
			R.drawable.sign27, R.drawable.sign28, R.drawable.sign29,
			R.drawable.sign30, R.drawable.sign31, R.drawable.sign32,
			R.drawable.sign33, R.drawable.sign34, R.drawable.sign35,
			R.drawable.sign36, R.drawable.sign37, R.drawable.sign38,
			R.drawable.sign39, R.drawable.sign40, R.drawable.sign41,
			R.drawable.sign42, R.drawable.sign43, R.drawable.sign44,
			R.drawable.sign45, R.drawable.sign46, R.drawable.sign47,
			R.drawable.sign48, R.drawable.sign49, R.drawable.sign50,
			R.drawable.sign51, R.drawable.sign52, R.drawable.sign53,
			R.drawable.sign54, R.drawable.sign55, R.drawable.sign56,
			R.drawable.sign57, R.drawable.sign58, R.drawable.sign59,
			R.drawable.sign60, R.drawable.sign61, R.drawable.sign62,
			R.drawable.sign63, R.drawable.sign64, R.drawable.sign65,
			R.drawable.sign66, R.drawable.sign67, R.drawable.sign68,
			R.drawable.sign69, R.drawable.sign70, R.drawable.sign71,
			R.drawable.sign72, R.drawable.sign73, R.drawable.sign74 };

	/**
	 * Pictures for kind 1, indexed by imageID the same way.
	 */
	private static final int[] colorsIDs = { R.drawable.color1,
			R.drawable.color2, R.drawable.color3, R.drawable.color4,
			R.drawable.color5, R.drawable.color6, R.drawable.color7,
			R.drawable.color8, R.drawable.color9, R.drawable.color10,
			R.drawable.color11, R.drawable.color12, R.drawable.color13,
			R.drawable.color14, R.drawable.color15, R.drawable.color16,
			R.drawable.color17, R.drawable.color18, R.drawable.color19,
			R.drawable.color20, R.drawable.color21, R.drawable.color22,
			R.drawable.color23, R.drawable.color24, R.drawable.color25,
			R.drawable.color26, R.drawable.color27, R.drawable.color28,
			R.drawable.color29, R.drawable.color30, R.drawable.color31,
			R.drawable.color32, R.drawable.color33, R.drawable.color34,
			R.drawable.color35, R.drawable.color36, R.drawable.color37,
			R.drawable.color38, R.drawable.color39, R.drawable.color40,
			R.drawable.color41, R.drawable.color42, R.drawable.color43,
			R.drawable.color44, R.drawable.color45, R.drawable.color46,
			R.drawable.color47, R.drawable.color48, R.drawable.color49,
			R.drawable.color50, R.drawable.color51, R.drawable.color52,
			R.drawable.color53, R.drawable.color54, R.drawable.color55,
			R.drawable.color56, R.drawable.color57, R.drawable.color58,
			R.drawable.color59, R.drawable.color60, R.drawable.color61,
			R.drawable.color62, R.drawable.color63, R.drawable.color64,
			R.drawable.color65, R.drawable.color66, R.drawable.color67,
			R.drawable.color68, R.drawable.color69, R.drawable.color70,
			R.drawable.color71, R.drawable.color72, R.drawable.color73,
			R.drawable.color74 };

	/**
	 * Pictures for kind 0, also used by the constructor for any unknown kind.
	 */
	private static final int[] lettersIDs = { R.drawable.letter1,
			R.drawable.letter2, R.drawable.letter3, R.drawable.letter4,
			R.drawable.letter5, R.drawable.letter6, R.drawable.letter7,
			R.drawable.letter8, R.drawable.letter9, R.drawable.letter10,
			R.drawable.letter11, R.drawable.letter12, R.drawable.letter13,
			R.drawable.letter14, R.drawable.letter15, R.drawable.letter16,
			R.drawable.letter17, R.drawable.letter18, R.drawable.letter19,
			R.drawable.letter20, R.drawable.letter21, R.drawable.letter22,
			R.drawable.letter23, R.drawable.letter24, R.drawable.letter25,
			R.drawable.letter26, R.drawable.letter27, R.drawable.letter28,
			R.drawable.letter29, R.drawable.letter30, R.drawable.letter31,
			R.drawable.letter32, R.drawable.letter33, R.drawable.letter34,
			R.drawable.letter35, R.drawable.letter36, R.drawable.letter37,
			R.drawable.letter38, R.drawable.letter39, R.drawable.letter40,
			R.drawable.letter41, R.drawable.letter42, R.drawable.letter43,
			R.drawable.letter44, R.drawable.letter45, R.drawable.letter46,
			R.drawable.letter47, R.drawable.letter48, R.drawable.letter49,
			R.drawable.letter50, R.drawable.letter51, R.drawable.letter52,
			R.drawable.letter53, R.drawable.letter54, R.drawable.letter55,
			R.drawable.letter56, R.drawable.letter57, R.drawable.letter58,
			R.drawable.letter59, R.drawable.letter60, R.drawable.letter61,
			R.drawable.letter62, R.drawable.letter63, R.drawable.letter64,
			R.drawable.letter65, R.drawable.letter66, R.drawable.letter67,
			R.drawable.letter68, R.drawable.letter69, R.drawable.letter70,
			R.drawable.letter71, R.drawable.letter72, R.drawable.letter73,
			R.drawable.letter74 };

	/**
	 * Returns how many pictures a kind offers, using the same kind codes as the constructor; an
	 * unknown kind gives 0 here even though the constructor falls back to the letters for it.
	 */
	public static int getSize(int kind) {
		switch (kind) {
		case 0:
			return lettersIDs.length;

		case 1:
			return colorsIDs.length;

		case 2:
			return signsIDs.length;

		default:
			return 0;
		}
	}

	/**
	 * Set true the moment an opening chain is scheduled, so a second openShutter call before the
	 * frames finish is refused.
	 */
	private boolean open = false;
	private int imageID = 0;
	/**
	 * Checked by openShutter, closeShutter and every ShutterStep.run, so a false value stops a
	 * running animation at its next step.
	 */
	private boolean active = true;
	private int position = 0;

	/**
	 * Static, so the frames are loaded once and reused by every instance. Frame 0 is shown at
	 * construction and is where closing ends; frame 4 is where opening ends.
	 */
	private static final Drawable[] shutter = { null, null, null, null, null };

	public OneImage(Context context, int imageID, int position, int dim,
			int kind) {
		super(context);
		// Each slot is filled only while still null, so only the first construction reads the
		// resources and later ones reuse the same Drawable objects.
		if (shutter[0] == null)
			shutter[0] = context.getResources().getDrawable(R.drawable.app100_0);
		if (shutter[1] == null)
			shutter[1] = context.getResources().getDrawable(R.drawable.app100_1);
		if (shutter[2] == null)
			shutter[2] = context.getResources().getDrawable(R.drawable.app100_2);
		if (shutter[3] == null)
			shutter[3] = context.getResources().getDrawable(R.drawable.app100_3);
		if (shutter[4] == null)
			shutter[4] = context.getResources().getDrawable(R.drawable.app100_4);

		// The kind chooses which array imageID indexes; the picture goes in the background so the
		// shutter frame in the foreground can cover it.
		switch (kind) {
		case 0:
			this.setBackgroundResource(lettersIDs[imageID]);
			break;

		case 1:
			this.setBackgroundResource(colorsIDs[imageID]);
			break;

		case 2:
			this.setBackgroundResource(signsIDs[imageID]);
			break;

		default:
			this.setBackgroundResource(lettersIDs[imageID]);
		}

		// Every view starts showing frame 0 over its picture, matching open = false.
		this.setImageDrawable(shutter[0]);
		this.imageID = imageID;
		this.position = position;
		this.setLayoutParams(new ViewGroup.LayoutParams(IMAGE_DIM[dim], IMAGE_DIM[dim]));
	}

	public int getPosition() {
		return this.position;
	}

	/**
	 * Unlike setActive(false), this leaves the current shutter frame on screen while still
	 * stopping further steps.
	 */
	public void setInactive() {
		this.active = false;
	}

	public void setActive(boolean active) {
		this.active = active;
		// Removing the foreground shows the bare background picture.
		if (!active)
			this.setImageDrawable(null);
	}

	public boolean isActive() {
		return this.active;
	}

	public int getID() {
		return this.imageID;
	}

	/**
	 * Starts at frame 3 because a finished opening leaves frame 4 showing. Trace: steps with
	 * frames 3, 2, 1, 0 run at about 50, 100, 150 and 200 ms, and the chain stops at 0.
	 */
	public boolean closeShutter() {
		if (this.open && this.active) {
			this.open = false;
			int step = 3;
			this.postDelayed(new ShutterStep(step, this, CLOSE), DELAY_MILLIS);
			return true;
		}
		return false;
	}

	/**
	 * Starts at frame 1 because frame 0 is already showing. Trace: frames 1, 2, 3, 4 run at about
	 * 50, 100, 150 and 200 ms, and the chain stops at 4. Returns false when already open or
	 * inactive.
	 */
	public boolean openShutter() {
		if (!this.open && this.active) {
			this.open = true;
			int step = 1;
			this.postDelayed(new ShutterStep(step, this, OPEN), DELAY_MILLIS);
			return true;
		}
		return false;
	}

	public boolean isOpen() {
		return this.open;
	}

	/**
	 * One animation frame; each run draws its frame and, unless it has reached an end, posts a new
	 * step for the next frame.
	 */
	private class ShutterStep implements Runnable {

		int nextStep;
		View view;
		boolean close;

		ShutterStep(int nextStep, View view, boolean close) {
			this.nextStep = nextStep;
			this.view = view;
			this.close = close;
		}

		public void run() {
			// Reads the outer instance's active flag, so deactivating the view ends the chain
			// without posting further steps.
			if (active) {
				((ImageView) view).setImageDrawable(shutter[nextStep]);
				if (close) { // close to front shutters

					// Closing counts down and stops once frame 0 is drawn.
					if (nextStep > 0) {
						nextStep--;
						view.postDelayed(new ShutterStep(nextStep, view, close),
								DELAY_MILLIS);
					}

				}

				else { // open to back shutters
					// Opening counts up and stops once the last frame, index 4, is drawn.
					if (nextStep < shutter.length - 1) {
						nextStep++;
						view.postDelayed(new ShutterStep(nextStep, view, close),
								DELAY_MILLIS);
					} else {
						if (!((OneImage) view).isActive())
							((OneImage) view).setImageDrawable(null);
					}

				}
			}
		}

	}

}
