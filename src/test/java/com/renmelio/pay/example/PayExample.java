package com.renmelio.pay.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renmelio.pay.ChannelData;
import com.renmelio.pay.KsPay;
import com.renmelio.pay.PayListener;
import com.renmelio.pay.impl.KsPayImpl;
import com.renmelio.pay.stub.PayServer;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A host app's first steps against the server stand-in: init, then getChannel, which fetches the
 * config and prints the channels. Run with mvn -q test -Dtest=PayExample.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

	private volatile boolean done;

	@Test
	public void listChannels() throws Exception {
		PayServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		KsPay pay = new KsPayImpl();
		pay.init(activity, new PayListener() {
			@Override
			public void onResult(Map<String, String> result) {
				System.out.println("result: " + result);
				done = true;
			}

			@Override
			public void onGetChannel(List<ChannelData> list, String flag) {
				for (ChannelData c : list) {
					System.out.println(c.getTitle() + " " + c.getId() + ": " + c.getMoney() + " yuan, "
							+ c.getOperators() + ", " + c.getSellerName());
				}
				done = true;
			}
		});
		pay.getChannel("1001", "13800138000", "example");

		for (int i = 0; i < 2000 && !done; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
