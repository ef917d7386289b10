/*
 * Gives each test a new host. startHost starts PayServer, builds an Activity, sets KSPAY_CHANNEL
 * and calls init with a Recorder. JUnit runs this @Before before a subclass's, so subclasses can
 * add meta-data and fetch the config afterwards. Robolectric's main looper is paused, so callbacks
 * posted to it run only when await idles it, and await polls the Recorder between idles.
 */
package com.renmelio.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.renmelio.pay.impl.KsPayImpl;
import com.renmelio.pay.stub.PayServer;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A host app as the tests play it: an Activity, the host's meta-data, KsPayImpl after init, and
 * a listener that keeps what the SDK tells it. The server stand-in is the JVM's HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PayTestBase {

	protected PayServer server;
	protected Activity activity;
	/**
	 * JUnit makes a new test instance for each test method, so every test gets its own KsPayImpl
	 * and Recorder.
	 */
	protected final KsPayImpl pay = new KsPayImpl();
	protected final Recorder listener = new Recorder();

	@Before
	public void startHost() throws Exception {
		server = PayServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Logcat asks the PackageManager on every call, so meta-data added here, or in a subclass
		// after init, is still read.
		metaData().putString("KSPAY_CHANNEL", "test");
		pay.init(activity, listener);
	}

	/** The host manifest's application meta-data, which Logcat reads. */
	protected Bundle metaData() {
		// Edits the ApplicationInfo that the shadow PackageManager keeps, so later
		// getApplicationInfo calls in Logcat see them.
		ApplicationInfo info = shadowOf(activity.getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
		if (info.metaData == null) {
			info.metaData = new Bundle();
		}
		return info.metaData;
	}

	/** getChannel, which downloads the config that the pay calls read. */
	protected void fetchConfig() {
		// A null phone is accepted here, and the wait ends on channels rather than on a result.
		pay.getChannel("1001", null, "config");
		await(() -> listener.channels != null);
	}

	/** Idles the paused main looper until done, for at most 30 seconds. */
	protected static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			// Fails the test once 30 seconds pass without done, for example when no callback ever
			// arrives.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs the messages other threads have posted. Without this the paused looper never
			// delivers them.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// Gives background requests time to progress between idles.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The result map, once there is one. */
	protected Map<String, String> awaitResult() {
		await(() -> listener.result != null);
		return listener.result;
	}

	/**
	 * Implements both listener subtypes, so one object serves every kind of pay. Each callback
	 * overwrites its fields, so only the latest values are kept.
	 */
	public static class Recorder implements SmsPayListener, WebmmListener {
		/**
		 * volatile, so the polling loop sees values written by whichever thread makes the
		 * callback.
		 */
		public volatile Map<String, String> result;
		public volatile List<ChannelData> channels;
		public volatile String flag;
		public volatile String number;
		public volatile String content;
		public volatile String codeSent;

		@Override
		public void onResult(Map<String, String> result) {
			this.result = result;
		}

		@Override
		public void onGetChannel(List<ChannelData> list, String flag) {
			this.flag = flag;
			channels = list;
		}

		@Override
		public void onGetNumMessage(String number, String content) {
			this.content = content;
			this.number = number;
		}

		@Override
		public void onSmsCodeSent(String msg) {
			codeSent = msg;
		}
	}
}
