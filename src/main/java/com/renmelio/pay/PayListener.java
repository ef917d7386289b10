/*
 * Defines the callbacks through which the SDK reports a pay outcome as a string map and a channel
 * list as ChannelData objects.
 */
package com.renmelio.pay;

import java.util.List;
import java.util.Map;

public interface PayListener {

	/**
	 * code is 100 for success, 200 for failure and 101 for an order committed; msg and money go
	 * with it.
	 */
	void onResult(Map<String, String> result);

	/**
	 * The channels the server lists for the lid, with the flag the host passed to getChannel.
	 */
	void onGetChannel(List<ChannelData> list, String flag);
}
