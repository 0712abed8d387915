package com.lorvezo.lazylist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The message board: the stored MessageItem rows, newest first, each as its title over its
 * text. Started from the drawer, the menu, the logo badge and the Alarm notification.
 */
public class BoardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.res_f1_menu_announcement));
        TrackDatabaseHelper db = new TrackDatabaseHelper(this);
        String[] titles = db.queryMessageColumn("MsgTitle", "");
        String[] contents = db.queryMessageColumn("MsgContent", "");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (int i = 0; titles != null && i < titles.length; i++) {
            adapter.add(titles[i] + "\n" + contents[i]);
        }
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        setContentView(list);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), MainActivitySlide.class));
    }
}
