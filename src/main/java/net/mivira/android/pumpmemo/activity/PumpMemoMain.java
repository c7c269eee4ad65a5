/*
 * Runs one memory-game board. onCreate sizes a grid of shuttered pictures to the screen and the
 * stored settings, then either deals pairs of ids in shuffled order or rebuilds a saved board, and
 * lays the pictures out in rows. Every tap goes through ImageClick, a three-state machine over
 * shuttersState that opens pictures, counts tries and retires matched pairs; once openCount
 * reaches half of imagesCount it stops the timer and opens Woohaa for a result. onPause writes the
 * board to the shared STATUS preference only while the timer runs, so stopping the timer first is
 * what marks a game as finished or abandoned.
 */
package net.mivira.android.pumpmemo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.mivira.android.homeadv.HomeAdv;
import net.mivira.android.pumpmemo.R;
import net.mivira.android.pumpmemo.model.OneImage;
import net.mivira.android.pumpmemo.model.Timer;

public class PumpMemoMain extends Activity {

	  /**
	   * 0 means no active picture is open, 1 means one is open, and 2 means two are open that did
	   * not match.
	   */
	  private int shuttersState = 0;
	  private int imageType;
	  /**
	   * Cells on the board; ids are dealt two per step, so this needs to be even.
	   */
	  private int imagesCount = 0;
	  private boolean mute = false;
	  private LinkedList<OneImage> images;
	  private Timer timer;
	  private int tries = 0;
	  /**
	   * Pairs already matched; the game is won when this reaches imagesCount / 2.
	   */
	  private int openCount = 0;
	  private SoundPool mSoundPool;
	  private int openShutterSound;
	  private int closeShutterSound;
	  private SharedPreferences prefsGlobal;
	  private TextView triesText;
	  private LinearLayout globalLayout;
	  /**
	   * Picture id for each cell index, each id appearing twice; onPause saves it in this order.
	   */
	  private Integer idArray[];
	  private String statusArray[];
	  private HomeAdv homeAd;
	  
	  private static final int WOOHAA = 0;
	  public static final String TIME = "Time";
	  public static final String TRIES = "Tries";
	  public static final int AD_HEIGHT = 91;
	    
	    /** Called when the activity is first created. */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.main);
	        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
	        TextView timeText = (TextView) findViewById(R.id.time_text);
	        triesText = (TextView) findViewById(R.id.tries_text);
	        globalLayout = (LinearLayout) findViewById(R.id.global_layout);
	        timer = new Timer(0, timeText);
	        mSoundPool=new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	        openShutterSound = mSoundPool.load(this, R.raw.shutter_up, 1);
	        closeShutterSound = mSoundPool.load(this, R.raw.shutter_down, 1);
	        
	       
	        
	        // Screen dimensions
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Properties (settings)
			prefsGlobal = getSharedPreferences(PumpMemoStart.PUMP_MEMO_GLOBAL, 0);
			if (prefsGlobal != null) {
			  mute = prefsGlobal.getBoolean(PumpMemoStart.MUTE, false);
			  imagesCount = prefsGlobal.getInt(PumpMemoStart.IMAGES_COUNT, 100);
			  imageType = prefsGlobal.getInt(PumpMemoStart.IMAGE_TYPE, 0);
			  // STATUS holds either EMPTY, a single token, or the saved board, so a length above
			  // one is the later test for a saved game.
			  statusArray = (prefsGlobal.getString(PumpMemoStart.STATUS, PumpMemoStart.EMPTY)).split(" ");
			}
		    
			// After the search, i is the chosen index into IMAGE_DIM and k and l are its rows and
			// columns; the grid and every OneImage use all three.
			int i, j, k = 0, l = 0, count = 0;
			// Sizes are tried in order, and the first whose grid holds imagesCount cells wins.
			for (i = 0; i < OneImage.IMAGE_DIM.length; i++) {
				// Rows and columns that fit on the screen with this image size
				k = (dm.heightPixels - AD_HEIGHT) / OneImage.IMAGE_DIM[i];
				l = dm.widthPixels / OneImage.IMAGE_DIM[i];
				count = k * l; 
				// Rounds down to even so every id gets its partner: 7 rows by 5 columns give 35
				// cells, kept as 34.
				count = count / 2 * 2;
				if (count >= imagesCount) {
					break;
				}
			}
			// If no size fits, the loop ran out with i equal to the array length, so i is pulled
			// back to the last size and the board shrinks to that size's cell count.
			if (count < imagesCount) {
				imagesCount = count;
				i = OneImage.IMAGE_DIM.length - 1;
			}
			// Not more pairs than there are pictures of this type
			if (OneImage.getSize(imageType) < imagesCount / 2){
				// For example, 10 pictures of the chosen type allow at most 20 cells.
				imagesCount = 2 * OneImage.getSize(imageType);
			}
			Context context = getApplicationContext();
		    images = new LinkedList<OneImage>();
		    //If game was saved
		    if (statusArray.length > 1) {
		      // The order is time, tries, imagesCount, imageType, then imagesCount ids, then
		      // imagesCount active flags, as onPause writes them; i and l still come from the
		      // current settings' fit.
		      timer.setTime(Integer.parseInt(statusArray[0]));
		      tries = Integer.parseInt(statusArray[1]);
		      imagesCount = Integer.parseInt(statusArray[2]);
		      imageType = Integer.parseInt(statusArray[3]);		      
		      triesText.setText(getString(R.string.tries) + ": " + tries);
		      // Integer division plus one gives a row for a partial last row: 20 cells with 6
		      // columns give 4 rows.
		      k = imagesCount / l + 1;
		      // Left paused at the restored time; onResume resumes a paused timer.
		      timer.pause();
		    } 
		    //Randomly creating images
		    idArray = new Integer[imagesCount];
		    for (j = 0; j < imagesCount; j=j+2) {
		      // Fills cells two at a time: 6 cells give ids 0,0,1,1,2,2 before shuffling.
		      idArray[j + 1] = idArray[j] = j/2;
		    }
		    // Arrays.asList is backed by idArray, so the shuffle reorders it in place.
		    List<Integer> idList = Arrays.asList(idArray);
		    Collections.shuffle(idList);
		    idArray = idList.toArray(new Integer[0]);
		    // If game was saved
		    if (statusArray.length > 1) {
			      // Saved ids replace the fresh deal so each picture returns to its old cell.
			      for (j = 0; j < imagesCount; j++) {
			        idArray[j] = Integer.parseInt(statusArray[j + 4]);
			      }
			    }		    
		    OneImage oneImage;
		    // Filling the layout
		    for (j = 0; j < imagesCount; j++) {
		      // Creation
		    	oneImage = new OneImage(context, idArray[j], j, i, imageType);
		      // Setting the listener
		    	oneImage.setOnClickListener(new ImageClick());
		      // If game was saved
		      if (statusArray.length > 1) {
		    	  oneImage.setActive(Boolean.parseBoolean(statusArray[j + 4 + imagesCount]));
		      }
		      images.add(oneImage);
		    }
		    // If game was saved
		    for (j = 0; j < images.size(); j++) {
		    	// Matched pictures are inactive, two per pair, hence the halving; on a fresh board
		    	// all are active and openCount stays 0.
		    	if (!images.get(j).isActive()) {
		    		openCount++;
		    	}
		    }
		    // We have pairs of images
		    openCount /= 2;
		    //Creating layout
		    for (j = 0; j < k; j++) {
		      // Row j holds cells j*l to j*l+l-1; indices past imagesCount are skipped, so the
		      // last row may be short.
		      LinearLayout horLayout = new LinearLayout(context);
		      horLayout.setOrientation(LinearLayout.HORIZONTAL);
		      horLayout.setGravity(Gravity.CENTER);
		      for (int m = 0; m < l; m++) {
		        if ((j * l + m) < imagesCount) {
		          horLayout.addView(images.get(j * l + m));
		        }
		      }
		      mainLayout.addView(horLayout);
		    }
		    //Home Adv
		    homeAd = (HomeAdv) findViewById(R.id.adv_layout);
		    homeAd.StartAd(" ");
	    }

  /**
   * Closes all open shutters
   */
  private void closeAll(LinkedList<OneImage> images) {
    // Only active pictures are closed, so matched pairs stay open on the board.
    for (int i = 0; i < images.size(); i++) {
      if (images.get(i).isOpen() && images.get(i).isActive()) {
        images.get(i).closeShutter();
      }
    }
  }

  /**
   * Attached to every OneImage in onCreate; the tapped view is cast to OneImage.
   */
  private class ImageClick implements View.OnClickListener {

    public void onClick(View v) {
      int id;
      int position;	   
      
   // Sound
	  AudioManager mAudioManager = ((AudioManager)getSystemService(Context.AUDIO_SERVICE));
	  float volume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	  float maxVolume = (float) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	  // Scales playback to the music stream setting: level 7 of 15 gives about 0.47 on both
	  // channels.
	  volume = volume / maxVolume;      
      // Starting timer
      if (!timer.isRunning() && (openCount < (imagesCount / 2))) {
        timer.start();
      }
      OneImage img = (OneImage) v;
      // We can operate only with active images
      if (img.isActive()) {
        switch(shuttersState){
          case(0):
            // Opening shutter, if it closed yet
            if (!img.isOpen()) {
            	if (!mute) {
            		mSoundPool.play(openShutterSound, volume, volume,
            		        1, 0, 1f);
            	}
            	img.openShutter();
            	shuttersState++;
            }
            break;
          case(1):
            // Opening another shutter, if it closed yet; the open one tapped again is no try
            if (!img.isOpen()) {
            	if (!mute) {
            		mSoundPool.play(openShutterSound, volume, volume,
            		        1, 0, 1f);
            	}
            	img.openShutter();
            	shuttersState++;
            } else {
            	// Tapping the picture that is already open keeps state 1 and counts no try.
            	break;
            }
            //Some data
            id = img.getID();
            position = img.getPosition();
            tries++;
            triesText.setText(PumpMemoMain.this.getString(R.string.tries) + ": " + tries);
            // Comparing
            for (int i = 0; i < images.size(); i++) {
              if (images.get(i).isOpen() && images.get(i).getID() == id 
            		  && i != position) {
                openCount++;  
                // The timer is stopped before Woohaa opens, so the onPause that follows stores
                // EMPTY instead of a finished board.
                if (openCount >= (imagesCount / 2)) {
                  timer.stop();
                  // Woohaa
                  startActivityForResult(new Intent(getBaseContext(), Woohaa.class)
                  .putExtra(TRIES, tries)
                  .putExtra(TIME, timer.toString())
                  , WOOHAA);
                }
                img = images.get(position);
                img.setActive(false);
                images.set(position, img);
                img = images.get(i);
                img.setActive(false);
                images.set(i, img);
                // A match resets the state to 0, so the next tap starts a fresh attempt.
                shuttersState = 0;
              }
            }            
            break;            
          case(2):
            // Closing all opened, if there are any
            if (!img.isOpen()) {
            	if (!mute) {
            		mSoundPool.play(closeShutterSound, volume, volume,
            		        1, 0, 1f);
            	}
            	closeAll(images);
            	shuttersState = 1;
            	img.openShutter();
            }
            break;
        }
      }
    }
  }

      /*
         * Options menu
         */

	  /* (non-Javadoc)
	   * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	   */
	  public boolean onCreateOptionsMenu(Menu menu) {
	      super.onCreateOptionsMenu(menu);
	      getMenuInflater().inflate(R.menu.main_menu, menu);
	      return true;
	 }
	   
	   /* (non-Javadoc)
	   * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	   */
	  public boolean onPrepareOptionsMenu(Menu menu) {
		    // The icon shows the current mute flag each time the menu is prepared.
		    if (mute) {
		    	menu.findItem(R.id.menu_mute).setIcon(R.drawable.ic_menu_checked);
		    } else {
		    	menu.findItem(R.id.menu_mute).setIcon(R.drawable.ic_menu_unchecked);
		    }
		    return true;
	  }
	  
	   
	   /* (non-Javadoc)
	   * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	   */
	  public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	        case R.id.menu_mute:
	        	// The new value is stored so PumpMemoStart and Woohaa read the same setting.
	        	if (mute) {
	        		mute = false;
	        	} else {
	        		mute = true;
	        	}
			      if (prefsGlobal != null) {
			    	  SharedPreferences.Editor editor = prefsGlobal.edit();
			    	  if (editor != null) {
			    		  editor.putBoolean(PumpMemoStart.MUTE, mute);
			    		  editor.commit();
			    		}
			      }
	        	// The action bar runs onPrepareOptionsMenu again only when asked, to show the icon.
	        	invalidateOptionsMenu();
	            break;
	        case R.id.menu_new_game:
	        	// Stopping the timer first makes onPause store EMPTY, so the new instance deals a
	        	// fresh board instead of restoring this one.
	        	timer.stop();
	        	this.finish();
				startActivity(new Intent(getBaseContext(), PumpMemoMain.class));	            
	            break;
	        default:
	            return false;
	        }		    
			return true;
	  }
      
      /* (non-Javadoc)
   * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch(requestCode){
	    case WOOHAA:
	    	// Any other result, such as RESULT_CANCELED from a back press in Woohaa, leaves the
	    	// finished board on screen.
	    	switch (resultCode) {
			case Woohaa.RESULT_AGAIN:
				finish();
				startActivity(new Intent(getBaseContext(), PumpMemoMain.class));
				break;
			case Woohaa.RESULT_EXIT:
				finish();
				break;
			default:
				break;
			}
			break;
	    }
	  }
	  
	  /* (non-Javadoc)
	   * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	   */
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		    if ((keyCode == KeyEvent.KEYCODE_BACK)
		        && event.getRepeatCount() == 0) {
		      // A stopped timer makes onPause store EMPTY, so leaving with back discards the game.
		      timer.stop();
		    }
		    return super.onKeyDown(keyCode, event);
	  }
	  
	  /* (non-Javadoc)
   * @see android.app.Activity#onPause()
   */
  public void onPause() {
	    super.onPause();
	    homeAd.pause();
	    String statusString = "";
	    // A stopped timer means there is nothing to resume, whether the game was won, abandoned or
	    // never started, so the status becomes EMPTY.
	    if (timer.isRunning()) {
	      // Saving the status
	      timer.pause();
	      // For 4 cells the string reads time, tries, 4, type, four ids such as 1 0 0 1, then four
	      // flags such as true false false true, each followed by a space.
	      statusString = timer.getTime() + " " + tries + " " + imagesCount + " " + imageType + " ";
	      for (Integer i:idArray){
	    	  statusString += i;
	    	  statusString += " ";
	      }
	      for (OneImage i:images){
	    	  statusString += i.isActive();
	    	  statusString += " ";
	      }	      
	    } else {
	      statusString = PumpMemoStart.EMPTY;
	    }
	    if (prefsGlobal != null) {
	      SharedPreferences.Editor editor = prefsGlobal.edit();
	      if (editor != null) {
	        editor.putString(PumpMemoStart.STATUS, statusString);
	        editor.commit();
	      }      
	    }
	  }
	  
	  /* (non-Javadoc)
   * @see android.app.Activity#onResume()
   */
  	protected void onResume() {
	    super.onResume();
	    homeAd.resume();
	    // This also restarts the clock of a board restored and paused in onCreate.
	    if (timer.isPaused()) {
	      timer.resume();
	    }
  	}

	/* (non-Javadoc)
   * @see android.app.Activity#onDestroy()
   */
  protected void onDestroy() {
	  images = null;
	  globalLayout.setBackgroundDrawable(null);
	  homeAd.destroy();
	  // After release the pool can play no more sounds, so this comes last among the board's
	  // resources.
	  mSoundPool.release();
	  super.onDestroy();
  }
	  
}
