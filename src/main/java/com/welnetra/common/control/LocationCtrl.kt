/*
 * Tracks the device's location and turns each fix into a locality name that is passed to the
 * caller's callback. start stores the callback and context in this singleton and reverse-geocodes
 * the best provider's last known fix at once. It then registers GPS and network listeners, and
 * every update from either one goes through reverseGeocode. stop unregisters both listeners.
 * Because all state lives in one object, a second call to start replaces the callback and context
 * that the listeners read.
 */
package com.welnetra.common.control

import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.norbenia.projectframe.util.Logger
import java.io.IOException

object LocationCtrl {

    private val permissions = arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
    /**
     * start sets this and mContext before it registers any listener. reverseGeocode reads both on
     * every update, so nothing may reach it before start runs.
     */
    private lateinit var callback: (String)->Unit
    private lateinit var mContext: Context
    private lateinit var locationManager: LocationManager
    /**
     * Each listener is one shared instance, so stop removes exactly the objects that start
     * registered.
     */
    private val gpsListener = GpsListener()
    private val networkListener = NetworkListener()

    private class GpsListener : LocationListener {

        override fun onLocationChanged(location: Location) {
            Logger.log("LocationCtrl", "locationListener  onLocationChanged")
            reverseGeocode(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            Logger.log("LocationCtrl", "locationListener  onStatusChanged provider: $provider  status: $status")
        }

        override fun onProviderEnabled(provider: String) {
            Logger.log("LocationCtrl", "locationListener  onProviderEnabled provider: $provider")
        }

        override fun onProviderDisabled(provider: String) {
            Logger.log("LocationCtrl", "locationListener  onProviderDisabled  provider: $provider")
        }
    }

    private class NetworkListener : LocationListener {

        override fun onLocationChanged(location: Location) {
            Logger.log("LocationCtrl", "netLocationListener  onLocationChanged")
            reverseGeocode(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            Logger.log("LocationCtrl", "netLocationListener  onStatusChanged provider: $provider  status: $status")
        }

        override fun onProviderEnabled(provider: String) {
            Logger.log("LocationCtrl", "netLocationListener  onProviderEnabled provider: $provider")
        }

        override fun onProviderDisabled(provider: String) {
            Logger.log("LocationCtrl", "netLocationListener  onProviderDisabled  provider: $provider")
        }
    }

    /**
     * Asks for at most one address. An IOException or an empty result ends the call silently,
     * without invoking the callback. Only the locality is delivered, so an address without one is
     * logged but never reported. adminArea is only logged.
     */
    private fun reverseGeocode(location: Location) {
        val geoCoder = Geocoder(mContext)
        val locationList = try {
            geoCoder.getFromLocation(location.latitude, location.longitude, 1)
        } catch (e: IOException) {
            null
        }
        if (locationList.isNullOrEmpty()) {
            return
        }

        for (address in locationList) Logger.log("LocationCtrl", address.toString())

        val city = locationList[0].adminArea
        val locality = locationList[0].locality
        locality?.let { callback.invoke(it) }
        Logger.log("LocationCtrl", "city: $city  locality: $locality")
    }

    /**
     * The callback can fire many times: once for a cached fix, then again for each update from
     * either provider. Updates come at most about once a second, and only after the device moves
     * 10 metres.
     */
    fun start(context: Context, callback: (String) -> Unit) {
        this.callback = callback
        this.mContext = context
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val criteria = Criteria()//创建LocationCriteria对象
        criteria.accuracy = Criteria.ACCURACY_FINE//设置获取精度
        criteria.isAltitudeRequired = false//是否需要海拔信息
        criteria.isBearingRequired = false//是否需要方位信息
        criteria.isCostAllowed = true//是否允许付费
        criteria.powerRequirement = Criteria.POWER_LOW//耗电量
        // The true flag limits the choice to enabled providers. provider is null when none
        // qualifies, and the cached-fix step is then skipped.
        val provider = locationManager.getBestProvider(criteria, true)
        // Returns only when both fine and coarse permission are denied. If either one is granted,
        // setup goes on.
        if (ContextCompat.checkSelfPermission(context, permissions[0]) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, permissions[1]) != PackageManager.PERMISSION_GRANTED) {
            Logger.log("LocationCtrl", "not location permission")
            return
        }
        Logger.log("LocationCtrl", "provider: $provider")
        val myLocation = if (provider != null) locationManager.getLastKnownLocation(provider) else null
        if (myLocation != null) {
            Logger.log("LocationCtrl", "lat: ${myLocation.latitude}   long: ${myLocation.longitude}")
            reverseGeocode(myLocation)
        }

        /* 获取当前的位置，最小时间间隔为1000ms， 最小距离间隔10米  */
        if (ContextCompat.checkSelfPermission(context, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            // GPS updates are requested only with fine permission. With coarse permission alone,
            // just the network listener is registered.
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                1000, 10f,
                gpsListener
            )
        }
        // Registered whenever start gets this far, that is, with either permission granted.
        locationManager.requestLocationUpdates(
            LocationManager.NETWORK_PROVIDER,
            1000, 10f,
            networkListener
        )
    }

    /**
     * locationManager is lateinit and is assigned only in start, so calling stop before start
     * throws.
     */
    fun stop() {
        locationManager.removeUpdates(gpsListener)
        locationManager.removeUpdates(networkListener)
    }

}
