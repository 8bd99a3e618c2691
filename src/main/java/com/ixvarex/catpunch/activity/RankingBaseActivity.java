/*
 * Shows online rankings with one tab per game mode. Each list is loaded from the mode URLs stored
 * in GameSettingsBase into lists cached on ApplicationBase. onCreate sets default tab backgrounds,
 * lets setupRanking override them and builds the tab host. It then either creates the tabs or, for
 * the single default mode, loads one list without tabs. Changing tab starts a RankListLoaderBase
 * for that mode when the network is available.
 */
package com.ixvarex.catpunch.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvarex.catpunch.BaseFragmentActivity;
import com.ixvarex.catpunch.R;
import com.ixvarex.catpunch.base.ApplicationBase;
import com.ixvarex.catpunch.base.GameSettingsBase;
import com.ixvarex.catpunch.base.NetworkConnectivityBase;
import com.ixvarex.catpunch.base.RankListLoaderBase;

import java.util.ArrayList;

import jp.co.valraria.library.mailmagazine.MailMagazinRegister;

public abstract class RankingBaseActivity extends BaseFragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The defaults are set before setupRanking so the subclass can replace them. With several
		// modes, tabsBg needs an entry for each mode name, because tabsBg[i] is read for each tab.
		setTabsBackGround(null, true);
		setupRanking();
		setupTabHost();
		tabHost.getTabWidget().setDividerDrawable(R.drawable.ranking_tab_divider);
		ranking_lv_ranklist = (ListView) findViewById(R.id.ranking_lv_ranklist);
		myApp = (ApplicationBase) getApplicationContext();
		tabNames = GameSettingsBase.getGameModeNames();
		tabUrls = GameSettingsBase.getGameModeUrls();

		// The refresh extra defaults to 0, which keeps the cached first list. Values 1 and 2 clear
		// it before reloading, and any other value keeps it.
		refreshType = getIntent().getIntExtra("refresh", 0);
		switch (refreshType){
			case 0:
				refreshOverall = false;
				break;
			case 1:
				refreshOverall = true;
				break;
			case 2:
				refreshOverall = true;
				break;
		}

		if (!(tabNames[0].equalsIgnoreCase("default"))){
			for (int i=0;i<tabNames.length;i++){

				setupTab(new TextView(this),tabNames[i], tabsBg[i]);
				// The cached lists live on the application object and outlive this activity. One
				// list is added per pass only while the count differs from the mode count; with
				// three modes and none cached, three passes add three lists.
				if (myApp.userStats.size()!=tabNames.length)
					myApp.userStats.add(new ArrayList());
			}

			for (int i=0;i<tabNames.length;i++){

				if (myApp.userStatsToday.size()!=tabNames.length)
					myApp.userStatsToday.add(new ArrayList());
			}

		    tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabId) {
					String url = "";
					// Tab ids are the mode names, matched ignoring case. With no match, url stays
					// empty and userStatID keeps its earlier value.
					for(int i=0; i<tabNames.length; i++) {
					    if (tabId.equalsIgnoreCase(tabNames[i])){
					    	url = tabUrls[i];
					    	userStatID = i;
					    	break;
					    }
					}
					if (NetworkConnectivityBase.isNetworkAvailable(RankingBaseActivity.this))
						new RankListLoaderBase(
							RankingBaseActivity.this,
							ranking_lv_ranklist,
							myApp.userStats.get(userStatID), true)
						.execute(url);
					else
						Toast.makeText(RankingBaseActivity.this, "No network connection available!", Toast.LENGTH_SHORT).show();
					}

				});

		    // The first tab is shown first, so its list is the one cleared and loaded.
		    int defaultTab = 0;
		    if (refreshOverall) myApp.userStats.get(defaultTab).clear();
		    new RankListLoaderBase(this, ranking_lv_ranklist, myApp.userStats.get(defaultTab),true)
		    .execute(tabUrls[0]);
		} else{
			// In the single-mode case, the cached list at index zero is the one shown and loaded.
			myApp.userStats.add(new ArrayList());
			if (refreshOverall) myApp.userStats.get(0).clear();
			new RankListLoaderBase(this, ranking_lv_ranklist, myApp.userStats.get(0), true).execute(tabUrls[0]);
		}
	}



	/**
	 * tabsBgTextView tells createTabView to write the mode name into the tabsText view of each
	 * inflated indicator.
	 */
	protected void setTabsBackGround(int[] tabsBgParam, boolean tabsBgTextView_p){
		if (tabsBgParam!=null) tabsBg = tabsBgParam;
		else tabsBg = new int[]{R.drawable.ranking_tabs_bg};
		tabsBgTextView = tabsBgTextView_p;
	}

	abstract protected void setupRanking();

	protected TabHost getTabHost() {
		return tabHost;
	}

    private void setupTabHost() {
        tabHost  = (TabHost)findViewById(android.R.id.tabhost);
        tabHost.setup();
    }

    private void setupTab(final View view, final String tag, int tabBg) {
        View tabview = createTabView(tabHost.getContext(), tag, tabBg);

        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag)
        .setIndicator(tabview)
        .setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {return view;}
        });
        tabHost.addTab(tabSpec);
    }

    private View createTabView(final Context context, final String text, int tabBg) {
        // tabBg is inflated as the indicator's layout. When tabsBgTextView is true, that layout
        // must contain a view with id tabsText.
        View view = LayoutInflater.from(context).inflate(tabBg, null);
        if (tabsBgTextView){
        	TextView tv = (TextView) view.findViewById(R.id.tabsText);
        	tv.setText(text);
        }
        return view;
    }


	@Override
	protected void onDestroy() {
		onRankingExitCleanUpResources();
		super.onDestroy();
	};

	abstract protected void onRankingExitCleanUpResources();


	private TabHost tabHost;
	private ListView ranking_lv_ranklist;

	private ApplicationBase myApp;
	private String[] tabNames;
	private String[] tabUrls;
	private int[] tabsBg;
	private boolean tabsBgTextView;
	private int userStatID;
	private boolean refreshOverall;
	private int refreshType;

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent msg)
	{

		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
		    // Back is passed to super only when MailMagazinRegister.show returns true; otherwise
		    // returning false skips it.
		    if (MailMagazinRegister.show(RankingBaseActivity.this)) {
		    	return super.onKeyDown(keyCode, msg);
		    }
		  return false;
		}
		else
			return super.onKeyDown(keyCode, msg);
	}
}
