package com.ixvarex.frecrelibrary.reward;

import android.app.Activity;

import com.tapjoy.TapjoyConnect;

/**
 * RewardTapJoy:
 * TapJoy SDK warpper class.
 * 
 * Code ex)
 * <pre>
 *      private RewardTapJoy reward = new RewardTapJoy(APPID, SECRETKEY);
 *      
 *      public void onCreate(Bundle data) {
 *              setContentView(R.layout.activity_main);
 *              super.onCreate(data);
 *              reward.init(this, "12345");
 *      }
 *      
 *      public void openReward(View view) {
 *              reward.open();
 *      }
 * </pre>
 */
public class RewardTapJoy implements RewardFace {
	
	private String appID;
	private String secretKey;

	public RewardTapJoy(String appID_, String secretKey_) {
		appID = appID_;
		secretKey = secretKey_;
	}
	@Override
	public void init(Activity ac, String userId) {
		TapjoyConnect.requestTapjoyConnect(ac, appID, secretKey);
		TapjoyConnect.getTapjoyConnectInstance().setUserID(userId);
	}

	@Override
	public void open() {
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}
}
