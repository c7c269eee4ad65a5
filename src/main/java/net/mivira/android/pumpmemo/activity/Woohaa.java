/*
 * Shows the result screen that PumpMemoMain opens after the last pair. It displays the tries and
 * time passed as extras, plays a sound unless mute is stored, and answers with RESULT_EXIT or
 * RESULT_AGAIN, which PumpMemoMain.onActivityResult turns into closing the board or dealing a new
 * one.
 */
package net.mivira.android.pumpmemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.mivira.android.pumpmemo.R;

public class Woohaa extends Activity {

	  private SharedPreferences prefsGlobal;
	  private boolean mute = false;
	  private MediaPlayer mPlayer;

	  /**
	   * 2 and 3 differ from RESULT_CANCELED (0), which a back press returns and PumpMemoMain
	   * ignores.
	   */
	  public static final int RESULT_EXIT = 2;
	  public static final int RESULT_AGAIN = 3;
	    
	    /** Called when the activity is first created. */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.woohaa);
	        Button exitButton = (Button) findViewById(R.id.btn_exit);
	        Button againButton = (Button) findViewById(R.id.btn_again);
	        TextView triesView = (TextView) findViewById(R.id.tries);
	        
	        Intent intent = getIntent();
	        int tries = intent.getIntExtra(PumpMemoMain.TRIES, 0);
	        // The time is the timer's own text, shown as given.
	        String time = intent.getStringExtra(PumpMemoMain.TIME);
	        triesView.setText(getString(R.string.youvemade) + " " + tries + " " + getString(R.string.triesandyourtimeis) + " " + time);
	        
	        prefsGlobal = getSharedPreferences(PumpMemoStart.PUMP_MEMO_GLOBAL, 0);
			// Mute
			if (prefsGlobal != null) {
				mute = prefsGlobal.getBoolean(PumpMemoStart.MUTE, false);			
			}
			// Sound
			mPlayer = MediaPlayer.create(this, R.raw.woohaa);
			if (!mute) {
				mPlayer.start();
			}
	        
	        
	        exitButton.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					setResult(RESULT_EXIT);
					finish();					
				}
			});
	        
	        againButton.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					setResult(RESULT_AGAIN);
					finish();					
				}
			});
	    }

	  /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    protected void onDestroy() {
    	mPlayer.stop();
    	mPlayer.release();
    	super.onDestroy();
    }
	  
  }
