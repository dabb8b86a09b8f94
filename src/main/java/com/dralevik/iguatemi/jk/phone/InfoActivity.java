/*
 * Shows a fixed destination on a map, finds the user's position, and on request fetches a route
 * from the user to that destination and draws it; another button dials a phone number. The
 * position starts from the last known fix and is then updated by GPS while the activity is
 * resumed. The route is fetched on a background thread into mRoad. Every redraw goes through
 * mHandler, which rebuilds the overlay list. Both overlay constructors move the map, so each
 * redraw also recenters it.
 */
package com.dralevik.iguatemi.jk.phone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.ci.geo.route.Road;
import org.ci.geo.route.RoadProvider;

public class InfoActivity extends MapActivity implements LocationListener {
	private LocationManager mLocationManager;
	private MapView mMapView;
	private Road mRoad;
	/**
	 * Fixed destination in microdegrees (degrees times one million), the unit GeoPoint uses; the
	 * marker and the route's end point both come from it.
	 */
	private GeoPoint mPos = new GeoPoint(-23590792, -46690564);
	/**
	 * User position; stays null until a last known fix or a GPS update arrives, and the route
	 * button only shows a toast while it is null.
	 */
	private GeoPoint mUserPos; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.info);

		this.mMapView = (MapView) findViewById(R.id.mapview);
		this.mMapView.setBuiltInZoomControls(true);
		this.mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// Tries GPS, then network, then passive, keeping the first non-null last known fix; if all
		// three return null, mUserPos stays null until onLocationChanged runs.
		Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(location == null)
        {
        	location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if(location == null)
        {
        	location = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }
        if(location != null)
        {
        	// Degrees are scaled to integer microdegrees, truncating toward zero: 12.3456789
        	// becomes 12345678.
        	mUserPos = new GeoPoint((int) (location.getLatitude()*1e6), (int) (location.getLongitude() * 1e6));   
        }
        
		Button como_chegar = (Button) findViewById(R.id.info_como_chegar);
		como_chegar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mUserPos == null) {
					Toast toast = Toast.makeText(getApplicationContext(), "Não foi possível encontrar sua posição", Toast.LENGTH_SHORT);
				 	toast.show();
				} else {
					// The request runs off the UI thread; its result comes back only through mRoad
					// and mHandler, and the error toast is posted back with runOnUiThread.
					new Thread(new Runnable() {
						public void run() {
							try {
								// RoadProvider.getUrl takes degrees, so each E6 value is divided
								// by 1e6; the route goes from the user's position to the
								// destination.
								URL url = new URL(RoadProvider.getUrl(mUserPos.getLatitudeE6()/(1e6), mUserPos.getLongitudeE6()/(1e6), mPos.getLatitudeE6()/(1e6), mPos.getLongitudeE6()/(1e6)));
					            URLConnection urlConnection = url.openConnection();
					            InputStream is = urlConnection.getInputStream();
					            mRoad = RoadProvider.getRoute(is);
							} catch(Exception e) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast toast = Toast.makeText(getApplicationContext(), "Não foi possível calcular a rota", Toast.LENGTH_SHORT);
									 	toast.show();
									}
								});
							}
							// Sent on success and on failure alike; after a failure mRoad keeps
							// whatever route was fetched before, so that one is drawn again.
							mHandler.sendEmptyMessage(0);
						}
					}).start();
				}
				// Redraws at once, before the thread finishes, so the marker overlay recenters the
				// map on the destination right away.
				mHandler.sendEmptyMessage(0);
			}
		});
		
		Button ligar = (Button) findViewById(R.id.info_ligar);
		ligar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Non-digits are stripped so the tel: URI holds only the number, e.g. "(11)
				// 1234-5678" gives "tel:1112345678".
				intent.setData(Uri.parse("tel:"+getString(R.string.info_telefone).replaceAll("[^0-9]", "")));
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Created during construction on the UI thread, so handleMessage runs there and may touch the
	 * map; every message, whatever its what value, rebuilds the overlay list from scratch.
	 */
	Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	List<Overlay> listOfOverlays = mMapView.getOverlays();
        	listOfOverlays.clear();
        	
        	
        	// The marker is built first and centers on the destination at zoom 16; the route
        	// overlay's constructor runs afterwards, so when a route exists its framing wins.
        	MarkerOverlay markerOverlay = new MarkerOverlay(mMapView);
        	listOfOverlays.add(markerOverlay);
        	
        	if(mRoad != null) {
        		Overlay roadOverlay = new MapOverlay(mRoad, mMapView);
        		listOfOverlays.add(roadOverlay);
        	}
        	
        	
        	mMapView.invalidate();        	
        }
    };
    
    class MarkerOverlay extends Overlay {

		/**
		 * Moves the map each time an instance is built, that is on every handler message.
		 */
		public MarkerOverlay(MapView mv) {
			MapController mapController = mv.getController();
			mapController.setCenter(mPos);
			mapController.setZoom(16);
		}
		
		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			super.draw(canvas, mapView, shadow);                   

			Point screenPt = new Point();
			mapView.getProjection().toPixels(mPos, screenPt);
			
			Bitmap marker = BitmapFactory.decodeResource(getResources(), R.drawable.marcador);
			// The bitmap is lifted by its height so its bottom-left corner sits on the
			// destination's pixel.
			canvas.drawBitmap(marker, screenPt.x, screenPt.y - marker.getHeight(), null);         
			return true;
		}
		
    }
    
    class MapOverlay extends Overlay {

		Road mRoad;
		ArrayList<GeoPoint> mPoints;

		public MapOverlay(Road road, MapView mv) {
			mRoad = road;
			mPoints = new ArrayList<GeoPoint>();
			if (road.mRoute.length > 0) {
				// route entries are stored as { longitude, latitude }
				for (int i = 0; i < road.mRoute.length; i++) {
					// Index 1 is latitude and index 0 longitude, each scaled to microdegrees.
					mPoints.add(new GeoPoint((int) (road.mRoute[i][1] * 1000000),
							(int) (road.mRoute[i][0] * 1000000)));
				}
				
	            GeoPoint center, start, end;
	            	            
	            start = mPoints.get(0);
	            end = mPoints.get(mPoints.size()-1);
	            // Midpoint as start plus half the difference: start 100 and end 300 give 100 + 100
	            // = 200.
	            int moveToLat = (start.getLatitudeE6() + ( (end.getLatitudeE6() - start.getLatitudeE6())/2));  
	            int moveToLong = (start.getLongitudeE6() + ((end.getLongitudeE6() - start.getLongitudeE6())/2));  
	            
	            center = new GeoPoint(moveToLat, moveToLong);
				MapController mapController = mv.getController(); 
				mapController.setCenter(center);        
				// Zooms so the span between the two endpoints fits; a very short route would zoom
				// in far, so the level is capped at 16, the marker overlay's level.
				mapController.zoomToSpan(Math.abs(start.getLatitudeE6() - end.getLatitudeE6()),  Math.abs(start.getLongitudeE6() - end.getLongitudeE6()));
				if(mv.getZoomLevel() > 16) {
					mapController.setZoom(16);
				}
			}
		}
		
		@Override
		public boolean draw(Canvas canvas, MapView mv, boolean shadow, long when) {
			super.draw(canvas, mv, shadow);                   
			drawPath(mv, canvas);
			return true;
		}

		public void drawPath(MapView mv, Canvas canvas) {
			// (x1, y1) hold the previous point's pixels; the first iteration only seeds them, so
			// zero or one point draws nothing and three points draw two segments.
			int x1 = -1, y1 = -1, x2 = -1, y2 = -1;
			
			Paint paint = new Paint();
			paint.setColor(Color.GREEN);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			
			for (int i = 0; i < mPoints.size(); i++) {         
	            Point point = new Point();
	            // Pixels are recomputed on every draw so the line follows panning and zooming.
	            mv.getProjection().toPixels(mPoints.get(i), point);
				x2 = point.x;
				y2 = point.y;
				if (i > 0) {
					canvas.drawLine(x1, y1, x2, y2, paint);
				}
				x1 = x2;
				y1 = y2;
			}			
		}
	}
    
    /**
     * Only replaces mUserPos; the route is not fetched again until the button is pressed.
     */
    public void onLocationChanged(Location location)
	{
		if(location != null)
        {
        	mUserPos = new GeoPoint((int) (location.getLatitude()*1e6), (int) (location.getLongitude() * 1e6));        	
        }
	}

	public void onProviderDisabled(String provider)
	{	
	}

	public void onProviderEnabled(String provider)
	{
	}

	public void onStatusChanged(String provider, int status, Bundle extras)
	{	
	}
	
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Asks for GPS updates at most every 1000 ms or 500 m; they are removed in onPause, so
    	// they arrive only while the activity is resumed.
    	mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 500, InfoActivity.this);
    	// Rebuilds the overlays on each resume, which recenters the map.
    	mHandler.sendEmptyMessage(0);
    }
    
    @Override
   	protected void onPause() {
       	super.onPause();
       	mLocationManager.removeUpdates(this);
    }
}
