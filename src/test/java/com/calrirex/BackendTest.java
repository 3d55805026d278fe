package com.calrirex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import com.calrirex.R;
import com.calrirex.base.Net;
import com.calrirex.ui.LoginActivity;
import com.loopj.android.http.AsyncHttpClient;

import backend.BackendServer;

/** Runs the app under Robolectric against the backend stand-in, which backend.url points Net at. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	protected static BackendServer server;

	@BeforeClass
	public static void startServer() {
		server = BackendServer.start();
		System.setProperty("backend.url", server.baseUrl());
		contextPerThread();
	}

	/**
	 * android-async-http 1.4.6 runs every request of Net's client with one shared HttpContext, in which
	 * httpclient 4.0.1 keeps the request's connection: two requests at once can read each other's, already
	 * released, and one fails ("Adapter is detached"). Here each request thread gets a context of its own.
	 */
	private static void contextPerThread() {
		ThreadLocal<HttpContext> local = ThreadLocal.withInitial(BasicHttpContext::new);
		try {
			Field client = Net.class.getDeclaredField("client"), context = AsyncHttpClient.class.getDeclaredField("httpContext");
			client.setAccessible(true);
			context.setAccessible(true);
			context.set(client.get(null), new HttpContext() {
				public Object getAttribute(String id) {
					return local.get().getAttribute(id);
				}

				public void setAttribute(String id, Object obj) {
					local.get().setAttribute(id, obj);
				}

				public Object removeAttribute(String id) {
					return local.get().removeAttribute(id);
				}
			});
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("backend.url");
		server.stop();
	}

	/** Runs the main looper, with short sleeps for the server's answers, until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached in 10 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Takes the network away; answers the one it replaced, for online(). */
	public static NetworkInfo offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		return on;
	}

	public static void online(NetworkInfo on) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on);
	}

	/** Runs the step while every request is answered with HTTP 500, as by a failing server. */
	public static void failing(Runnable step) {
		answering(null, step);
	}

	/** Runs the step while every request is answered with this body, or with HTTP 500 when it is null. */
	public static void answering(String body, Runnable step) {
		try {
			HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			down.createContext("/", x -> {
				byte[] b = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
				x.sendResponseHeaders(b == null ? 500 : 200, b == null ? -1 : b.length);
				if (b != null)
					x.getResponseBody().write(b);
				x.close();
			});
			down.start();
			System.setProperty("backend.url", "http://127.0.0.1:" + down.getAddress().getPort());
			try {
				step.run();
			} finally {
				System.setProperty("backend.url", server.baseUrl());
				down.stop(0);
			}
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps an XListView's load-more footer (its last row) offline, then with a failing server; waits until it can load again. */
	public static void moreFails(ListView l) {
		TextView footer = (TextView) ((ViewGroup) l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l)).getChildAt(0);
		NetworkInfo on = offline();
		footer.performClick();
		online(on);
		failing(() -> {
			footer.performClick();
			waitFor(() -> footer.getText().toString().equals("查看更多"));
		});
	}

	/** Logs in through LoginActivity as the app does, and drops the intents the login started. */
	public static void login(String name, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_name)).setText(name);
		((EditText) a.findViewById(R.id.et_pwd)).setText(password);
		a.findViewById(R.id.btn_login).performClick();
		waitFor(a::isFinishing);
		while (started(a) != null)
			;
	}

	/** The intent the activity started next, or null. */
	public static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Waits for the next intent the activity starts. */
	public static Intent next(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = started(activity)) != null);
		return next[0];
	}

	/** Launches the activity the intent names, as the caller's startActivity would. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** A provider of the device (its contacts, its media store) that answers every query with the rows a test gives. */
	public static class Rows extends ContentProvider {
		static Object[][] rows;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] row : rows)
				c.addRow(row);
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Registers Rows for this authority, answering these rows. */
	public static void provide(String authority, Object[]... rows) {
		Rows.rows = rows;
		Robolectric.setupContentProvider(Rows.class, authority);
	}
}
