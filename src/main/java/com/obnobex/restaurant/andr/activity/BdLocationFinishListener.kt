/*
 * Takes the result of a location lookup and writes it into the address screen. The city name goes
 * to one view, and the address plus the location description goes to another, joined by a space.
 * For example, address "A" with description "B" becomes "A B".
 */
package com.obnobex.restaurant.andr.activity

import android.widget.TextView

import com.jointem.baidu_lbs.LocateCity
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.utils.LocationWrap

class BdLocationFinishListener(private val activity: DefAddressAddLocationActivity) : LocationWrap.OnLocationFinishListener {
    override fun locationFinish(city: LocateCity?) {
        if (city != null) {
            val tvName = activity.findViewById<TextView>(R.id.tv_city_name)
            tvName.text = city.cityName
            val sb = StringBuilder()
            sb.append(city.address)
            if (city.locationDescribe.isNotEmpty()) {
                sb.append(" ").append(city.locationDescribe)
            }
            val mAddressTV = activity.findViewById<TextView>(R.id.tvLocationInfo)
            mAddressTV.text = sb.toString()
        }
        // This runs even when city is null, so the label that ReLocationClickListener set to its
        // in-progress text is always put back.
        activity.findViewById<TextView>(R.id.tvReLocation).text = activity.getString(R.string.re_location)
    }
}
