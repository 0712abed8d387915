/*
 * Checks that ItemPickerDialog reports the id given to addItem, not the list position, when an
 * entry is clicked.
 */
package com.lorvezo.lazylist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemPickerDialogTest {

    @Test
    public void clickReportsTheItemsIdNotItsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ItemPickerDialog picker = new ItemPickerDialog(activity, 7);
        picker.addItem(activity.getResources(), "Thai", R.drawable.icon_th_language, 7);
        picker.addItem(activity.getResources(), "English", R.drawable.icon_uk_language, 2);
        // A one-element array lets the anonymous listener record the id, because it can only
        // capture effectively final locals.
        final int[] clicked = { -1 };
        picker.setOnItemClickListener(new ItemPickerDialog.ItemClickListener() {
            public void onItemClick(int id) {
                clicked[0] = id;
            }
        });
        AlertDialog dialog = (AlertDialog) picker.createDialog("Select Language..");
        dialog.show();
        // Position 1 is the English entry, added with id 2, so the listener must receive 2 rather
        // than 1.
        shadowOf(dialog).clickOnItem(1);
        assertEquals(2, clicked[0]);
    }
}
