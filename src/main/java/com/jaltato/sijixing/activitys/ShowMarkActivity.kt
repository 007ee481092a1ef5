/*
 * Shows a car's position on an AMap map. The position arrives as a Tip inside the "bund" bundle
 * extra, and a car icon marker is drawn at its point. onCreate forwards the saved state to the
 * MapView, then sets up the camera, location layer and controls through initViews, and then adds
 * the marker. The navigate button sends the same Tip on to NaviActivity with mode 1. The MapView
 * lifecycle calls are forwarded, and the activity finishes itself whenever it is paused.
 */
package com.jaltato.sijixing.activitys

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.help.Tip
import com.jaltato.sijixing.R

class ShowMarkActivity : BaseActivity() {
	/**
	 * Filled from the incoming bundle in onCreate and reused as the destination handed to
	 * NaviActivity.
	 */
	var tip: Tip? = null

	private fun initMap() {
		val aMap = findViewById<MapView>(R.id.mapview).map
		// Zoom level 15 is set before the location layer and controls are configured.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15f))
		enableMyLocation(true)
		configureUiSettings()
	}

	private fun configureUiSettings() {
		findViewById<MapView>(R.id.mapview).map.uiSettings.isZoomControlsEnabled = true
		findViewById<MapView>(R.id.mapview).map.uiSettings.isCompassEnabled = false
		findViewById<MapView>(R.id.mapview).map.uiSettings.isScaleControlsEnabled = false
	}

	private fun enableMyLocation(enable: Boolean) {
		val myLocationStyle: MyLocationStyle = MyLocationStyle()
		myLocationStyle.myLocationType(1)
		// The interval is in milliseconds, so the location is refreshed every five seconds.
		myLocationStyle.interval(5000)
		findViewById<MapView>(R.id.mapview).map.setMyLocationStyle(myLocationStyle)
		findViewById<MapView>(R.id.mapview).map.uiSettings.isMyLocationButtonEnabled = true
		findViewById<MapView>(R.id.mapview).map.isMyLocationEnabled = enable
	}

	fun initViews() {
		initMap()
		findViewById<Button>(R.id.navi_go).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				val bundle = Bundle()
				// NaviActivity receives the Tip under the same "tip" and "bund" keys this activity
				// reads.
				bundle.putParcelable("tip", tip)
				val intent = Intent(this@ShowMarkActivity, NaviActivity::class.java)
				intent.putExtra("mode", 1)
				intent.putExtra("bund", bundle)
				startActivity(intent)
			}
		})
	}

	fun addCarMarker(lng: Double, lat: Double) {
		// Callers pass longitude first, but LatLng takes latitude first, so the order is swapped
		// here. For example, addCarMarker(116.4, 39.9) places the marker at latitude 39.9,
		// longitude 116.4.
		val position = LatLng(lat, lng)
		val markerOptions = MarkerOptions()
		markerOptions.position(position)
		markerOptions.draggable(false)
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.mark_car)))
		// A flat marker lies on the map surface and tilts and rotates with it, instead of always
		// facing the screen.
		markerOptions.isFlat = true
		findViewById<MapView>(R.id.mapview).map.addMarker(markerOptions)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_show_mark)
		// The MapView must receive onCreate before its map is used, so this call comes before
		// initViews.
		findViewById<MapView>(R.id.mapview).onCreate(savedInstanceState)
		findViewById<TextView>(R.id.title_white_bar).setText("车辆位置")
		findViewById<ImageView>(R.id.close).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				finish()
			}
		})
		// The map must be set up before the marker is added, so initViews runs before the bundle
		// is read.
		initViews()
		if (getIntent() != null) {
			val bundle = getIntent().getBundleExtra("bund")
			if (bundle != null) {
				tip = bundle.getParcelable<Tip>("tip")
				addCarMarker(tip!!.getPoint().getLongitude(), tip!!.getPoint().getLatitude())
			}
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		// The MapView is told to release its resources along with the activity.
		findViewById<MapView>(R.id.mapview).onDestroy()
	}

	override fun onPause() {
		super.onPause()
		findViewById<MapView>(R.id.mapview).onPause()
		// Leaving the screen ends it. The map is paused first so its lifecycle stays in step with
		// the activity.
		finish()
	}

	override fun onResume() {
		super.onResume()
		findViewById<MapView>(R.id.mapview).onResume()
	}
}
