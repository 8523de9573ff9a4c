/*
 * Serves HTTP on a free loopback port, recording each request's path and query in a synchronized
 * list before answering. It gives tests helpers to build URLs, count requests, wait and find
 * views. Handlers run on pool threads, so the test thread reads requests through count() or under
 * the list's lock. await() moves real time and the Robolectric main looper together through
 * HostExample.play, which lets both background work and main-thread callbacks settle. The server
 * starts in the constructor and holds its port until stop().
 */
package com.belsalio.sdk.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belsalio.sdk.core.example.HostExample;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Test helper: an HTTP server on 127.0.0.1 that records each request; it serves a PNG for
 * *.png, 64 KB for *.apk, 404 for /missing*, and "ok" otherwise; /slow* answers a second late
 * and sends slowly.
 */
public class TestServer {
	public static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==");
	public static final int APK_SIZE = 64 * 1024;
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer mServer;

	public TestServer() throws IOException {
		// Port 0 lets the system choose a free port, which url() reads back.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Without an executor, handlers would run one at a time on the server's own thread, so a
		// /slow request would hold up the rest.
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().toString();
				requests.add(path);
				if (path.startsWith("/slow")) {
					sleep(1000);
				}
				// The body depends on how the path ends and the code on how it starts, so
				// "/missing.png" gets a 404 with the PNG bytes.
				byte[] body = path.endsWith(".png") ? PNG : path.endsWith(".apk") ? new byte[APK_SIZE] : "ok".getBytes();
				exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					// For the 64 KB APK this is 64 writes; under /slow each write is followed by a
					// 50 ms pause, about 3.2 s in all.
					for (int i = 0; i < body.length; i += 1024) {
						out.write(body, i, Math.min(1024, body.length - i));
						if (path.startsWith("/slow")) {
							sleep(50);
						}
					}
				}
			}
		});
		mServer.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
	}

	/** The report URL template of ReportManager, pointed at this server. */
	public String reportUrl() {
		return url("/r?b={bigtype}&uv=<uv>&t=<type>&s=<starttime>&id=<sessionid>");
	}

	public int count(String part) {
		int n = 0;
		// Iterating a synchronized list is not synchronized by itself, so the loop holds the
		// list's lock.
		synchronized (requests) {
			for (String request : requests) {
				n += request.contains(part) ? 1 : 0;
			}
		}
		return n;
	}

	public void stop() {
		mServer.stop(0);
	}

	/** Lets time pass until the condition holds; fails after 10 s. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			// The condition is checked before each wait, so one that already holds returns at
			// once.
			if (condition.getAsBoolean()) {
				return;
			}
			HostExample.play(100);
		}
		fail("timed out");
	}

	/** The host's ad view: a RelativeLayout in a visible Activity, so Fresco attaches pictures. */
	public static RelativeLayout adView() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		RelativeLayout adView = new RelativeLayout(activity);
		activity.setContentView(adView);
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		shadowOf(Looper.getMainLooper()).idle();
		return adView;
	}

	/** The first view of the type in the tree, or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
