/*
 * Launches the app's launcher activity the way the home screen would, under Robolectric with
 * native graphics so the screen can be drawn to real pixels. One test resolves the launch intent,
 * brings the activity up to resumed, and prints the text of every TextView in the window by
 * walking the view tree depth first. It then renders the decor view into a PNG and clicks Start to
 * report which activity that asks for. The PNG goes into target/, so that directory must exist
 * when it runs.
 */
package net.mivira.android.pumpmemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, under Robolectric: prints what the start screen shows,
 * draws it to target/start.png and presses Start. Run by the README's start command, not by the
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Recurses depth first: a view that is both a TextView and a ViewGroup would print its text
	 * and then descend, and other leaves print nothing.
	 */
	private static void print(View view) {
		if (view instanceof TextView) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	@Test
	public void start() throws Exception {
		// The intent comes from the manifest's launcher entry; if none matched it would be null
		// and the next line would throw.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.mivira.android.pumpmemo");
		// asSubclass throws ClassCastException if the launcher component is not an Activity.
		Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(start, launch).setup().get();
		System.out.println("Started " + start.getSimpleName());
		View screen = activity.getWindow().getDecorView();
		print(screen);
		// The decor view has its laid-out size only because setup() ran through resume; a zero
		// width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		activity.findViewById(R.id.btn_start).performClick();
		// The click only records the intent in the shadow; getNextStartedActivity hands it back,
		// and a null here would throw.
		System.out.println("Start asks for " + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
