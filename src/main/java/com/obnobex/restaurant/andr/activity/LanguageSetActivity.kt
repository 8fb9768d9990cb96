/*
 * Lets the user pick Chinese, English or Khmer and applies the choice by restarting the app. The
 * field flag holds the pending choice. It starts from the stored preference and is updated by the
 * row taps and the checkbox listeners, which keep the three boxes mutually exclusive. Pressing
 * save persists flag, updates the application-wide language and relaunches MainActivity on a fresh
 * task.
 */
package com.obnobex.restaurant.andr.activity

import android.content.Intent
import android.widget.Button
import com.evrinex.base.BaseActivity
import com.evrinex.base.util.language.LocalManageUtil
import com.evrinex.base.util.language.SPUtilLanguage
import com.obnobex.restaurant.andr.R
import com.obnobex.restaurant.andr.RestaurantApplication
import com.obnobex.restaurant.andr.utils.singleClick
import kotlinx.android.synthetic.main.activity_language_set.*

class LanguageSetActivity : BaseActivity() {
    // Pending language constant from SPUtilLanguage; nothing is saved until the save button is
    // pressed.
    private var flag = 0

    override fun setRootView() {
        setContentView(R.layout.activity_language_set)
    }

    override fun initWidget() {
        super.initWidget()
        tvTitle.text = getString(R.string.title_language_set)
        val btnOK = findViewById<Button>(R.id.btn_submit)
        btnOK.text = getString(R.string.save)
        // The lambda reads flag when clicked, so it saves the latest choice, not the value at
        // setup.
        btnOK.singleClick {
            setAppLanguage(flag)
        }

        //判断当前语言
        val sp = SPUtilLanguage.getInstance(applicationContext)
        // The boxes are set here before any change listener is attached below, so this initial
        // state does not fire them. A stored value matching no case leaves every box unchecked and
        // flag unchanged.
        flag = sp.selectLanguage
        when (flag) {
            SPUtilLanguage.LANGUAGE_CHINESE -> {
                cbEnglish.isChecked = false
                cbKhmer.isChecked = false
                cbChinese.isChecked = true
            }
            SPUtilLanguage.LANGUAGE_ENGLISH -> {
                cbKhmer.isChecked = false
                cbChinese.isChecked = false
                cbEnglish.isChecked = true
            }
            SPUtilLanguage.LANGUAGE_KHMER -> {
                cbEnglish.isChecked = false
                cbChinese.isChecked = false
                cbKhmer.isChecked = true
            }
            else -> {
            }
        }

        rlChinese.singleClick {
            switchLanguage(R.id.rlChinese)
        }
        rlEnglish.singleClick {
            switchLanguage(R.id.rlEnglish)
        }
        rlKhmer.singleClick {
            switchLanguage(R.id.rlKhmer)
        }
        // Checking a box unchecks the other two. Those unchecks call their listeners with false,
        // which do nothing. Unchecking a box directly leaves flag at its last value.
        cbChinese.setOnCheckedChangeListener() {_,isChecked ->
            if (isChecked) {
                flag = SPUtilLanguage.LANGUAGE_CHINESE
                cbEnglish.isChecked = false
                cbKhmer.isChecked = false
            }
        }
        cbEnglish.setOnCheckedChangeListener() {_,isChecked ->
            if (isChecked) {
                flag = SPUtilLanguage.LANGUAGE_ENGLISH
                cbKhmer.isChecked = false
                cbChinese.isChecked = false
            }
        }
        cbKhmer.setOnCheckedChangeListener() { _, isChecked ->
            if (isChecked) {
                flag = SPUtilLanguage.LANGUAGE_KHMER
                cbEnglish.isChecked = false
                cbChinese.isChecked = false
            }
        }
    }

    // Maps a tapped row to its language. Tapping the row that is already checked only reassigns
    // flag. Otherwise, checking the box also fires its listener, which sets the same flag again.
    private fun switchLanguage(vId: Int) {
        when (vId) {
            R.id.rlChinese -> {
                flag = SPUtilLanguage.LANGUAGE_CHINESE
                if (cbChinese.isChecked) {
                    return
                } else {
                    cbEnglish.isChecked = false
                    cbKhmer.isChecked = false
                    cbChinese.isChecked = true
                }
            }
            R.id.rlEnglish -> {
                flag = SPUtilLanguage.LANGUAGE_ENGLISH
                if (cbEnglish.isChecked) {
                    return
                } else {
                    cbChinese.isChecked = false
                    cbKhmer.isChecked = false
                    cbEnglish.isChecked = true
                }
            }
            R.id.rlKhmer -> {
                flag = SPUtilLanguage.LANGUAGE_KHMER
                if (cbKhmer.isChecked) {
                    return
                } else {
                    cbChinese.isChecked = false
                    cbEnglish.isChecked = false
                    cbKhmer.isChecked = true
                }
            }
            else -> {}
        }
    }


    // Saves the language both to storage and to RestaurantApplication.language, so the restarted
    // screens can use it.
    private fun setAppLanguage(languageFlag: Int) {
        //保存设置的语言
        showRoundProcessDialog(true)
        LocalManageUtil.saveSelectLanguage(context, languageFlag)
        RestaurantApplication.language = languageFlag
        // 重新启动
        val btnOK = findViewById<Button>(R.id.btn_submit)
        // The relaunch is delayed by 100 ms after the progress dialog is shown. NEW_TASK plus
        // CLEAR_TASK discards the existing back stack, so every screen is rebuilt under the new
        // language.
        btnOK.postDelayed({
            dismissProcessDialog()
            val execRestartIntent = Intent(this, MainActivity::class.java)
            execRestartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            execRestartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(execRestartIntent)
        }, 100)
    }
}
