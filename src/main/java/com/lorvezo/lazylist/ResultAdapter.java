/*
 * Renders a list of tracking results from parallel arrays, where index i in every array describes
 * row i. getCount uses the number of status codes. The constructor prepares per-mode data: mode 1
 * adds an "a" suffix to the status code of rows whose extra flag is "1", and mode 2 numbers the
 * rows flagged "012" and may reverse that numbering from a stored config value. getView inflates
 * or reuses a row, turns the row's date into a readable Thai or English string, and scales icon
 * and text sizes by screen-width band. It then applies the mode's rules for the badge, the detail
 * text and the detail button. Finally, the status icon is set through ImageLoader.displayImage.
 */
package com.lorvezo.lazylist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.badge.widget.BadgeView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ResultAdapter extends BaseAdapter { 

    /**
     * Background color of the update-count badge.
     */
    private static final int redColor = Color.parseColor("#FF0000"); 


    /**
     * "TH", compared case-insensitively after trimming, selects Thai date text. Any other value
     * selects English. The constructor overwrites this default.
     */
    private String language = "TH";

    private Activity activity; 
    private String[] titles; 
    private String[] dates; 
    private String[] details; 
    /**
     * Holds the caller's array itself, so the mode-1 suffixing in the constructor changes the
     * caller's strings too.
     */
    private String[] statusCodes; 
    private String[] flags; 
    private String[] flagsExtra; 
    private String[] updateCounts; 
    /**
     * Allocated only in mode 2. In other modes it stays null, and getSequence returns null.
     */
    private int[] sequence; 
    private int counter = 0;

    /**
     * Static, so every new adapter replaces the inflater for all instances.
     */
    private static LayoutInflater inflater = null; 
    public ImageLoader imageLoader; 
    private int displayMode = 0; 
    /**
     * Compared against the same width bands as ItemPickerDialog: up to 320, 480, 720, 1024, 1600,
     * 1920, and above.
     */
    private int screenWidth;
	
    /**
     * getView indexes titles, dates and details by every position below statusCodes.length, so
     * those arrays must be at least that long. Mode 1 also reads flagsExtra and updateCounts this
     * way, and mode 2 reads flags.
     */
    public ResultAdapter(Activity activity, String[] statusCodes, String[] titles, String[] dates, String[] details, String[] flags, String[] flagsExtra, String[] updateCounts, int displayMode, String language, int screenWidth) { 

        this.counter = 0; 
		this.activity = activity; 
		
		this.displayMode = displayMode; 
		this.titles = titles;
		this.statusCodes = statusCodes; 
		this.dates = dates; 
		this.details = details; 
		this.flags = flags; 
		this.flagsExtra = flagsExtra; 
		this.updateCounts = updateCounts; 
		this.language = language;
		this.screenWidth = screenWidth;
		this.counter = 0; 
		// In mode 2, sequence is sized by titles, and computeSequence writes one slot per flag, so
		// flags must not be longer than titles.
		if (displayMode == 2) { 
			this.sequence = new int[this.titles.length]; 
			computeSequence(this.flags);
		} 
		else if (displayMode == 1) { 
			// Flagged rows use the alternate ("a") status icon
			int row = 0; 
			for (String code : this.statusCodes) { 
				if ((this.flagsExtra[row] != null) && (this.flagsExtra[row].trim().equals("1"))) { 
				// Example: " status1 " with extra flag " 1" becomes "status1a". Untrimmed codes
				// are trimmed only on rows that receive the suffix.
				this.statusCodes[row] = (this.statusCodes[row].trim() + "a");
				} 
				row++; 
			}
		} 
		this.inflater = ((LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)); 
		// The loader is given the application context rather than the activity.
		this.imageLoader = new ImageLoader(this.activity.getApplicationContext()); } 


    /**
     * Rounds dp times the display density, e.g. 42 dp at density 1.5 gives 63 px.
     */
    private int toPixels(int dp) { 
    	float density = this.activity.getApplicationContext().getResources().getDisplayMetrics().density;
		return Math.round(dp * density); 
    } 
	
    // Turns "dd?MM?yyyy" into a "yyyyMMddHHmmss" key, converting Buddhist-era years
    private String formatDateKey(String dateKey) { 
        // Characters at index 2 and 5 are skipped and never checked as separators. Example:
        // "15/03/2567" gives day 15, month 3 and year 2567, which becomes 2024 and the key
        // "20240315000000". Any trimmed length other than 10 gives "", and non-digit fields throw
        // NumberFormatException.
        String keyCode = ""; 
        if (dateKey.trim().length() == 10) 
        { 
            int day = Integer.parseInt(dateKey.trim().substring(0, 2)); 
            int month = Integer.parseInt(dateKey.trim().substring(3, 5)); 
            int year = Integer.parseInt(dateKey.trim().substring(6, 10)); 
            // Years above 2500 are treated as Buddhist era and converted by subtracting 543.
            year = year > 2500 ? year - 543 : year; 
            keyCode = String.format("%04d%02d%02d%02d%02d%02d", new Object[] { Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0) }); 
        } 
        return keyCode; 
    } 
	
    // Numbers the "012" rows; with option "Opt3" set the numbering is reversed
    private void computeSequence(String[] flags) { 
        // Rows whose trimmed flag is "012" are numbered 1, 2, 3 in order, and all other rows get
        // -1. For example, {"012", "011", "012"} gives {1, -1, 2} with idx ending at 2.
        int row = 0; 
        int idx = 0; 
        for (String flag : flags) { 
            if (flag.trim().equals("012")) { 
                idx++; 
                this.sequence[row] = idx; 
            } else { 
                this.sequence[row] = -1; 
            } 
            row++; 
        }
        TrackDatabaseHelper db = new TrackDatabaseHelper(this.activity.getApplicationContext()); 
        // Numbering is reversed only when the stored Opt3 value is exactly "1".
        String sort1 = db.getConfigColumn("Opt3"); 
        if (sort1.equals("1")) 
        { 
            int[] dup = new int[this.sequence.length]; 
            int index = dup.length; 
			for (int s : this.sequence) dup[(--index)] = s; 
            int position = 0; 
            // Each number v becomes idx - v + 1, so {1, -1, 2} with idx 2 becomes {2, -1, 1}.
            // Entries of -1 stay unchanged.
            for (int value : this.sequence) { 
                if (value > -1) { 
                    this.sequence[position] = (idx - value + 1); 
                } 
                position++; 
            } 
        } 
			
    } 

	
    /**
     * Expects a 14-character "yyyyMMddHHmmss" key, ignores the seconds, and returns "" for any
     * other trimmed length. Example: "20240315143000" in English gives "Friday, Mar 15, 2024 02:30
     * PM". With hour and minute both 0, the result is "Friday, Mar 15, 2024".
     */
    private String formatDateTime(String dateKey) { 
        if (dateKey.trim().length() == 14) { 
            boolean noTimeOfDay = false; 
            int year = Integer.parseInt(dateKey.trim().substring(0, 4)); 
            int month = Integer.parseInt(dateKey.trim().substring(4, 6)); 
            int day = Integer.parseInt(dateKey.trim().substring(6, 8)); 
            year = year > 2500 ? year - 543 : year; 
            int hour = Integer.parseInt(dateKey.trim().substring(8, 10)); 
            int minute = Integer.parseInt(dateKey.trim().substring(10, 12)); 
			
            // A US-locale Calendar, so the year set below is read as a Gregorian year.
            Calendar c = Calendar.getInstance(Locale.US);
            // Midnight means no time of day is known
            if ((hour == 0) && (minute == 0)) { 
                noTimeOfDay = true; 
            } 
            // Calendar months are zero-based, hence month - 1.
            c.set(year, month - 1, day, hour, minute, 0);
            int displayYear = c.get(Calendar.YEAR);
            String d = ""; 
            if (this.language.toUpperCase().trim().equals("TH")) { 
            Locale currLocale = new Locale("th", "TH"); 
                // Thai text shows a Buddhist-era year, e.g. 2024 becomes 2567. The "HH:mm" time is
                // 24-hour.
                displayYear = displayYear < 2500 ? displayYear + 543 : displayYear; 
                SimpleDateFormat df = new SimpleDateFormat("EEEE dd MMMM", currLocale); 
                SimpleDateFormat df2 = new SimpleDateFormat("HH:mm", currLocale); 
                if (!noTimeOfDay) 
                    d = df.format(c.getTime()) + " " + displayYear + " " + df2.format(c.getTime()) + " น."; 
                else 
                    d = df.format(c.getTime()) + " " + displayYear; 
            } else { 
                Locale currLocale = new Locale("en", "US"); 
                // English text shows the Gregorian year with a 12-hour time and AM/PM marker.
                displayYear = displayYear > 2500 ? displayYear - 543 : displayYear; 
                SimpleDateFormat df = new SimpleDateFormat("EEEE, MMM d", currLocale); 
                SimpleDateFormat df2 = new SimpleDateFormat("hh:mm a", currLocale); 
                if (!noTimeOfDay) 
                    d = df.format(c.getTime()) + ", " + displayYear + " " + df2.format(c.getTime()); 
                else 
                    d = df.format(c.getTime()) + ", " + displayYear; 
                } 
			// Removes every occurrence of "วัน" from the formatted text in either language.
			d = d.replace("วัน", ""); 
                return d; 
        } 
        return ""; 
    } 
	
    public int[] getSequence() { 
        return this.sequence; 
    } 
	
    public String[] getTitles() { 
        return this.titles; 
    } 
	
    /**
     * Created once per inflated row and stored as its tag, so a recycled row reuses its badge
     * instead of building a new one.
     */
    static class ViewHolder { 
        TextView updateView; 
        BadgeView badge; 
    } 


    public int getCount() { 
        return this.statusCodes.length; 
    } 


    /**
     * Returns the position itself, boxed. Row data is read from the arrays, not through this
     * method.
     */
    public Object getItem(int position) { 
        return Integer.valueOf(position); 
    } 


    public long getItemId(int position) { 
        return position; 
    } 


    public View getView(int position, View convertView, ViewGroup parent) { 
        View layout = convertView; 
        ViewHolder holder; 
        if (convertView == null) {
        	layout = this.inflater.inflate(R.layout.item, null); 
            holder = new ViewHolder(); 
            holder.updateView = ((TextView)layout.findViewById(R.id.textUpdate)); 
            // The badge is built against the update-count TextView once per inflated row. Its
            // color and text settings persist when the row is recycled.
            holder.badge = new BadgeView(this.activity, holder.updateView); 
            holder.badge.setTextColor(Color.WHITE); 
            holder.badge.setText(""); 
            holder.badge.setBadgeBackgroundColor(redColor); 
            holder.badge.setTextSize(14.0F); 
            layout.setTag(holder); 
        } else { 
            holder = (ViewHolder)convertView.getTag(); } 
        // These views are looked up again on every call because the holder caches only the count
        // view and the badge.
        TextView text = (TextView)layout.findViewById(R.id.text); 
        TextView detail = (TextView)layout.findViewById(R.id.textDetail); 
        TextView duration = (TextView)layout.findViewById(R.id.duration); 
        ImageView image = (ImageView)layout.findViewById(R.id.image); 
        ImageView detailButton = (ImageView)layout.findViewById(R.id.bntDetail); 
        TextView count = (TextView)layout.findViewById(R.id.textUpdate); 


        text.setText(this.titles[position].trim().equals("") ? "" : this.titles[position].trim()); 
        // A date containing "-" with a space, e.g. "15-03-2567 10:30", is converted from its first
        // part through formatDateKey. The time after the space is dropped, so no time is shown. A
        // date with "-" but no space goes to formatDateTime unchanged, and a 10-character date
        // gives "".
        if (this.dates[position].indexOf("-") > -1) { 
            String[] parts = this.dates[position].split(" "); 
            if (parts.length > 1) { 
                String key = formatDateKey(parts[0]); 
                duration.setText(formatDateTime(key)); 
                if (duration.getText().toString().indexOf("00:00") > -1) 
                    duration.setText(duration.getText().toString().replace("00:00", "")); 
            } else { 
                duration.setText(formatDateTime(this.dates[position])); 
                if (duration.getText().toString().indexOf("00:00") > -1) 
                    duration.setText(duration.getText().toString().replace("00:00", "")); 
            } 
        } else { 
            duration.setText(formatDateTime(this.dates[position])); 
            if (duration.getText().toString().indexOf("00:00") > -1) { 
                duration.setText(duration.getText().toString().replace("00:00", "")); 
            } 
        } 
        // In mode 2, this text is later tidied using what was set here.
        detail.setText(this.details[position]); 




        // w always equals h, so integer division makes factor 1 and the image an h-by-h square.
        // Example: a width of 320 at density 2.0 gives 84 by 84 px. Each wider band adds 2 dp to
        // the icon and 1 sp to each text size.
        double factor = 0;
        int w = 0;
        int h = 0;
        if (screenWidth <= 320) { 
        h = toPixels(42); 
        w = h; 
	    factor = h / w; 
	    image.getLayoutParams().height = ((int)(h * factor)); 
	    image.getLayoutParams().width = ((int)(h * factor)); 
	    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F); 
        detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
        duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
	    holder.badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F); 
        } else if (screenWidth > 320 && screenWidth <= 480){
            h = toPixels(44); 
            w = h; 
	    factor = h / w; 
	    image.getLayoutParams().height = ((int)(h * factor)); 
	    image.getLayoutParams().width = ((int)(h * factor)); 
	    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F); 
        detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
	    holder.badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F); 
        } else if (screenWidth > 480 && screenWidth <= 720) {
            h = toPixels(46); 
            w = h; 
	    factor = h / w; 
	    image.getLayoutParams().height = ((int)(h * factor)); 
	    image.getLayoutParams().width = ((int)(h * factor)); 
	    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F); 
        detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
	    holder.badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F); 
        } else if (screenWidth > 720 && screenWidth <= 1024) {
            h = toPixels(48); 
            w = h; 
	    factor = h / w; 
	    image.getLayoutParams().height = ((int)(h * factor)); 
	    image.getLayoutParams().width = ((int)(h * factor)); 
	    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F); 
        detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
	    holder.badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F); 
        } else if (screenWidth > 1024 && screenWidth <= 1600) {
            h = toPixels(50); 
            w = h; 
	    factor = h / w; 
	    image.getLayoutParams().height = ((int)(h * factor)); 
	    image.getLayoutParams().width = ((int)(h * factor)); 
	    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F); 
        detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
	    holder.badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F); 
        } else if (screenWidth > 1600 && screenWidth <= 1920) {
            h = toPixels(52); 
            w = h; 
	    factor = h / w; 
	    image.getLayoutParams().height = ((int)(h * factor)); 
	    image.getLayoutParams().width = ((int)(h * factor)); 
	    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0F); 
        detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
	    holder.badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F); 
        } else {
            h = toPixels(54); 
            w = h; 
	    factor = h / w; 
	    image.getLayoutParams().height = ((int)(h * factor)); 
	    image.getLayoutParams().width = ((int)(h * factor)); 
	    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F); 
        detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0F);
        duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
	    holder.badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F); 
        }


        // INVISIBLE keeps the view's space in the layout.
        if (this.displayMode == 1) { 
            count.setVisibility(View.INVISIBLE); 
            // A positive count, e.g. "3", shows the badge with that text and widens the count view
            // to 45 px. Zero, negative, blank or null hides it at 5 px. Non-numeric text throws
            // NumberFormatException.
            if ( (this.updateCounts[position] != null) && (!this.updateCounts[position].trim().equals(""))) { 
                if (Integer.parseInt(this.updateCounts[position].trim()) > 0) { 
                    count.setMinimumWidth(45); 
                    holder.badge.setText(this.updateCounts[position].trim()); 
                    holder.badge.show(); 
                } else { 
                    count.setMinimumWidth(5); 
                    holder.badge.setText(""); 
                    holder.badge.hide(); 
                } 
            } else { 
                count.setMinimumWidth(5); 
                holder.badge.setText(""); 
                holder.badge.hide(); 
            } 
			
            // On screens wider than 720, a line break before " (" in the untrimmed title is joined
            // into one line.
            if (screenWidth > 720) { 
                text.setText(this.titles[position].replace("\r\n (", " (")); 
            } 
            text.setPadding(0, 5, 0, 0); 
			
            detail.setTextColor(Color.parseColor("#333333")); 
            detail.setPadding(0, 0, 0, 0); 
            duration.setPadding(0, -3, 0, 0); 
			
            duration.setVisibility(View.VISIBLE); 
			
            // Empty details hide the detail button. The block below also clears the date and hides
            // the detail text.
            if (this.details[position].trim().equals("")) { 
                detailButton.setVisibility(View.INVISIBLE); 
            } else { 
            	detailButton.setVisibility(View.VISIBLE); 
            } 
            if (this.details[position].trim().equals("")) { 
            duration.setText(""); 
            detail.setVisibility(View.INVISIBLE);
            } else {
            detail.setVisibility(View.VISIBLE);
            } 
			
            // Details are split on "|", and split drops trailing empty parts, so "NOT FOUND|"
            // yields just "NOT FOUND".
            String[] arrDetail = this.details[position].trim().split("\\|"); 
            // The not-found marker, in Thai or English with its trailing "|", shows only the label
            // and hides the detail button and the date.
            if ((this.details[position].trim().equals("ไม่พบข้อมูล|")) || (this.details[position].trim().toUpperCase().equals("NOT FOUND|"))) 
            { 
                detail.setText(arrDetail[0].trim()); 
                detailButton.setVisibility(View.INVISIBLE); 
                duration.setVisibility(View.INVISIBLE); 
            } 
			
            // When the first part is the delivery-status label, in Thai or English, the second
            // part is shown. Example: "Delivery status|Delivered" shows "Delivered".
            if ((arrDetail[0].equals("สถานะการนำจ่าย")) || (arrDetail[0].toUpperCase().equals("DELIVERY STATUS"))) { 
                detail.setText(arrDetail[1].trim()); 
            } else { 
                detail.setText(arrDetail[0].trim()); 
            } 
        } 
	
        // Mode 2 never shows the badge or the count view.
        if (this.displayMode == 2) { 
            count.setMinimumWidth(1); 
            count.setVisibility(View.INVISIBLE); 
            holder.badge.hide(); 
      
            
            duration.setPadding(0, -3, 0, 0); 
            text.setPadding(0, 5, 0, 0); 
			
            detail.setTextColor(Color.parseColor("#333333"));

            // Only rows flagged "012" or "013" show the detail button.
            if ((this.flags[position].trim().equals("012")) || (this.flags[position].trim().equals("013"))) 
            detailButton.setVisibility(View.VISIBLE); 
            else {
            detailButton.setVisibility(View.INVISIBLE); 
            }
			
            // Detail text of exactly "anyType" is blanked. Otherwise, CRLF pairs are removed from
            // the trimmed text.
            if (detail.getText().toString().trim().equals("anyType")) 
            detail.setText(""); 
            else { 
            detail.setText(detail.getText().toString().trim().replace("\r\n", "")); 
            } 
        } 
		
        // Applied in every mode: a blank date hides both the detail button and the date.
        if (this.dates[position].trim().equals("")) { 
            detailButton.setVisibility(View.INVISIBLE); 
            duration.setVisibility(View.INVISIBLE); 
        } 
		
        // In mode 1 the code may carry the "a" suffix added in the constructor, which selects the
        // alternate icon.
        this.imageLoader.displayImage(this.statusCodes[position], image, this.displayMode); 
        return layout; 
    } 
}
