/*
 * Shows a layout with a button; each tap inflates activity_popup into a PopupWindow centred on the
 * root layout, and the popup's own close button dismisses it. The field keeps only the most
 * recently created popup, which onDestroy dismisses.
 */
package com.lorvezo.lazylist;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public class Main2Activity extends Activity {

    /**
     * Refers only to the latest popup; earlier popups that are still open are not tracked.
     */
    private PopupWindow popupWindow;
    private Button button;
    private RelativeLayout rootLayout;
    private Context context;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // The application context is used to get the layout inflater.
        context = getApplicationContext();
        activity = this;

        // The root layout is the anchor view whose window token showAtLocation uses.
        rootLayout = (RelativeLayout)findViewById(R.id.rl);

        button = (Button)findViewById(R.id.btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater
                        = (LayoutInflater)context
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                // With a null parent, the root layout parameters in the popup XML are ignored, and
                // the WRAP_CONTENT sizes given below apply.
                final View popupView = layoutInflater.inflate(R.layout.activity_popup, null);
                // Each tap creates a new PopupWindow and stores it in the field; its own close
                // button dismisses it.
                final PopupWindow shown = popupWindow = new PopupWindow(
                        popupView,
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );

                if(Build.VERSION.SDK_INT>=21){
                    // setElevation exists only from API 21, so older versions show the popup
                    // without a shadow.
                    popupWindow.setElevation(5.0f);
                }

                ImageButton ibClose = (ImageButton)popupView.findViewById(R.id.ib_close);
                ibClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismiss the popup window
                        shown.dismiss();
                    }
                });
                popupWindow.showAtLocation(rootLayout, Gravity.CENTER,0,0);

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only the latest popup is dismissed here, before the activity's window goes away.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }
}
