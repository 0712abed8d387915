/*
 * Builds an AlertDialog that lists rows of text, each with an optional icon on the left, and
 * passes the caller's item id of a tapped row to a registered listener. The constructor creates
 * the ItemAdapter that holds the rows. addItem wraps each entry in a DialogItem and appends it,
 * and createDialog wires that adapter and the click handler into the dialog. Cancelling the dialog
 * dismisses it through the activity's managed-dialog id. Row height and text size are picked from
 * the screen width in pixels, in the same seven bands.
 */
package com.lorvezo.lazylist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemPickerDialog
  implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener
{
  /**
   * Minimum row height in pixels. getView overwrites it from the screen width whenever it creates
   * a new row, so 80 holds only until the first row is built.
   */
  private int minRowHeight = 80;
  private ItemAdapter adapter = null;
  private Activity activity = null;
  private int dialogId = 0;
  /**
   * While this is null, taps on rows are ignored.
   */
  private ItemClickListener clickListener = null;

  /**
   * dialogId must be the id the activity uses to manage this dialog, because cancelling dismisses
   * it through that id.
   */
  public ItemPickerDialog(Activity activity, int dialogId)
  {
    this.activity = activity;
    this.dialogId = dialogId;
    this.adapter = new ItemAdapter(this.activity);
  }

  /**
   * Activity.dismissDialog throws IllegalArgumentException if no dialog was shown through
   * showDialog with this id.
   */
  private void dismissDialog()
  {
    this.activity.dismissDialog(this.dialogId);
  }

  /**
   * The dialog shares this object's adapter, so it lists whatever rows have been added through
   * addItem.
   */
  public Dialog createDialog(String title)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
    builder.setTitle(title);
    builder.setAdapter(this.adapter, 
		    new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
    	// which is the tapped row's position, so getItem returns the DialogItem added at that
    	// position. The listener receives that item's itemId.
    	ItemPickerDialog.DialogItem item = (ItemPickerDialog.DialogItem)
	          ItemPickerDialog.this.adapter.getItem(which);
	      if(clickListener!=null)
	    	  clickListener.onItemClick(item.itemId);
      }
    });
    // Forces the inverse background on the dialog's content.
    builder.setInverseBackgroundForced(true);
    AlertDialog dialog = builder.create();
    // Registering this object routes a cancel, such as the back key, to onCancel, which dismisses
    // the dialog by its id.
    dialog.setOnCancelListener(this);
    dialog.setOnDismissListener(this);
    return dialog;
  }

  /**
   * iconId is a drawable id, or -1 for no icon. itemId is the id later passed to the click
   * listener. Rows appear in the order they are added.
   */
  public void addItem(Resources resources, CharSequence text, int iconId, int itemId)
  {
    this.adapter.addItem(new DialogItem(resources, text, iconId, itemId));
  }

  public void onCancel(DialogInterface dialog)
  {
    dismissDialog();
  }

  public void onDismiss(DialogInterface dialog)
  {
  }

  public void setOnItemClickListener(ItemClickListener listener){
	  clickListener=listener;
  }


  /**
   * Receives the itemId given to addItem, not the row position.
   */
  public static interface ItemClickListener
  {
    public abstract void onItemClick(int itemId);
  }

  /**
   * Holds the DialogItems in the order they were added and renders each one as a single TextView.
   */
  protected class ItemAdapter extends BaseAdapter
  {
	/**
	 * This is the activity from ItemPickerDialog's constructor. It is used to create row views,
	 * read the theme and get the screen width.
	 */
	private Context context;
  
	public ItemAdapter(Context context) { 
		this.context = context; 
	} 
    private ArrayList<ItemPickerDialog.DialogItem> items = new ArrayList<ItemPickerDialog.DialogItem>();

    /**
     * Converts dp to pixels with the display density, e.g. 20 dp at density 2.0 gives 40.0, which
     * the callers truncate to an int.
     */
    private float dpToPixels(Resources resources, int dp)
    {
      return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
           /**
            * Returns the width in pixels. Levels above API 12 use getSize, and older levels use
            * getWidth.
            */
           public int getScreenWidth(Context ctx) {
                WindowManager wm = (WindowManager) ctx
                                .getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                if(Build.VERSION.SDK_INT > 12){
                Point size = new Point();
                display.getSize(size);
                return size.x;
                }else return display.getWidth();
        }

    public void addItem(ItemPickerDialog.DialogItem item)
    {
      this.items.add(item);
    }
    public int getCount()
    {
      return this.items.size();
    }

    public Object getItem(int position)
    {
      return this.items.get(position);
    }

    /**
     * Returns the caller's itemId rather than the position, e.g. an item added with itemId 7 in
     * row 0 gives 7.
     */
    public long getItemId(int position)
    {
      return ((ItemPickerDialog.DialogItem)getItem(position)).itemId;
    }

	public View getView(int position, View convertView, ViewGroup parent) {
	
		ItemPickerDialog.DialogItem item = (ItemPickerDialog.DialogItem) getItem(position);
		// Padding and drawable gaps are converted with the outer activity's resources. The row
		// views themselves use the adapter's context.
		Resources resources = ItemPickerDialog.this.activity.getResources();
		int screenWidth = getScreenWidth(context);
		// Layout params, 20 dp side padding, gravity, appearance and minimum height are set only
		// when a row is first created. Recycled rows keep them.
		if (convertView == null) {
			TextView textView = new TextView(context);
			convertView = textView;
			textView
					.setLayoutParams(new android.widget.AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			textView
					.setPadding(
							(int) dpToPixels(resources, 20), 0,
							(int) dpToPixels(resources, 20), 0);
			textView.setGravity(Gravity.CENTER_VERTICAL);

			Resources.Theme theme = this.context.getTheme();
			TypedValue typedValue = new TypedValue();
			// The large inverse text appearance is applied only if the theme defines it. Otherwise
			// the TextView keeps its default appearance.
			if (theme.resolveAttribute(android.R.attr.textAppearanceLargeInverse, typedValue, true)) {
				textView.setTextAppearance(context,
						typedValue.resourceId);
			}

			// Row height grows with the screen width
			if (screenWidth <= 320){
				ItemPickerDialog.this.minRowHeight = 60;
			} else if (screenWidth > 320 && screenWidth <= 480){
				ItemPickerDialog.this.minRowHeight = 70;
			} else if (screenWidth > 480 && screenWidth <= 720) {
				ItemPickerDialog.this.minRowHeight = 80;
			}else if (screenWidth > 720 && screenWidth <= 1024) {
				ItemPickerDialog.this.minRowHeight = 90;
			}else if (screenWidth > 1024 && screenWidth <= 1600) {
				ItemPickerDialog.this.minRowHeight = 100;
			}else if (screenWidth > 1600 && screenWidth <= 1920) {
				ItemPickerDialog.this.minRowHeight = 110;
			} else {
				ItemPickerDialog.this.minRowHeight = 120;
			}
			
			// The height chosen above is also stored on the outer dialog. For example, a
			// 1080-pixel-wide screen falls in the band above 1024 and up to 1600, which gives 100
			// px.
			textView.setMinHeight(minRowHeight);
			 // 14 dp gap between the icon and the text.
			 textView.setCompoundDrawablePadding((int)
			 dpToPixels(resources, 14));
		}
		// Text, icon and background are rebound on every call because recycled rows may have shown
		// another item.
		TextView textView = (TextView) convertView;
		// The tag holds the DialogItem shown in this row.
		textView.setTag(item);
		textView.setText(item.text);
		// A null icon leaves the row with no left drawable. Otherwise the drawable is drawn at its
		// own intrinsic size.
		textView.setCompoundDrawablesWithIntrinsicBounds(
				item.icon, null, null, null);
		textView.setBackgroundColor(Color.WHITE);
		
		// Text size uses the same width bands as row height, from 12 sp up to 18 sp. A 1080-pixel
		// screen gets 16 sp.
		if (screenWidth <= 320){
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		} else if (screenWidth > 320 && screenWidth <= 480){
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		} else if (screenWidth > 480 && screenWidth <= 720) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}else if (screenWidth > 720 && screenWidth <= 1024) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		}else if (screenWidth > 1024 && screenWidth <= 1600) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}else if (screenWidth > 1600 && screenWidth <= 1920) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		} else {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
		
		return convertView;
	}
  }

  /**
   * An immutable row: display text, optional icon, and the id reported to the click listener.
   */
  protected class DialogItem
  {
    public final Drawable icon;
    public final int itemId;
    public final CharSequence text;

    /**
     * The icon drawable is loaded here, when the item is created, not when its row is drawn.
     */
    public DialogItem(Resources resources, CharSequence text, int iconId, int itemId)
    {
      this.text = text;
      // -1 means the item has no icon
      this.icon = iconId != -1 ? resources.getDrawable(iconId) : null;
      this.itemId = itemId;
    }
  }
  
}
