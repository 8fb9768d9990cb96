/*
 * Click handler for the re-locate button, written as a function type so singleClick can take it
 * directly. It switches the label to the in-progress text, then starts the Baidu or the Google
 * location wrapper, chosen by RestaurantApplication.isUserBdLocation. Each wrapper gets a finish
 * listener that updates the same activity.
 */
package com.obnobex.restaurant.andr.activity

import android.view.View
import android.widget.TextView

import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.utils.GoogleLocationWrap
import com.obnobex.restaurant.andr.utils.LocationWrap

class ReLocationClickListener(private val activity: DefAddressAddLocationActivity) : (View?) -> Unit {
    override fun invoke(view: View?) {
        activity.findViewById<TextView>(R.id.tvReLocation).text = activity.getString(R.string.location_ing)
        if (RestaurantApplication.isUserBdLocation) {
            LocationWrap.getInstance().setOnLocationFinishListener(BdLocationFinishListener(activity))
            LocationWrap.getInstance().initLocation()
        } else {
            GoogleLocationWrap.getInstance()
                    .setOnLocationFinishListener(GoogleLocationFinishListener(activity))
                    .startLocation()
        }
    }

}
