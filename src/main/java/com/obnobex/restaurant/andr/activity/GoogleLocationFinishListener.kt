/*
 * Handles the outcome of a Google location request for the address screen. On success it writes
 * the city name and an address line into its views; the line is the address, then a space and the
 * description when that is non-null and non-empty. On failure it shows a location-failed toast.
 * Both paths reset the re-locate label that ReLocationClickListener changed to its in-progress
 * text.
 */
package com.obnobex.restaurant.andr.activity

import android.widget.TextView

import com.jointem.baidu_lbs.LocateCity
import com.evrinex.base.util.showToast
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.utils.GoogleLocationWrap

class GoogleLocationFinishListener(private val activity: DefAddressAddLocationActivity) : GoogleLocationWrap.OnLocationFinishListener {
    override fun locationFinish(locateCity: LocateCity?) {
        if (locateCity != null) {
            val tvName = activity.findViewById<TextView>(R.id.tv_city_name)
            tvName.text = locateCity.cityName
            val sb = StringBuilder()
            sb.append(locateCity.address)
            if (locateCity.locationDescribe != null && locateCity.locationDescribe.isNotEmpty()) {
                sb.append(" ").append(locateCity.locationDescribe)
            }
            val mAddressTV = activity.findViewById<TextView>(R.id.tvLocationInfo)
            mAddressTV.text = sb.toString()
        }
        activity.findViewById<TextView>(R.id.tvReLocation).text = activity.getString(R.string.re_location)
    }

    /**
     * The message passed in is not shown; the fixed location_fail string is toasted instead.
     */
    override fun fail(message: String?) {
        activity.showToast(activity.getString(R.string.location_fail))
        activity.findViewById<TextView>(R.id.tvReLocation).text = activity.getString(R.string.re_location)
    }
}
