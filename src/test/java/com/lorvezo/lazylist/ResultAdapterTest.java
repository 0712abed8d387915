/*
 * Builds one ResultAdapter row from one-element parallel arrays and checks the text, status, date
 * and icon that getView gives in English and in Thai.
 */
package com.lorvezo.lazylist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultAdapterTest {

    private View row(String language, String code, String registered) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Count 1 makes getView(0) the only row; the status "Delivery Status|Successful" shows
        // only the part after the bar, and 20240503114200 is shown as a long date.
        ResultAdapter adapter = new ResultAdapter(activity, new String[] { code },
                new String[] { "Books\r\n (EA123456785TH)" }, new String[] { "20240503114200" },
                new String[] { "Delivery Status|Successful" }, new String[] { "" },
                new String[] { registered }, new String[] { "2" }, 1, language, 480);
        return adapter.getView(0, null, null);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowShowsTitleStatusIconDetailAndDateInEnglish() {
        View row = row("EN", "status1", "0");
        assertEquals("Books\r\n (EA123456785TH)", text(row, R.id.text));
        assertEquals("Successful", text(row, R.id.textDetail));
        assertEquals("Friday, May 3, 2024 11:42 AM", text(row, R.id.duration));
        assertEquals(R.drawable.status1, icon(row));
    }

    @Test
    public void registeredRowTakesTheAIconAndThaiDateHasTheBuddhistYear() {
        // Registered "1" picks status1a over status1, and the Thai date shows the year 2567, which
        // is 2024 plus 543.
        View row = row("TH", "status1", "1");
        assertEquals(R.drawable.status1a, icon(row));
        assertEquals("ศุกร์ 03 พฤษภาคม 2567 11:42 น.", text(row, R.id.duration));
    }
}
