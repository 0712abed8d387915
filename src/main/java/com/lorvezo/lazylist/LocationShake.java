/*
 * Shows the device's position on a map, asks a SOAP service for nearby locations, marks each one
 * with a lettered icon and draws a driving route through them. onCreate, or
 * onRequestPermissionsResult after a grant, reads the position from GPSTracker; once the map
 * fragment is ready it places the current-position marker and starts ClosestLocationTask. That
 * task stores the split reply in routeSegments and posts message 4 to messageHandler, which builds
 * routePoints, adds markers and bounds, then starts DirectionsTask. DirectionsTask downloads an
 * XML directions response, decodes its overview polyline and draws it on the map. The fields map,
 * boundsBuilder, currentCoordinates, routeSegments and routePoints carry state between these
 * steps, so each step needs the previous one to have filled them.
 */
package com.lorvezo.lazylist;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.MapFragment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class LocationShake extends Activity {

	/**
	 * Null until onMapReady runs; the handler and DirectionsTask draw on it, and both are only
	 * started after the map is ready.
	 */
	private com.google.android.gms.maps.GoogleMap map;

    /**
     * Current-position marker; the same reference is handed to gpsTracker after it is added.
     */
    private com.google.android.gms.maps.model.Marker marker;

    /**
     * Replaced with a new instance when the location permission is granted in
     * onRequestPermissionsResult.
     */
    GPSTracker gpsTracker;

    /**
     * Passed to HttpTransportSE as its timeout in milliseconds.
     */
    int requestTimeout = 300 * 1000; // 5 Minutes

    /**
     * Holds "latitude,longitude" built with Double.toString, for example "48.2,16.37"; it is sent
     * as the "loc" SOAP property and stays empty until a location is available.
     */
    private String currentLocation = "";

    /**
     * Matched against the request code in onRequestPermissionsResult to recognise the answer to
     * checkLocationPermission.
     */
    int PERMISSION_REQUEST_CODE = 101;

    com.google.android.gms.maps.model.PolylineOptions polylineOptions = new com.google.android.gms.maps.model.PolylineOptions();

    /**
     * Created fresh in onMapReady; collects the current position and every result location so the
     * camera listener can fit them all on screen.
     */
    private com.google.android.gms.maps.model.LatLngBounds.Builder boundsBuilder;

    /**
     * currentLocation split on the comma: index 0 is latitude and index 1 is longitude.
     */
    String[] currentCoordinates = null;
    String[] pointStrings = null;
    /**
     * Server reply split on '+'; each segment is expected as "lat,lng|title|snippet". It is
     * written by ClosestLocationTask on a background thread before message 4 is posted, then read
     * in the handler.
     */
    String[] routeSegments = null;
    String[] segmentFields = null;

    /**
     * Action, namespace and method name for the SOAP call made in ClosestLocationTask.
     */
    private static String SOAP_ACTION = "http://tempuri.org/GetLocationClosest";
    private static String SOAP_Namespace = "http://tempuri.org/";
    private static String SOAP_METHOD = "GetLocationClosest";

    /**
     * Index 0 is the current position and the following entries are the result locations;
     * DirectionsTask reads the first entry as origin, the last as destination and the rest as
     * waypoints.
     */
    private  com.google.android.gms.maps.model.LatLng[] routePoints;

    /**
     * Created in DirectionsTask.onPreExecute and dismissed on every exit path of onPostExecute.
     */
    private ProgressDialog progressDialog;

	// Message 4: closest locations received; any other message: request failed
	private Handler messageHandler = new Handler() {
		// The Handler is built during field initialisation on the main thread, so handleMessage
		// runs on the UI thread even though ClosestLocationTask posts from a background thread;
		// this is what makes the map calls here legal.
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 4:
				
					// Short vibration signals that results have arrived before anything is drawn.
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					// Vibrate for 100 milliseconds
					vibrator.vibrate(100);

                    try {
                        // Slot 0 holds the current location and the next slots hold the non-blank
                        // server segments in order. routeSegments always has at least one such
                        // entry, because ClosestLocationTask only sends message 4 for a reply
                        // containing '|'. That guarantees at least two points for DirectionsTask.
                        routePoints = new com.google.android.gms.maps.model.LatLng[routeSegments.length + 1];

                        // Parsing currentCoordinates again here keeps the route origin identical
                        // to the current-position marker.
                        routePoints[0] = new com.google.android.gms.maps.model.LatLng(Double
                                .parseDouble(currentCoordinates[0].trim()), Double
                                .parseDouble(currentCoordinates[1].trim()));

                        // pointCount is the next free slot; the loop visits each segment once,
                        // since routePoints.length - 1 equals routeSegments.length.
                        int pointCount = 1;
                        for (int i = 0; i < routePoints.length - 1; i++) {
                            if (!routeSegments[i].trim().equals("")) {
                                // Only the first '|' field is used for the route. For example,
                                // "48.21,16.37|Shop|Open" gives fields ["48.21,16.37", "Shop",
                                // "Open"] and the point (48.21, 16.37).
                                segmentFields = routeSegments[i].trim().split("\\|");
                                routePoints[pointCount++] = new com.google.android.gms.maps.model.LatLng(
                                        Double.parseDouble(segmentFields[0].split("\\,")[0]
                                                .trim()), Double.parseDouble(segmentFields[0]
                                        .split("\\,")[1].trim()));
                            }

                        }
                        // Blank segments leave no empty slot for DirectionsTask.
                        routePoints = java.util.Arrays.copyOf(routePoints, pointCount);


                        // One decoded base icon is reused; drawLabel works on a mutable copy, so
                        // each marker gets its own labelled bitmap.
                        Bitmap bitmap = BitmapFactory.decodeResource(
                                getResources(), R.drawable.statusmaker1);

                        for (int i = 0; i < routeSegments.length; i++) {
                            if (!routeSegments[i].trim().equals("")) {
                                segmentFields = routeSegments[i].trim().split("\\|");

                                // The letter comes from the segment index, including blank
                                // segments: 65 + 0 gives 'A', and for segments ["x", " ", "y"] the
                                // markers are labelled 'A' and 'C'.
                                Bitmap drawMrkIcon = drawLabel(bitmap,
                                        String.valueOf((char) (65 + i)));


                                com.google.android.gms.maps.model.LatLng ll = new com.google.android.gms.maps.model.LatLng(Double.parseDouble(segmentFields[0]
                                        .split("\\,")[0].trim()), Double.parseDouble(segmentFields[0].split("\\,")[1]
                                        .trim()));
                                // Adding every result to the bounds lets the camera listener frame
                                // all results together with the current position.
                                boundsBuilder.include(ll);

                                // The title comes from field 1 and the snippet from field 2; a
                                // segment with fewer than three fields throws here and falls to
                                // the catch below, leaving any markers already added on the map.
                                map.addMarker(new com.google.android.gms.maps.model.MarkerOptions().snippet(
                                        segmentFields[2].trim()).position(ll).icon(
                                        com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(drawMrkIcon)).title(segmentFields[1].trim()));

                                // The camera jumps to each result in turn, ending on the last one;
                                // the camera-change listener registered below then replaces this
                                // view with the bounds fit.
                                map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(ll,
                                        15f));
                                map.setTrafficEnabled(false);
                            }
                        }
                    } catch (Exception ex) {
                        // A parse failure stops processing before the route is requested, so only
                        // the orientation lock is released.
                        LocationShake.this.lockOrientation(false);
                        return;
                    }

                    try {
                        // The listener reacts to the next camera change, fits the bounds with 10
                        // px padding, zooms out one step for margin, then unregisters itself so
                        // the fit happens only once.
                        map.setOnCameraChangeListener(new com.google.android.gms.maps.GoogleMap.OnCameraChangeListener() {

                            @Override
                            public void onCameraChange(
                                    com.google.android.gms.maps.model.CameraPosition position) {
                                map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory
                                        .newLatLngBounds(boundsBuilder
                                                .build(), 10));
                                map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomOut());
                                map.setOnCameraChangeListener(null);
                            }
                        });
                    } catch (Exception ex) {
                        // This fallback only runs if registering the listener throws; it animates
                        // to zoom level 5 over 2000 ms.
                        map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(5f),
                                2000, null);
                    }

                    try {
                        // The map is handed to gpsTracker again before the route request starts.
                        gpsTracker.map = map;
                        (new DirectionsTask()).execute();
                        // Released right after starting the task; DirectionsTask.doInBackground
                        // locks it again for the length of the HTTP request.
                        LocationShake.this.lockOrientation(false);
                    } catch (Exception ex) {
                        LocationShake.this
                                .lockOrientation(false);
                    }

					break;
				// Message 1 from ClosestLocationTask means no usable reply, so nothing is drawn
				// and only the orientation is released.
				default:
					LocationShake.this.lockOrientation(false);
					break;
				}

			} catch (Exception ex) {
				// Any other failure while handling a message also releases the orientation lock.
				LocationShake.this.lockOrientation(false);
			}
		}
	};

    // Decodes an encoded polyline string into a list of coordinates
    private List<com.google.android.gms.maps.model.LatLng> decodePolyline(String encodedString) {
        // Each point is stored as two variable-length values, latitude then longitude, and each
        // value is a difference from the previous point; an empty string gives an empty list.
        List<com.google.android.gms.maps.model.LatLng> routePointList = new ArrayList<com.google.android.gms.maps.model.LatLng>();
        int index = 0, len = encodedString.length();
        int lat = 0, lng = 0;
        while (index < len) {
            // Each character minus 63 yields a 6-bit group: the low 5 bits are data, added least
            // significant first, and 0x20 means another group follows. The character '?' gives 0,
            // so "??" decodes to the single point (0, 0).
            int b, shift = 0, result = 0;
            do {
                b = encodedString.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit carries the sign: result 4 gives +2 and result 3 gives ~1, which is -2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            // Running sums turn the stored differences back into absolute coordinates in units of
            // 1e-5 degrees.
            lat += dlat;
            shift = 0;
            result = 0;
            do {
                // A string that ends in the middle of a value makes charAt throw
                // StringIndexOutOfBoundsException.
                b = encodedString.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Dividing by 1E5 restores degrees; for example, an accumulated lat of 3850000 becomes
            // 38.5.
            com.google.android.gms.maps.model.LatLng p = new com.google.android.gms.maps.model.LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            routePointList.add(p);
        }

        return routePointList;
    }

    private void addBackMenu(Menu menu) {
        // Item id 0 is the value handleBackItem checks for.
        MenuItem menuItemBack = menu.add(0, 0, 1,
                this.getString(R.string.res_f1_menu_Back));
        menuItemBack.setAlphabeticShortcut('b');
        int iconResId = R.drawable.ic_back;
        menuItemBack.setIcon(iconResId);

        // Shown in the action bar only above HONEYCOMB; otherwise it stays in the overflow menu.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB)
            menuItemBack.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    /**
     * Pins the screen to the orientation it currently shows, using rotation together with width
     * and height so that devices whose natural orientation is landscape are handled too; passing
     * false hands the choice back to the system.
     */
    private void lockOrientation(boolean lock) {
        if (lock) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                    .getDefaultDisplay();
            int rotation = display.getRotation();
            int height;
            int width;
            // Display.getSize is only available from HONEYCOMB_MR2, so older versions read the
            // deprecated getWidth and getHeight.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
                height = display.getHeight();
                width = display.getWidth();
            } else {
                Point size = new Point();
                display.getSize(size);
                height = size.y;
                width = size.x;
            }
            switch (rotation) {
                // On a phone that is naturally portrait, ROTATION_90 makes width larger than
                // height, giving LANDSCAPE; on a naturally landscape device the same rotation
                // gives height larger than width, giving REVERSE_PORTRAIT.
                case Surface.ROTATION_90:
                    if (width > height)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_180:
                    if (height > width)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_270:
                    if (width > height)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                default:
                    if (height > width)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Only id 0 starts MainActivitySlide; this activity is not finished, and the method returns
     * false for every item.
     */
    private boolean handleBackItem(MenuItem menuItem) {
        Intent intent;
        switch (menuItem.getItemId()) {
            case 0:
                intent = new Intent(getApplicationContext(),
                        MainActivitySlide.class);
                startActivity(intent);
        }
        return false;
    }

	/**
	 * Returns a copy of image with text drawn centred horizontally, or null if any step throws;
	 * the source bitmap is left untouched.
	 */
	public Bitmap drawLabel(Bitmap image, String text) {
		try {
			float dp = getResources().getDisplayMetrics().density;

			// getConfig can return null for some bitmap formats; ARGB_8888 is used in that case so
			// copy still gets a valid config.
			Bitmap.Config bitmapConfig = image.getConfig();

			if (bitmapConfig == null) {
				bitmapConfig = Bitmap.Config.ARGB_8888;
			}

			// The copy must be mutable, because Canvas can only draw into mutable bitmaps.
			image = image.copy(bitmapConfig, true);

			Canvas canvas = new Canvas(image);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.rgb(110, 110, 110));
			// Sizes scale with density: at density 2 the text is 28 px and its baseline sits at y
			// = 48 px.
			paint.setTextSize((int) (14 * dp));

			// Apply shadow with distance 1px
			paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);

			// get the height of label
			Rect textRect = new Rect();
			paint.getTextBounds(text, 0, text.length(), textRect);

			// draw the label on canvas
			canvas.drawText(text, image.getWidth() / 2, (int) (24 * dp),
					paint);

			return image;

		} catch (Exception ex) {
			return null;

		}
	}

    /**
     * Below M, permissions are granted at install time, so there is nothing to request. On M and
     * above the request is asynchronous; onCreate continues straight away and the answer arrives
     * in onRequestPermissionsResult.
     */
    void checkLocationPermission() {
        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
                return;

            Log.i("*******", "check build permission");

            try {
                // Context.checkSelfPermission exists only from M, which the version check above
                // guarantees.
                int hasPermission= getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                            PERMISSION_REQUEST_CODE);
                }

            } catch (Exception e) {
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById and findFragmentById are used below.
		setContentView(R.layout.activity_location_shake);
        this.setTitle(this.getString(R.string.res_f1_menu_Map));
		// Orientation is locked before any request starts; it is released by messageHandler or
		// DirectionsTask.
		lockOrientation(true);

        checkLocationPermission();

		// The shake prompt is set but kept hidden.
		TextView txtMsg = (TextView) findViewById(R.id.Msg);
		txtMsg.setText("Please Shake Device..");
		txtMsg.setVisibility(View.INVISIBLE);

        gpsTracker = new GPSTracker(LocationShake.this);


        // Without a location, no map setup or request happens; the tracker's settings alert is
        // shown instead.
        if(gpsTracker.getLocationAvailable()) {

            currentLocation = Double.toString(gpsTracker.getLatitude())
                    + "," + Double.toString(gpsTracker.getLongitude());

            currentCoordinates = currentLocation.split("\\,");

            ((MapFragment) getFragmentManager().findFragmentById(R.id.map_shake))
                    .getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
                        @Override
                        public void onMapReady(
                                com.google.android.gms.maps.GoogleMap googleMap) {

                            // getMapAsync delivers the map on the main thread, so the map calls
                            // and task start that follow run on the UI thread.
                            map = googleMap;

                            gpsTracker.markerTitle = getString(R.string.res_f1_item_my_point);
                            map.setTrafficEnabled(true);
                            map.setMyLocationEnabled(true);

                            boundsBuilder = new com.google.android.gms.maps.model.LatLngBounds.Builder();
                            Bitmap bitmap = BitmapFactory.decodeResource(
                                    getResources(), R.drawable.statusmaker7);

                            // The current-position icon is labelled with the character whose code
                            // is 0, unlike result markers, which start at 'A'.
                            Bitmap drawMrkIcon = drawLabel(bitmap,
                                    String.valueOf((char) 0));

                            com.google.android.gms.maps.model.LatLng ll = new com.google.android.gms.maps.model.LatLng(Double.parseDouble(currentCoordinates[0]
                                    .trim()), Double.parseDouble(currentCoordinates[1]
                                    .trim()));
                            // The current position goes into the bounds first, so the later fit
                            // always keeps it in view.
                            boundsBuilder.include(ll);

                            marker = map.addMarker(
                                    new com.google.android.gms.maps.model.MarkerOptions().snippet(
                                            "").position(ll)
                                            .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(drawMrkIcon)).title(getString(R.string.res_f1_item_my_point)));

                            map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(ll,
                                    15f));
                            map.setTrafficEnabled(false);

                            // gpsTracker keeps references to the marker, map and icon used for the
                            // current position.
                            gpsTracker.marker = marker;
                            gpsTracker.map = map;
                            gpsTracker.icon = drawMrkIcon;

                            // The request starts only after map and boundsBuilder exist, because
                            // the handler message it triggers writes to both.
                            ClosestLocationTask task = new ClosestLocationTask();
                            task.execute();

                        }
                    });

        }else{
            gpsTracker.showSettingsAlert();
        }

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both
		// needed for setStatusBarColor to take effect; these calls exist from LOLLIPOP.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getActionBar().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#" + "2E2E2E")));

			Window window = getWindow();

			// clear FLAG_TRANSLUCENT_STATUS flag:
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// finally change the color
			window.setStatusBarColor(Color.parseColor("#" + "000000"));
		}

        addBackMenu(menu);

		return true;
	}

    @Override
    public boolean onOptionsItemSelected (MenuItem menuItem){
        // Item handling is delegated, so the result is always false.
        return handleBackItem(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Repeats the onCreate setup with a new GPSTracker once the fine-location permission is
        // granted; only the first result is checked because only one permission is requested.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults array comes back when the request is interrupted, in which
            // case nothing happens.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){

                    gpsTracker = new GPSTracker(LocationShake.this);
                    if(gpsTracker.getLocationAvailable()) {

                        currentLocation = Double.toString(gpsTracker.getLatitude())
                                + "," + Double.toString(gpsTracker.getLongitude());

                        currentCoordinates = currentLocation.split("\\,");

                        ((MapFragment) getFragmentManager().findFragmentById(R.id.map_shake))
                                .getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
                                    @Override
                                    public void onMapReady(
                                            com.google.android.gms.maps.GoogleMap googleMap) {

                                        map = googleMap;

                                        gpsTracker.markerTitle = getString(R.string.res_f1_item_my_point);
                                        map.setTrafficEnabled(true);
                                        map.setMyLocationEnabled(true);

                                        boundsBuilder = new com.google.android.gms.maps.model.LatLngBounds.Builder();
                                        Bitmap bitmap = BitmapFactory.decodeResource(
                                                getResources(), R.drawable.statusmaker7);

                                        Bitmap drawMrkIcon = drawLabel(bitmap,
                                                String.valueOf((char) 0));

                                        com.google.android.gms.maps.model.LatLng ll = new com.google.android.gms.maps.model.LatLng(Double.parseDouble(currentCoordinates[0]
                                                .trim()), Double.parseDouble(currentCoordinates[1]
                                                .trim()));
                                        boundsBuilder.include(ll);

                                        marker = map.addMarker(
                                                new com.google.android.gms.maps.model.MarkerOptions().snippet(
                                                        "").position(ll)
                                                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(drawMrkIcon)).title(getString(R.string.res_f1_item_my_point)));

                                        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(ll,
                                                15f));
                                        map.setTrafficEnabled(false);

                                        gpsTracker.marker = marker;
                                        gpsTracker.map = map;
                                        gpsTracker.icon = drawMrkIcon;

                                        ClosestLocationTask task = new ClosestLocationTask();
                                        task.execute();

                                    }
                                });

                    }else{
                        gpsTracker.showSettingsAlert();
                    }

                }
            }
        }
    }

    /**
     * Builds a directions URL from routePoints, downloads the XML response and draws the decoded
     * overview polyline on the map.
     */
    class DirectionsTask extends AsyncTask<Object, Object, Object> {
        /**
         * Stays null if the download or parse fails; onPostExecute uses this to choose between
         * drawing and showing an error toast.
         */
        Document document = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog before sending http request
            progressDialog = new ProgressDialog(LocationShake.this);
            progressDialog.setMessage(getString(R.string.res_map_load_route));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {

            // Locks again for the length of the request, because the handler has already released
            // the lock after starting this task.
            LocationShake.this.lockOrientation(true);
            try {
                StringBuilder sbUrl = new StringBuilder();
                // The base URL comes from CommonUtilities.getKeyRef as UTF-8 bytes.
                sbUrl
                        .append(new String(new CommonUtilities().getKeyRef("DirectionsURL"), "UTF-8") + "?origin=");

                String waypoints = "";
                // Waypoints are only needed with three or more points; with two, the URL holds
                // just the origin and the destination.
                if (routePoints.length > 2)
                    waypoints = "&waypoints=";

                String origin = "";
                String destination = "";

                // For points (1.0,2.0), (3.0,4.0), (5.0,6.0) the URL gets
                // "origin=1.0,2.0&destination=5.0,6.0&waypoints=3.0,4.0"; each waypoint ends with
                // '|', and the last '|' is removed below.
                for (int i = 0; i < routePoints.length; i++) {
                    if (i == 0) {
                        origin = Double.toString(routePoints[i].latitude)
                                + ",";
                        origin += Double.toString(routePoints[i].longitude);
                    } else if (i == routePoints.length - 1) {
                        destination = "&destination="
                                + Double.toString(routePoints[i].latitude);
                        destination += ",";
                        destination += Double.toString(routePoints[i].longitude);
                    } else {
                        waypoints += Double.toString(routePoints[i].latitude) + ",";
                        waypoints += Double.toString(routePoints[i].longitude) + "|";
                    }
                }

                sbUrl.append(origin);
                sbUrl.append(destination);
                if (!waypoints.equals(""))
                    sbUrl.append(waypoints.substring(0, waypoints.length() - 1));

                // Requests a driving route; the API key comes from CommonUtilities.MapKeys.
                sbUrl
                        .append("&sensor=true&mode=driving&key="
                                + CommonUtilities.MapKeys);

                Log.d("url", "::" + sbUrl.toString());
                URL url = new URL(sbUrl.toString());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("GET");
                connection.setDoOutput(true);
                connection.setDoInput(true);

                connection.connect();


                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder documentBuilder = documentBuilderFactory
                        .newDocumentBuilder();
                // The body is parsed as XML, so the URL must point to an endpoint that returns
                // XML.
                document = documentBuilder.parse(connection.getInputStream());
                connection.disconnect();

            } catch (MalformedURLException e) {
                // Checked exceptions are only logged; document stays null, so onPostExecute
                // reports the failure.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground locks the orientation again; the route is in, so it is released.
            LocationShake.this.lockOrientation(false);

            if (document != null) {

                // Any status other than "OK" ends the task with a toast and no drawing.
                Node tagStatus = document.getElementsByTagName("status").item(0);

                String status = tagStatus.getChildNodes().item(0).getNodeValue();

                if (!status.equalsIgnoreCase("OK")) {
                    Toast.makeText(LocationShake.this,
                            getString(R.string.res_map_not_create_route),
                            Toast.LENGTH_SHORT).show();

                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {

                    }
                    return;
                }


                Element element = (Element) document.getElementsByTagName(
                        "overview_polyline").item(0);

                // Only the overview polyline is used, which gives one simplified line for the
                // whole route.
                String pointStrings_sub = element.getElementsByTagName("points")
                        .item(0).getChildNodes().item(0).getNodeValue();
                List<com.google.android.gms.maps.model.LatLng> pointList = decodePolyline(pointStrings_sub);
                // Each pair of neighbouring points becomes a separate two-point polyline, so n
                // decoded points give n - 1 lines: 6 px wide, opaque blue, geodesic.
                for (int i = 1; i < pointList.size(); i++) {
                    com.google.android.gms.maps.model.LatLng src = pointList
                            .get(i - 1);
                    com.google.android.gms.maps.model.LatLng dest = pointList
                            .get(i);

                    // color values : #AARRGGBB
                    map
                            .addPolyline(new com.google.android.gms.maps.model.PolylineOptions()
                                    .add(
                                            new com.google.android.gms.maps.model.LatLng(
                                                    src.latitude,
                                                    src.longitude),
                                            new com.google.android.gms.maps.model.LatLng(
                                                    dest.latitude,
                                                    dest.longitude)).width(6f)
                                    .color(0xff0000ff).geodesic(true));
                }

                // Exceptions from dismiss are swallowed so a failing dismiss cannot crash the
                // callback.
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {

                }
            } else {
                Toast.makeText(LocationShake.this,
                        getString(R.string.res_map_not_create_route),
                        Toast.LENGTH_SHORT).show();

                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {

                }
            }

        }

    }

	/**
	 * Makes a SOAP 1.1 call on a background thread and reports only through messageHandler: 4 for
	 * a reply containing '|', 1 for anything else, including a null body or an exception.
	 */
	public class ClosestLocationTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Never assigned, so doInBackground always returns null.
		 */
		Object result = null;
		String reply = "";

		protected Object doInBackground(Object... params) {
			try {
				SoapObject request = new SoapObject(SOAP_Namespace, SOAP_METHOD);

				// Credentials come from static CommonUtilities fields and are trimmed before
				// sending.
				request.addProperty("user", CommonUtilities.UserID.trim());

				request.addProperty("password", CommonUtilities.UserPass.trim());

				request.addProperty("loc", currentLocation);
				
				request.addProperty("point", "5");
			
				// SOAP 1.1
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);

				envelope.setOutputSoapObject(request);
				// Makes ksoap2 format the envelope the way .NET web services expect.
				envelope.dotNet = true;

				HttpTransportSE androidHttpTransport = new HttpTransportSE(CommonUtilities.SERVICES_URL,requestTimeout);

				
				androidHttpTransport.call(SOAP_ACTION, envelope);
				
				// A SOAP fault does not arrive as a SoapObject, so the cast throws and the catch
				// sends message 1.
				SoapObject response = (SoapObject) envelope.bodyIn;

				if (response != null) {
					// Only the first property of the response is read, as a string.
					reply = response.getProperty(0).toString();
					
					// A reply such as "48.2,16.3|A|x+48.3,16.4|B|y" passes this check and splits
					// on '+' into two segments; a reply without '|', for example an empty one, is
					// treated as a failure.
					if (reply.toLowerCase().indexOf("|") > -1) {
						// routeSegments is assigned before the message is sent, so the handler
						// reads the new segments.
						routeSegments = reply.split("\\+");
						messageHandler.sendEmptyMessage(4);
					} else
						messageHandler.sendEmptyMessage(1);
				} else
					messageHandler.sendEmptyMessage(1);

			} catch (Exception ex) {
				messageHandler.sendEmptyMessage(1);
			}

			return result;
		}
	}	

}
