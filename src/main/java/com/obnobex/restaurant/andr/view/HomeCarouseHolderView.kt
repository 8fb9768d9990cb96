/*
 * Creates one image view per banner page and loads each carousel item's picture into it. The
 * banner calls createView before UpdateUI, and UpdateUI writes into the view that createView
 * stored. Setting isFilletedOrner gives rounded corners of radius 40.
 */
package com.obnobex.restaurant.andr.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bigkoo.convenientbanner.holder.Holder
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.bean.CarouselBean
import com.obnobex.restaurant.andr.utils.loadImage

class HomeCarouseHolderView(val isFilletedOrner:Boolean=false) : Holder<CarouselBean> {
    private lateinit var imageView : ImageView

    override fun createView(context: Context?): View {
        if(isFilletedOrner){
            imageView = RoundCornerImageView(context)
            (imageView as RoundCornerImageView).setmBorderRadius(40);
        }else{
            imageView = ImageView(context)
        }
        // CENTER_CROP fills the page and crops overflow instead of leaving empty bands.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return imageView
    }

    override fun UpdateUI(context: Context?, position: Int, data: CarouselBean) {
        var pic = data.pic
        // A null pic throws here; one leading bar is stripped, so "|a.jpg" loads "a.jpg".
        if ( pic!!.startsWith("|")){
            pic =  pic.substring(1)
        }
        imageView.loadImage(pic, R.mipmap.img_def_goods_detail)
    }
}
