/*
 * Resumes the ad view with id adStir when the activity resumes and finishes it when the activity
 * is destroyed. The null checks skip layouts that have no such view.
 */
package com.ixvarex.catpunch;

import jp.co.valraria.library.analytics.CommonFragmentActivity;
import jp.co.valraria.library.myad.AdPart;

abstract public class BaseFragmentActivity extends CommonFragmentActivity{

	@Override
	protected void onResume() {
		super.onResume();
		AdPart ad = ((AdPart)findViewById(R.id.adStir));
		if(ad!=null){
			ad.resume();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdPart ad = ((AdPart)findViewById(R.id.adStir));
		if(ad!=null){
			ad.finish(BaseFragmentActivity.this);
		}
	}
}
