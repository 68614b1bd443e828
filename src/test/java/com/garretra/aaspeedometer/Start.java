/*
 * Launches the app as the host would, by asking the package manager for the MAIN/LAUNCHER activity
 * in the app's package and building that activity with the same intent. It prints the visible
 * texts depth-first, then draws the window, with any showing dialog on top, into a 480×800 bitmap
 * saved as a PNG. NATIVE graphics mode is what makes the drawing produce real pixels.
 */
package com.garretra.aaspeedometer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as the host does: the manifest's MAIN/LAUNCHER activity. Prints the texts of its
 * views and of the dialog on top, and writes a picture of the screen to target/start.png.
 * Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		System.out.println("Launcher: " + launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Screen texts:");
		View screen = activity.getWindow().getDecorView();
		printTexts(screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that exists but is not showing is left out of both the text listing and the
		// picture.
		View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
		if (dialogView != null) {
			System.out.println("Dialog on top:");
			printTexts(dialogView);
		}
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The plain 800 has no mode bits, so it is an UNSPECIFIED spec, which draw turns into
		// exactly 800.
		draw(screen, canvas, 480, 800);
		if (dialogView != null) {
			// The dialog is drawn 20 px in and 250 px down, and 440 wide, leaving 20 px on each
			// side of the 480 width.
			canvas.translate(20, 250);
			// AT_MOST 800 lets the dialog take only the height its content needs.
			draw(dialogView, canvas, 440, View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		}
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start.png");
	}

	private static void draw(View view, Canvas canvas, int width, int heightSpec) {
		// Only a spec with no mode bits is rewritten; an AT_MOST spec passes through unchanged.
		if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.UNSPECIFIED)
			heightSpec = View.MeasureSpec.makeMeasureSpec(heightSpec, View.MeasureSpec.EXACTLY);
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
		// The view is laid out at its measured size; without measure and layout it would draw at
		// zero size.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.draw(canvas);
	}

	private static void printTexts(View view) {
		// A view that is invisible or gone is skipped along with all of its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are skipped, so only texts a user could read are printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
