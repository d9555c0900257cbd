
/*
 * Steps through at most nine screens, numbered 1 to 9, and draws each at a fixed 480×800 with its
 * visible texts printed. After each screen, the main looper's clock runs 3.5 s so that delayed
 * starts fire before the next started screen is followed. The walk stops early when nothing was
 * started, naming the screen it rests on.
 */
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.jallero.AppDriver;
import com.jallero.jinnong.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start example: starts the backend replacement and the launcher screen, follows each screen the app opens, prints it and saves a screenshot under target/screens/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Activity screen = AppDriver.start(Welcome.class);
		for (int n = 1; screen != null && n < 10; n++) {
			show(n, screen);
			// The looper time lets screens that start their successor after a delay post that
			// start before follow looks for it.
			AppDriver.wait(3500);
			Activity next = AppDriver.follow();
			if (next == null) {
				System.out.println("The app rests on " + screen.getClass().getSimpleName());
			}
			screen = next;
		}
	}

	static void show(int n, Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		// Forces the decor view to exactly 480×800 before drawing, so every screenshot fills the
		// bitmap of that size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// Runs pre-draw listeners as a real frame would before drawing.
		root.getViewTreeObserver().dispatchOnPreDraw();
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png");
		// The stream is closed even if compress throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + n + ": " + screen.getClass().getName() + " " + AppDriver.texts(root) + " -> " + file);
	}
}
