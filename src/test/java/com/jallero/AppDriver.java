/*
 * Drives the app under Robolectric against local test servers. It starts the gateway and push
 * servers on free ports and points the app at them through system properties, starts activities,
 * and follows the intents they start. It waits for network replies by idling the main looper until
 * nothing is pending. Helpers that tap or scroll settle afterwards, so the next assertion sees the
 * reply's effect; type does not. The static server is shared by every call until freshServer
 * replaces it.
 */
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
	/**
	 * Null until first use, and again after freshServer stops it.
	 */
	private static ShopServer server;
	private static com.jallero.server.PushServer push;

	/** The backend replacement; sets the gateway and push settings to it. */
	public static ShopServer server() {
		if (server == null) {
			// Port 0 lets the server take any free port, and the gateway URL is built from that
			// port.
			server = new ShopServer(0);
			System.setProperty("shop.gateway", server.gatewayUrl());
			// The push server is made with the first gateway server and is not replaced by
			// freshServer.
			System.setProperty("shop.push", "127.0.0.1:" + push().port());
		}
		return server;
	}

	/** The push server replacement, one for all tests: the app's push socket, once connected, stays with it. */
	public static com.jallero.server.PushServer push() {
		if (push == null) {
			push = new com.jallero.server.PushServer(0);
		}
		return push;
	}

	/** A new backend replacement with the seed state (call it before each test). */
	public static ShopServer freshServer() {
		if (server != null) {
			// Stops the old server before dropping it. The next server() call makes one with the
			// seed state and resets the gateway property, which also undoes offline(true).
			server.stop();
			server = null;
		}
		return server();
	}

	/** Logs in through the login screen, then forgets the screens it started. */
	public static void login(String phone, String password) {
		enter(start(LoginActivity.class), phone, password);
		// Each call pops one recorded start, so the empty loop drains the queue; a later follow or
		// followTo sees only screens started after login.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Types the phone (or merchant number) and password into a login screen and taps its login button. */
	public static void enter(Activity login, String phone, String password) {
		type(login, R.id.login_name, phone);
		type(login, R.id.login_password, password);
		click(login, R.id.login);
	}

	/** Logs in as the seeded test user 1001. */
	public static void login() {
		login("13800000001", "123456");
	}

	/** The text of the latest toast, or null. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Posts one request to the gateway as the app builds it (scope, and the JSON params with the saved user's fields); returns the reply. */
	public static org.json.JSONObject call(String scope, String json) throws Exception {
		// Copies the JSON fields into a map, the form in which ServiceRequest takes params;
		// ServiceRequest adds the saved user's fields and builds the param value.
		org.json.JSONObject in = new org.json.JSONObject(json);
		java.util.Map<String, Object> values = new java.util.HashMap<>();
		for (java.util.Iterator<String> k = in.keys(); k.hasNext();) {
			String key = k.next();
			values.put(key, in.get(key));
		}
		com.jallero.core.ServiceRequest request = new com.jallero.core.ServiceRequest(RuntimeEnvironment.getApplication());
		request.setParam(values);
		// The form body carries scope and param, both URL-encoded as UTF-8.
		String body = "scope=" + java.net.URLEncoder.encode(scope, "UTF-8") + "&param=" + java.net.URLEncoder.encode(request.getParam().get("param"), "UTF-8");
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server().gatewayUrl()).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.getBytes("UTF-8"));
		// Reading the reply sends the request; an error status throws instead of returning a body.
		return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Makes sure the server exists and the gateway property is set before the activity's
		// create code sends its first request.
		server();
		// setup runs create, start, resume and makes the screen visible; settle then waits for the
		// requests those steps sent.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/** The next activity the app asked for, started with its intent, or null. */
	public static Activity follow() {
		// Pops the oldest recorded start, so each started screen is followed once.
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
		// Screens started before the wanted one are started as well, then passed over.
		for (Activity a = follow(); a != null; a = follow()) {
			if (cls.isInstance(a)) {
				return cls.cast(a);
			}
		}
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	/** Runs the main looper until no request is open and nothing has happened for a while. */
	public static void settle() {
		// The 15 s cap keeps a request that never ends from hanging the test.
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (quiet < 4 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = server().openRequests() > 0 || requestsPending();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, possibly with work still pending.
				return;
			}
			// Four quiet rounds in a row, about 160 ms, are needed: no open server request, no
			// pending client work, and an idle looper. Any busy round starts the count over.
			quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
		}
		// One last idle runs whatever the final round posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the app's HTTP client has a request queued or running, or a reply still being parsed on the thread loopj's JSON handler starts. */
	private static boolean requestsPending() {
		// A reply is parsed on a thread the JSON handler starts outside the client's pool, so
		// every thread's stack is searched for its frames.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith("com.loopj.android.http.JsonHttpResponseHandler$"))
					return true;
		try {
			// The client is a private static field of HttpUtils, read by reflection; a missing
			// field fails the test.
			java.lang.reflect.Field field = com.jallero.shop.http.HttpUtils.class.getDeclaredField("client");
			field.setAccessible(true);
			java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) ((com.loopj.android.http.AsyncHttpClient) field.get(null)).getThreadPool();
			// Busy while a task runs in the pool or waits in its queue.
			return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Settles until the condition holds (work on the app's own background threads); fails after 10 s. */
	public static void until(java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before each settle, so one that already holds returns at once.
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			settle();
		}
	}

	/** Plays the return to a screen (a screen above it closed): pauses and resumes it, then settles. */
	public static void resume(Activity activity) {
		// Pause then resume is what a screen sees when one above it closes; settle then waits for
		// any reload its resume sends.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		settle();
	}

	/** Runs the main looper's clock forward (delayed messages), then settles. */
	public static void wait(int millis) {
		// idleFor moves the looper's clock forward and runs messages that fall due in that span,
		// such as postDelayed work.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		settle();
	}

	public static void click(Activity activity, int id) {
		// Settles afterwards, so the reply to any request the click sent has been handled.
		activity.findViewById(id).performClick();
		settle();
	}

	/**
	 * Does not settle; requests a text watcher sends are waited for only at the next click or
	 * settle.
	 */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Adds one piece of a product to the cart from its product page. */
	public static void addToCart(int productId) {
		Activity p = start(com.jallero.shop.activitys.Product_detailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), com.jallero.shop.activitys.Product_detailsActivity.class).putExtra("productID", "" + productId));
		click(p, R.id.addCart_btn);
		p.finish();
	}

	/** The view the list's adapter makes for a row, with the app's listeners. */
	public static View row(android.widget.AdapterView<?> list, int position) {
		// A null convertView makes a new row each time, separate from the rows shown on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** The content of the latest popup window the app showed. */
	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Scrolls a list to its last item and lets go there, as a finger would (its scroll listener sees the scroll and the stop). */
	public static void scrollToEnd(android.widget.AbsListView list) throws Exception {
		// setSelection alone does not update the visible range, but measuring and laying out at
		// 480×800 does. It is tried up to three times, until the last item is the last visible
		// one.
		for (int i = 0; i < 3 && list.getLastVisiblePosition() != list.getCount() - 1; i++) {
			list.setSelection(list.getCount() - 1);
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
		}
		// AbsListView keeps its scroll listener private, so it is read by reflection and told the
		// scroll stopped; that stop is where this app's lists load their next page.
		java.lang.reflect.Field f = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((android.widget.AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	/** Lets go of a list where it rests, as a finger would, without waiting for replies (its scroll listener sees one more stop). */
	public static void letGo(android.widget.AbsListView list) throws Exception {
		java.lang.reflect.Field f = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((android.widget.AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** With true, points the gateway setting at a closed port of this machine, so requests fail as with no network; with false, back at the replacement. */
	public static void offline(boolean off) throws Exception {
		String url = server().gatewayUrl();
		// Opens and closes a socket on a free loopback port, so that port has no listener and
		// connections to it are refused.
		if (off)
			try (java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
				url = "http://127.0.0.1:" + closed.getLocalPort() + "/api/wdh/gateway.php";
			}
		// Applies to requests built after this call.
		System.setProperty("shop.gateway", url);
	}

	/** Closes a screen for good, as Android does after it finishes (pause, stop, destroy), then settles. */
	public static void close(Activity activity) {
		android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		activity.finish();
		// Pause, stop, destroy is the order Android follows after a finish.
		i.callActivityOnPause(activity);
		i.callActivityOnStop(activity);
		i.callActivityOnDestroy(activity);
		settle();
	}

	/** How many Volley request queues run now (each runs one cache dispatcher thread until it is stopped). */
	public static int volleyQueues() {
		int n = 0;
		// Counts live CacheDispatcher threads; each queue starts one and ends it only when the
		// queue is stopped.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof com.android.volley.CacheDispatcher && t.isAlive())
				n++;
		return n;
	}

	/** The texts of the visible text views under the given view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A view that is invisible or gone hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText and Button are TextViews too, so typed text and button labels are included;
		// empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Walks children in index order, depth first: a layout holding "a" and a gone group
			// holding "b" gives [a].
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
