/*
 * Checks that DrawerListAdapter puts a DrawerItem's title into R.id.title and its icon resource
 * into R.id.icon.
 */
package com.lorvezo.lazylist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvezo.lazylist.adapter.DrawerListAdapter;
import com.lorvezo.lazylist.model.DrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DrawerListAdapterTest {

    @Test
    public void rowShowsTitleAndIcon() {
        ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
        items.add(new DrawerItem("Settings", R.drawable.tools));
        // Row 0 is built with no recycled view and no parent, the way a list asks for a fresh row.
        View row = new DrawerListAdapter(RuntimeEnvironment.getApplication(), items).getView(0, null, null);
        assertEquals("Settings", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The drawable is compared by the resource id it was created from, not by its pixels.
        assertEquals(R.drawable.tools, shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
    }
}
