// Stand-in for the billing SDK: there is no billing backend, so every payment answers unpaid
// (the listener's onFailure with a message). On purpose it has no setter for "paid": a test alone
// may set the private field "paid" of getInstance() by reflection to have pay() answer paid.
package com.sp.core;

import com.yy.util.http.ResponseListener;

public class PayManager {
	/** The name the pay result is reported under, as the app's listeners expect it. */
	private static final String PAY_API = "/msg/getUserPayType";
	private static PayManager instance;
	private boolean paid;

	private PayManager() {
	}

	public static synchronized PayManager getInstance() {
		if (instance == null) {
			instance = new PayManager();
		}
		return instance;
	}

	public void pay(String userId, String channelId, ResponseListener listener, String payUrl, int type) {
		listener.onResponeStart(PAY_API);
		if (paid) {
			listener.onSuccess(PAY_API, Boolean.TRUE);
		} else {
			listener.onFailure(PAY_API, null, -1, "支付未完成");
		}
	}

	/**
	 * Settles a pay result the app received. The stand-in keeps no orders, so there is nothing
	 * left to confirm.
	 */
	public void handleResult(ResponseListener listener, String url, Object result) {
	}
}
