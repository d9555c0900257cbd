package com.jallero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallero.jinnong.R;
import com.jallero.server.ShopServer;
import com.jallero.shop.activitys.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Test helper: starts the backend replacement, launches activities, follows started intents, idles the main looper until replies arrive. */
public class AppDriver {
	private static ShopServer server;

	/** The backend replacement; sets the gateway setting to it. */
	public static ShopServer server() {
		if (server == null) {
			server = new ShopServer(0);
			System.setProperty("shop.gateway", server.gatewayUrl());
		}
		return server;
	}

	/** A new backend replacement with the seed state (call it before each test). */
	public static ShopServer freshServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
		return server();
	}

	/** Logs in through the login screen, then forgets the screens it started. */
	public static void login(String phone, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_name, phone);
		type(login, R.id.login_password, password);
		click(login, R.id.login);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Logs in as the seeded test user 1001. */
	public static void login() {
		login("13800000001", "123456");
	}

	/** The text of the latest toast, or null. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		server();
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/** The next activity the app asked for, started with its intent, or null. */
	public static Activity follow() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return start(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Follows started intents until one of the given class starts. */
	public static <T extends Activity> T followTo(Class<T> cls) {
		for (Activity a = follow(); a != null; a = follow()) {
			if (cls.isInstance(a)) {
				return cls.cast(a);
			}
		}
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	/** Runs the main looper until no request is open and nothing has happened for a while. */
	public static void settle() {
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (quiet < 4 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = server().openRequests() > 0;
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				return;
			}
			quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper's clock forward (delayed messages), then settles. */
	public static void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		settle();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The texts of the visible text views under the given view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
