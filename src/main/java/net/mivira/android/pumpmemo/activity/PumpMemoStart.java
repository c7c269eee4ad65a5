/*
 * Shows the start screen and owns the preference keys used by all three screens. It works out how
 * many cells fit at the smallest picture size, offers board sizes from four upward in steps of
 * two, plus a mute switch and a choice of three image types, and writes each change to the
 * PumpMemoGlobal preferences at once. PumpMemoMain reads those values when it is created. Start
 * opens a new board, and a saved board in STATUS opens one straight away.
 */
package net.mivira.android.pumpmemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import net.mivira.android.pumpmemo.R;
import net.mivira.android.pumpmemo.model.OneImage;

public class PumpMemoStart extends Activity {

	  private boolean mute = false;
	  private SharedPreferences prefsGlobal;
	  private TextView sizeText;
	  private int imagesCount;
	  private int imageType = 0;
	  /**
	   * The index of each button is the stored IMAGE_TYPE, so stored values must be 0 to 2.
	   */
	  private RadioButton[] rButtons = new RadioButton[3];
	  private CheckBox muteCheck;
	  private LinearLayout startLayout;
	  private RadioGroup group;
	  
	  public static final String PUMP_MEMO_GLOBAL = "PumpMemoGlobal";
	  public static final String MUTE = "Mute";
	  public static final String ORIENT = "Orientation";
	  public static final String FIELD_SIZE = "FieldSize";
	  /**
	   * Holds EMPTY or a board saved by PumpMemoMain.onPause.
	   */
	  public static final String STATUS = "Status";
	  public static final String EMPTY = "empty";
	  public static final String IMAGES_COUNT = "ImagesCount";
	  public static final String IMAGE_TYPE = "ImageType";
	    
	    /** Called when the activity is first created. */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.start);		
			prefsGlobal = getSharedPreferences(PUMP_MEMO_GLOBAL, 0);
			// Buttons and controls
		    Button startButton = (Button) findViewById(R.id.btn_start);
		    SeekBar sizeBar = (SeekBar) findViewById(R.id.set_field_size);
		    muteCheck = (CheckBox) findViewById(R.id.check_mute);
		    sizeText = (TextView) findViewById(R.id.field_size);
		    startLayout = (LinearLayout) findViewById(R.id.start_layout);
		    group = (RadioGroup) findViewById(R.id.radioGroup1);
		    rButtons[0] = (RadioButton) findViewById(R.id.radio0);
		    rButtons[1] = (RadioButton) findViewById(R.id.radio1);
		    rButtons[2] = (RadioButton) findViewById(R.id.radio2);
		    // Screen dimensions
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int k, l;
			// Counts the cells that fit at MIN_IMAGE_DIM above the ad strip, rounded down to even,
			// as the largest board.
			k = (dm.heightPixels - PumpMemoMain.AD_HEIGHT) / OneImage.MIN_IMAGE_DIM;
			l = dm.widthPixels / OneImage.MIN_IMAGE_DIM;
			l = k * l;
			l = (l / 2) * 2;
			imagesCount = l;
			// Progress p stands for 2p + 4 pictures, so 40 cells give a maximum of 18, and 0 gives
			// 4.
			sizeBar.setMax((l-4)/2);
			// Properties
			if (prefsGlobal != null) {
				mute = prefsGlobal.getBoolean(MUTE, false);
				// The stored size defaults to the largest board and is clipped if the screen now
				// fits fewer cells.
				k = prefsGlobal.getInt(IMAGES_COUNT, imagesCount);			
				if (k < imagesCount) {
					imagesCount = k;
				}
				imageType = prefsGlobal.getInt(IMAGE_TYPE, 0);
			}
			// Field size
			sizeBar.setProgress((imagesCount-4)/2);
			sizeText.setText(imagesCount+"");
			group.check(rButtons[imageType].getId());
			// Listeners
			// "Start" button
			startButton.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		        startActivity(new Intent(getBaseContext(), PumpMemoMain.class));
		      }
		    });
			// Field size
			sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {					
				}				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {				
				}				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					imagesCount = progress * 2 + 4;
					sizeText.setText(imagesCount+"");					
					if (prefsGlobal != null) {
				      SharedPreferences.Editor editor = prefsGlobal.edit();
				      if (editor != null) {
				        editor.putInt(IMAGES_COUNT, imagesCount);
				        editor.commit();
				      }
				    }
				}
			});
			// Mute
			muteCheck.setChecked(mute);
			muteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					mute = isChecked;
					if (prefsGlobal != null) {
				      SharedPreferences.Editor editor = prefsGlobal.edit();
				      if (editor != null) {
				        editor.putBoolean(MUTE, mute);
				        editor.commit();
				      }
				    }					
				}
			});
			// Image type
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Falls back to type 0 if no button id matches; only the preference is
					// updated, not the imageType field.
					int i = 0;
					for (int j = 0 ; j < rButtons.length; j++){
						if (rButtons[j].getId() == checkedId) {
							i = j;
						}
					}
					if (prefsGlobal != null) {
				      SharedPreferences.Editor editor = prefsGlobal.edit();
				      if (editor != null) {
				        editor.putInt(IMAGE_TYPE, i);
				        editor.commit();
				      }
				    }					
				}				
			});
			// Continue game if it was saved
			if (prefsGlobal != null && !EMPTY.equals(prefsGlobal.getString(STATUS, EMPTY))){
				startActivity(new Intent(getBaseContext(), PumpMemoMain.class));
			}
	    }
	    
	    protected void onDestroy(){
	    	startLayout.setBackgroundDrawable(null);
	    	super.onDestroy();
	    }
	    
	    protected void onRestart() {
	    	super.onRestart();
	    	// Mute
			if (prefsGlobal != null) {
			mute = prefsGlobal.getBoolean(MUTE, false);
				muteCheck.setChecked(mute);
			}	
	    }
	    
	    
	    
  }
