/*
 * Shows one goods item: its id comes from the launching intent's extras, and a detail request for
 * that id fills the image, name, score, monthly sales, prices and description views from the
 * returned bean. initData has to run before loadData, or the request goes out with the default id.
 * Request errors are shown as a toast.
 */
package com.obnobex.restaurant.andr.activity

import android.text.method.ScrollingMovementMethod
import com.evrinex.base.BaseActivity
import com.evrinex.base.util.showToast
import com.evrinex.plugin.request.rx.BaseSubscriber
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.bean.GoodsDetailBean
import com.obnobex.restaurant.andr.param.ReqParamsGoodsDetail
import com.obnobex.restaurant.andr.request.GoodsInfoInterface
import com.obnobex.restaurant.andr.utils.handleScore
import com.obnobex.restaurant.andr.utils.loadImage
import kotlinx.android.synthetic.main.activity_goods_detail.*

class GoodsDetailActivity : BaseActivity() {
    // Stays -1 when the intent carries no extras, and that value is then sent in the request.
    private var id: Int = -1

    override fun setRootView() {
        setContentView(R.layout.activity_goods_detail)
    }

    override fun initData() {
        super.initData()
        intent?.extras?.let {
            // Bundle.getInt returns 0 when the extras exist but hold no "id" key.
            id = it.getInt("id")
        }
    }

    override fun initWidget() {
        super.initWidget()
        tvTitle.text = getString(R.string.title_goods_detail)

        // Lets the description view scroll its own text when it is longer than the view.
        tvGoodsDesc.movementMethod = ScrollingMovementMethod.getInstance()
    }

    override fun loadData() {
        super.loadData()

        val detail = ReqParamsGoodsDetail()
        detail.id = id
        GoodsInfoInterface.goodsDetail(this, detail, object : BaseSubscriber<GoodsDetailBean>(context, true) {
            override fun _onNext(t: GoodsDetailBean?) {
                // A null bean leaves every view as it was.
                t?.let {
                    imvGoodsImg.loadImage(it.pic, R.mipmap.img_def_goods_detail)
                    tvGoodsName.text = it.name
                    tvStar.text = it.score.handleScore().toString()
                    tvMonthlySales.text = String.format(getString(R.string.home_item_sales_volume), it.month_sale)
                    tvDiscountPrice.text = "${it.symbol}${it.price}"

                    // The strike-through is set on the paint, so the original price shows crossed
                    // out next to the discounted one.
                    tvPrice.paint.isStrikeThruText = true
                    tvPrice.text = "${it.symbol}${it.original_price}"

                    tvGoodsDesc.text = it.desc
                }

            }

            override fun _onError(code: String?, message: String?) {
                super._onError(code, message)
                // Only non-null messages are toasted, after the superclass has handled the error.
                message?.let { this@GoodsDetailActivity.showToast(it) }
            }
        })

    }


}
