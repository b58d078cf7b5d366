package com.welrolin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start: runs one activity of the app through its real lifecycle on Robolectric, follows the
 * activities it starts, and prints what the screen shows. Left out of the normal test run; see
 * the README (mvn -q test -Pstart -Dactivity=... [-Daction=...] [-Dtext=...] [-Dscreenshot=FILE]).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		CloseGuard.setEnabled(false); // the app leaves cursors open: keep their warnings off the screen's text
		String name = System.getProperty("activity", "LauncherActivity");
		Intent intent = new Intent().setClassName("com.welrolin", activityClass(name).getName());
		if (System.getProperty("action") != null)
			intent.setAction(System.getProperty("action"));
		if (System.getProperty("text") != null)
			intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, System.getProperty("text"));

		Activity activity = launch(intent);
		for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null
				&& next.getComponent() != null; next = shadowOf(activity).getNextStartedActivity())
			activity = launch(next);

		View window = activity.getWindow().getDecorView();
		System.out.print(activity.getClass().getName() + "\n" + screen(window));

		String file = System.getProperty("screenshot");
		if (file != null && !file.isEmpty()) {
			Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + file);
		}
	}

	private static Class<?> activityClass(String name) throws ClassNotFoundException {
		for (String candidate : new String[] { name, "com.welrolin." + name, "com.welrolin.activities." + name }) {
			try {
				return Class.forName(candidate);
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		throw new ClassNotFoundException(name);
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Lets the main looper and the app's own threads (AsyncTasks, the splash) run for a while. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(10);
		}
	}

	/** Settles until the condition holds, for a few seconds at the most. */
	public static void settleUntil(BooleanSupplier condition) throws InterruptedException {
		settle();
		for (int i = 0; i < 25 && !condition.getAsBoolean(); i++)
			settle();
	}

	/** The texts that the view shows, in order, a line each, and its WebView's URL. */
	public static String screen(View view) {
		StringBuilder screen = new StringBuilder();
		describe(view, screen);
		return screen.toString();
	}

	private static void describe(View view, StringBuilder screen) {
		if (view instanceof WebView && view.isShown())
			screen.append("[web page] ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			screen.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), screen);
	}
}
