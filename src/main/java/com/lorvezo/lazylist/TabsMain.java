/*
 * Builds a TabActivity layout in code: a RelativeLayout holding the tab content frame and a tab
 * bar pinned to the bottom replaces the inflated content of the tab host. Tabs are then added
 * whose content are activities started by intent. Only the Logo spec (StartMain, selected first)
 * and the Detail spec (DetailActivity) are passed to addTab; the spec built for MainActivity is
 * replaced before it is added.
 */
package com.lorvezo.lazylist;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

public class TabsMain extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabs_main);
       TabHost tabHost = getTabHost();
        Resources res = getResources();
        // Removes the views inflated from activity_tabs_main so that the layout built below is the
        // only content.
        tabHost.removeAllViews();

       TabWidget tabs = new TabWidget(this); // constructs the tab-widget
       tabs.setId(android.R.id.tabs);
       RelativeLayout.LayoutParams tabsParams  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
       // The frame is added before the bar, so the bar is drawn over the bottom of the content.
       tabsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
       tabs.setLayoutParams(tabsParams);

             
       FrameLayout fl = new FrameLayout(this);
       fl.setId(android.R.id.tabcontent);
       LinearLayout.LayoutParams flParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
       fl.setLayoutParams(flParams);
     
  	   RelativeLayout rl3 = new RelativeLayout(this);
  	   RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
  	   rl3.setLayoutParams(rlParams);
  	   rl3.addView(fl);
  	   rl3.addView(tabs);
  	   
       tabHost.addView(rl3); // Add the programmatically created layout to the tab host
       // setup() looks up the children with ids android.R.id.tabs and android.R.id.tabcontent, so
       // it has to run after the layout is added.
       tabHost.setup();
       
      
      TabHost.TabSpec spec;  // Reusable TabSpec for each tab       
      Intent intent;  // Reusable Intent for each tab

      intent=new Intent(this, StartMain.class);
      // The Logo intent carries the home category and FLAG_ACTIVITY_NEW_TASK, which are the same
      // as the intent StartMain sends from onBackPressed.
      intent.addCategory(Intent.CATEGORY_HOME);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      spec = tabHost.newTabSpec("Logo").setIndicator("Logo",res. getDrawable(R.drawable.locationmap)).setContent(intent);
      tabHost.addTab(spec);
      
      // Create an Intent to launch an Activity for the tab
      intent = new Intent(this, MainActivity.class);
      spec = tabHost.newTabSpec("Main").setIndicator("Main",res.getDrawable(R.drawable.arrow)) .setContent(intent);
      intent = new Intent(this, DetailActivity.class);
      spec = tabHost.newTabSpec("Detail").setIndicator("Detail", res. getDrawable(R.drawable.additem)).setContent(intent);
      tabHost.addTab(spec);

      tabHost.setCurrentTab(0);  // Set the first tab as default
      tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
          @Override
          public void onTabChanged(String tabId) {
              // Redraws the tab host's drawable state only when the Detail tab is selected.
              if (tabId.equals("Detail")) {
                  tabHost.refreshDrawableState();
              }
          }
      });

	}
   

	/**
	 * Fills the options menu from R.menu.tabs_main.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tabs_main, menu);
		return true;
	}

}
