package net.mivira.android.homeadv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the maker's ad banner, an ad service that is not rebuilt here. It shows no ads,
 * only the state that the game has put it in.
 */
public class HomeAdv extends TextView {

	public HomeAdv(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void StartAd(String keywords) {
		setText("Ad stand-in: started");
	}

	public void pause() {
		setText("Ad stand-in: paused");
	}

	public void resume() {
		setText("Ad stand-in: resumed");
	}

	public void destroy() {
		setText("Ad stand-in: destroyed");
	}
}
