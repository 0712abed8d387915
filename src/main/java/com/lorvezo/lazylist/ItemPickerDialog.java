package com.lorvezo.lazylist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Builds a list dialog whose rows are DialogItem entries. A click reports the item's own id, not
 * its position.
 */
public class ItemPickerDialog
  implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener
{
  /**
   * Minimum row height in pixels. It is overwritten from the screen width each time a new row view
   * is created, and only then.
   */
  private int adapter = 80;
  private ItemAdapter adapter2 = null;
  private Activity activity = null;
  private int dialogId = 0;
  private ItemClickListener clickListener = null;

  /**
   * paramInt must be the id the activity uses to manage this dialog, because cancelling dismisses
   * it through that id.
   */
  public ItemPickerDialog(Activity paramActivity, int paramInt)
  {
    this.activity = paramActivity;
    this.dialogId = paramInt;
    this.adapter2 = new ItemAdapter(this.activity);
  }

  private void dismissDialog()
  {
    this.activity.dismissDialog(this.dialogId);
  }

  public Dialog createDialog(String paramString)
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity);
    localBuilder.setTitle(paramString);
    localBuilder.setAdapter(this.adapter2, 
		    new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
      {
    	// The clicked position is mapped back to its DialogItem so the listener receives itemId.
    	ItemPickerDialog.DialogItem localDialogItem = (ItemPickerDialog.DialogItem)
	          ItemPickerDialog.this.adapter2.getItem(paramAnonymousInt);
	      // With no listener set, a click only closes the dialog.
	      if(clickListener!=null)
	    	  clickListener.onItemClick(localDialogItem.itemId);
      }
    });
    localBuilder.setInverseBackgroundForced(true);
    AlertDialog localAlertDialog = localBuilder.create();
    // Cancelling goes through the activity's dismissDialog, so the managed dialog for dialogId is
    // dismissed.
    localAlertDialog.setOnCancelListener(this);
    localAlertDialog.setOnDismissListener(this);
    return localAlertDialog;
  }

  /**
   * paramInt1 is a drawable id, or -1 for no icon. paramInt2 is the id later passed to the click
   * listener. Rows appear in the order they are added.
   */
  public void addItem(Resources paramResources, CharSequence paramCharSequence, int paramInt1, int paramInt2)
  {
    DialogItem localDialogItem = new DialogItem(paramResources, paramCharSequence, paramInt1, paramInt2);
    this.adapter2.addItem(localDialogItem);
  }

  public void onCancel(DialogInterface paramDialogInterface)
  {
    dismissDialog();
  }

  public void onDismiss(DialogInterface paramDialogInterface)
  {
  }

  public void setOnItemClickListener(ItemClickListener listener){
	  clickListener=listener;
  }


  public static interface ItemClickListener
  {
    public abstract void onItemClick(int paramInt);
  }

  protected class ItemAdapter extends BaseAdapter
  {
	private Context context;
  
	public ItemAdapter(Context context) { 
		this.context = context; 
	} 
    private ArrayList<ItemPickerDialog.DialogItem> items = new ArrayList<ItemPickerDialog.DialogItem>();

    private float dpToPixels(Resources paramResources, int paramInt)
    {
      android.util.DisplayMetrics localDisplayMetrics = paramResources.getDisplayMetrics();
      return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paramInt, localDisplayMetrics);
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

    public void addItem(ItemPickerDialog.DialogItem paramDialogItem)
    {
      this.items.add(paramDialogItem);
    }
    public int getCount()
    {
      return this.items.size();
    }

    public Object getItem(int paramInt)
    {
      return this.items.get(paramInt);
    }

    /**
     * Returns the caller-supplied item id rather than the position.
     */
    public long getItemId(int paramInt)
    {
      return ((ItemPickerDialog.DialogItem)getItem(paramInt)).itemId;
    }

	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
	
		ItemPickerDialog.DialogItem localDialogItem = (ItemPickerDialog.DialogItem) getItem(paramInt);
		Resources localResources = ItemPickerDialog.this.activity.getResources();
		int screenWidth = getScreenWidth(context);
		// Layout params (-1, -2 are MATCH_PARENT width and WRAP_CONTENT height), 20 dp side
		// padding, gravity 16 (centre vertical), appearance and minimum height are set only when a
		// row is first created. Recycled rows keep them.
		if (paramView == null) {
			Object localTextView = new TextView(context);
			paramView = (View) localTextView;
			((TextView) localTextView)
					.setLayoutParams(new android.widget.AbsListView.LayoutParams(
							-1, -2));
			((TextView) localTextView)
					.setPadding(
							(int) dpToPixels(localResources, 20), 0,
							(int) dpToPixels(localResources, 20), 0);
			((TextView) localTextView).setGravity(16);

			Resources.Theme localTheme = this.context.getTheme();
			TypedValue localTypedValue = new TypedValue();
			// The large inverse appearance is applied only if the theme defines it. Its text size
			// is replaced by the width-based size on every bind.
			if (localTheme.resolveAttribute(android.R.attr.textAppearanceLargeInverse, localTypedValue, true)) {
				((TextView) localTextView).setTextAppearance(context,
						localTypedValue.resourceId);
			}

			// Row height grows with the screen width
			if (screenWidth <= 320){
				// Example: a 720 px wide screen gives an 80 px minimum height, and a 1080 px
				// screen gives 100 px.
				ItemPickerDialog.this.adapter = 60;
			} else if (screenWidth > 320 && screenWidth <= 480){
				ItemPickerDialog.this.adapter = 70;
			} else if (screenWidth > 480 && screenWidth <= 720) {
				ItemPickerDialog.this.adapter = 80;
			}else if (screenWidth > 720 && screenWidth <= 1024) {
				ItemPickerDialog.this.adapter = 90;
			}else if (screenWidth > 1024 && screenWidth <= 1600) {
				ItemPickerDialog.this.adapter = 100;
			}else if (screenWidth > 1600 && screenWidth <= 1920) {
				ItemPickerDialog.this.adapter = 110;
			} else {
				ItemPickerDialog.this.adapter = 120;
			}
			
			((TextView) localTextView).setMinHeight(adapter);
			 ((TextView) localTextView).setCompoundDrawablePadding((int)
			 dpToPixels(localResources, 14));
		}
		// Text, icon and background are rebound on every call because recycled rows may have shown
		// another item. Background -1 is opaque white.
		Object localObject = (TextView) paramView;
		((TextView) localObject).setTag(localDialogItem);
		((TextView) localObject).setText(localDialogItem.text);
		((TextView) localObject).setCompoundDrawablesWithIntrinsicBounds(
				localDialogItem.icon, null, null, null);
		((TextView) localObject).setBackgroundColor(-1);
		
		// Text size in sp uses the same width bands: 12 sp at 320 px or less, rising by 1 per band
		// to 18 sp above 1920 px.
		if (screenWidth <= 320){
			((TextView) localObject).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		} else if (screenWidth > 320 && screenWidth <= 480){
			((TextView) localObject).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		} else if (screenWidth > 480 && screenWidth <= 720) {
			((TextView) localObject).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}else if (screenWidth > 720 && screenWidth <= 1024) {
			((TextView) localObject).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		}else if (screenWidth > 1024 && screenWidth <= 1600) {
			((TextView) localObject).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}else if (screenWidth > 1600 && screenWidth <= 1920) {
			((TextView) localObject).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		} else {
			((TextView) localObject).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
		
		return paramView;
	}
  }

  protected class DialogItem
  {
    public final Drawable icon;
    public final int itemId;
    public final CharSequence text;

    public DialogItem(Resources paramResources, CharSequence paramCharSequence, int paramInt1, int paramInt2)
    {
      this.text = paramCharSequence;
      // -1 means the item has no icon
      this.icon = paramInt1 != -1 ? paramResources.getDrawable(paramInt1) : null;
      this.itemId = paramInt2;
    }
  }
  
}
