package com.obnobex.restaurant.andr

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import cn.sharesdk.facebook.Facebook
import cn.sharesdk.framework.Platform
import cn.sharesdk.wechat.friends.Wechat
import com.blankj.utilcode.util.CacheDiskUtils
import com.evrinex.dbhelper.GreenDaoManager
import com.evrinex.dbhelper.UserInfo
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obnobex.restaurant.andr.activity.ChooseAreaCodeActivity
import com.obnobex.restaurant.andr.activity.EditPwActivity
import com.obnobex.restaurant.andr.activity.LoginActivity
import com.obnobex.restaurant.andr.activity.MainActivity
import com.obnobex.restaurant.andr.activity.MemberInfoActivity
import com.obnobex.restaurant.andr.activity.PersonalInfoActivity
import com.obnobex.restaurant.andr.activity.RegisterActivity
import com.obnobex.restaurant.andr.activity.SettingsActivity
import com.obnobex.restaurant.andr.activity.WebViewActivity
import com.obnobex.restaurant.andr.utils.CipherUtils
import com.obnobex.restaurant.andr.utils.backgroundLogin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import standin.server.StandInServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Issue 6: log in, register, third-party sign-in and bind, password, profile, avatar, session, logout. */
class AccountJobsTest : AppTest() {

    /**
     * Without this reset, a profile left by one test would make a later WeChat or Facebook tap
     * succeed instead of cancelling.
     */
    @After
    fun noProfiles() {
        Platform.setStandInProfile(Wechat.NAME, null)
        Platform.setStandInProfile(Facebook.NAME, null)
    }

    /**
     * Reads strings through the app's context, so expected toasts and titles match whatever the
     * resources hold.
     */
    private fun str(id: Int) = app.app.getString(id)

    private fun post(route: String, body: String): JsonObject {
        val c = URL("http://127.0.0.1:8089/api/$route").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        c.outputStream.use { it.write(body.toByteArray()) }
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    /**
     * Hashes the password with MD5 as the server expects and returns only the envelope code, which
     * is "200" for an accepted login.
     */
    private fun serverLogin(mobile: String, pw: String) =
        post("v1/login", """{"area_code":"855","mobile":"$mobile","password":"${CipherUtils.md5(pw)}"}""")["code"].asString

    /**
     * The Me tab is item 2 of the tab bar, counting from 0.
     */
    private fun meTab() = app.item("tabs", 2)

    /** The person taps Submit and reads the toast it gives. */
    private fun submit(): String? { app.click("btn_submit"); return app.lastToast() }

    private fun login(mobile: String, pw: String) {
        app.type("etMobile", mobile); app.type("etPassword", pw)
        // Tapping the checkbox toggles it, so it is tapped only when unticked; a second tap would
        // untick it.
        if (!(app.view("cbAgreement") as android.widget.CheckBox).isChecked) app.click("cbAgreement")
        app.click("btn_submit")
    }

    /**
     * There is one fixed row id for the single stored user; load returns null once logged out.
     */
    private fun storedUser() = GreenDaoManager.getInstance(app.app).daoSession.userInfoDao.load(UserInfo.SINGLE_USER_ID)

    // ------------------------------------------------------------------ the jobs

    @Test
    fun logInWithPhoneAndPassword() {
        launchToMain(); meTab()
        app.click("tvMyMember") // behind the login: Login opens for a result
        assertTrue(app.top is LoginActivity)
        // Item 0 shows that the picker writes its code into the field; the login then goes ahead
        // with item 1.
        app.click("rlCountryCode2"); app.item("rv_dialog_bottom", 0)
        assertEquals("+86", app.text("tvCountryCode2"))
        app.click("rlCountryCode2"); app.item("rv_dialog_bottom", 1)
        login("12345678", "123456")
        assertTrue(app.top is MemberInfoActivity) // RESULT_OK went back and the screen went on
        assertEquals("12345678", storedUser().user_infos.mobile)
        // The login way is "0" after phone login, "1" after WeChat and "2" after Facebook, as
        // these tests check.
        assertEquals("0", CacheDiskUtils.getInstance().getString("keyLoginWay"))
        // the cache holds the password sealed, not the hash the server takes; a background login opens it
        assertNotEquals(CipherUtils.md5("123456"), CacheDiskUtils.getInstance().getString("keyUPW"))
        // Keeps the current token so the later check can tell that the background login replaced
        // it.
        val token = storedUser().uidAndTokens.tokens
        app.top!!.backgroundLogin()
        // The new token arrives later, so the check waits for a changed token rather than reading
        // it at once.
        assertTrue(app.waitFor { storedUser().uidAndTokens.tokens != token })
        app.back()
        assertEquals("Demo user", app.text("tvUserName"))
    }

    @Test
    fun registerANewAccountThatThenLogsIn() {
        // Unlike tvMyMember, tvGoToLogin opens Login with no screen waiting behind it.
        launchToMain(); meTab(); app.click("tvGoToLogin"); app.click("tvRegister")
        assertEquals(str(R.string.register), app.text("tvTitle"))
        app.type("etMobile", "99887766"); app.click("tvGetVerifyCode")
        // While the countdown runs, the button is disabled and its label ends in "S".
        assertFalse(app.view("tvGetVerifyCode").isEnabled)
        assertTrue(app.text("tvGetVerifyCode").endsWith("S"))
        // The second argument differs by flow in these tests: 1 for register, 2 for reset, 3 for
        // phone binding.
        app.type("etVerificationCode", StandInServer.lastSmsCode("99887766", 1)!!)
        app.type("etPassword", "654321"); app.type("etPasswordAgain", "654321"); app.click("cbAgreement")
        assertEquals(str(R.string.success), submit())
        // A successful registration lands back on Login, where the new account then logs in.
        assertTrue(app.top is LoginActivity)
        login("99887766", "654321")
        assertTrue(app.top is MainActivity)
        assertEquals("99887766", app.text("tvUserNo"))
    }

    @Test
    fun resetAForgottenPassword() {
        launchToMain(); meTab(); app.click("tvGoToLogin"); app.click("tvForgetPwd")
        assertEquals(str(R.string.title_find_pw), app.text("tvTitle"))
        // The reset form reuses the register screen with the agreement row hidden.
        assertEquals(View.GONE, app.view("ll_layout_agreement").visibility)
        app.type("etMobile", "12345678"); app.click("tvGetVerifyCode")
        app.type("etVerificationCode", StandInServer.lastSmsCode("12345678", 2)!!)
        app.type("etPassword", "abcdef"); app.type("etPasswordAgain", "abcdef")
        assertEquals(str(R.string.success), submit())
        // After the reset the old password is refused and the new one works.
        login("12345678", "123456")
        assertEquals("Wrong mobile number or password", app.lastToast())
        login("12345678", "abcdef")
        assertTrue(app.top is MainActivity)
    }

    @Test
    fun weChatSignInBindsAPhoneForANewAccountAndLogsABoundOneStraightIn() {
        Platform.setStandInProfile(Wechat.NAME, hashMapOf<String, Any>("openid" to "wx-1", "nickname" to "Sokha", "sex" to 2))
        launchToMain(); meTab(); app.click("tvMyMember")
        app.click("tvWeChat")
        // Without the agreement ticked, the tap only shows the agreement toast.
        assertEquals(str(R.string.pmt_user_agreement), app.lastToast())
        app.click("cbAgreement"); app.click("tvWeChat")
        assertTrue(app.top is RegisterActivity)
        // A WeChat account with no bound phone opens Register in bind-phone mode, with the
        // password fields hidden.
        assertEquals(str(R.string.title_bind_phone), app.text("tvTitle"))
        assertEquals(View.GONE, app.view("ll_password_layout").visibility)
        app.type("etMobile", "77665544"); app.click("tvGetVerifyCode")
        app.type("etVerificationCode", StandInServer.lastSmsCode("77665544", 3)!!); app.click("cbAgreement")
        app.click("btn_submit")
        assertTrue(app.top is MemberInfoActivity) // Register and Login closed, Login with RESULT_OK
        assertEquals("Sokha", RestaurantApplication.getUserInfo().user_infos.nickname)
        assertEquals("1", CacheDiskUtils.getInstance().getString("keyLoginWay"))
        // Logs out from Settings, then signs in with the same WeChat profile.
        app.back(); app.click("tvSetting"); app.click("btn_submit") // log out
        app.click("cbAgreement"); app.click("tvWeChat")
        // This time the account is already bound, so Login closes at once and Settings stays on
        // top.
        assertTrue(app.top is SettingsActivity)
        // The stored mobile is the one bound earlier, which shows it is the same account.
        assertEquals("77665544", RestaurantApplication.getUserInfo().user_infos.mobile)
    }

    @Test
    fun areaCodePickerHandsThePickedCodeToLogin() {
        launchToMain(); meTab(); app.click("tvGoToLogin")
        val login = app.top!!
        login.startActivityForResult(Intent(login, ChooseAreaCodeActivity::class.java), 17) // nothing in the app starts it
        app.settle()
        // The area code list has loaded once the screen text contains "Australia".
        assertTrue(app.describeScreen().contains("Australia"))
        app.item("ptrRecycler", 0)
        assertTrue(app.top is LoginActivity)
        assertEquals("+61", app.text("tvCountryCode2"))
    }

    @Test
    fun aSessionEndedOnTheServerLogsOutLocallyOnTheNextCall() {
        // Logs in through the UI, so the server session and the stored session match.
        launchToMain(); meTab(); app.click("tvGoToLogin"); login("12345678", "123456")
        val uid = RestaurantApplication.getUserInfo().uidAndTokens
        // Ends the session on the server without the app knowing about it.
        post("v1/logout", """{"user_id":"${uid.user_id}","tokens":"${uid.tokens}"}""")
        // The next authenticated call, a nickname change, meets the ended session; the checks
        // below show that memory, the database row and the sealed password are all cleared.
        app.click("imvEdit"); app.click("tvNickname"); app.type("etNickName", "Bopha"); app.click("btn_submit")
        assertNull(RestaurantApplication.getUserInfo())
        assertNull(storedUser())
        assertNull(CacheDiskUtils.getInstance().getString("keyUPW"))
        app.back(); app.back()
        assertTrue(app.top is MainActivity)
        // The Me tab offers the login entry again.
        assertEquals(View.VISIBLE, app.view("tvGoToLogin").visibility)
    }

    @Test
    fun logOutFromSettings() {
        // storeSession seeds a logged-in user; its tokens are kept to check the server afterwards.
        val session = storeSession()
        launchToMain(); meTab(); app.click("tvSetting")
        app.click("btn_submit")
        assertTrue(app.top is LoginActivity)
        assertNull(RestaurantApplication.getUserInfo())
        assertNull(storedUser())
        val tokens = session.uidAndTokens
        assertEquals("100008", post("v1/userCenter", """{"user_id":"${tokens.user_id}","tokens":"${tokens.tokens}"}""")["code"].asString)
        app.back()
        // Once logged out, the logout button is hidden.
        assertEquals(View.GONE, app.view("btn_submit").visibility)
    }

    @Test
    fun changeThePassword() {
        storeSession()
        launchToMain(); meTab(); app.click("tvSetting"); app.click("tvEditPw")
        // The new password has 7 characters, which passes the length rule.
        app.type("etOldPw", "123456"); app.type("etNewPw", "7654321"); app.type("etNewPwAgain", "7654321")
        assertEquals(str(R.string.success), submit())
        // A password change ends the session and opens Login.
        assertTrue(app.top is LoginActivity)
        assertNull(RestaurantApplication.getUserInfo())
        // Only the new password is accepted by the server.
        assertEquals("200", serverLogin("12345678", "7654321"))
        assertFalse(serverLogin("12345678", "123456") == "200")
    }

    @Test
    fun personalInfoShowsTheStoredUser() {
        storeSession()
        launchToMain(); meTab(); app.click("imvEdit")
        assertTrue(app.top is PersonalInfoActivity)
        assertEquals("Demo user", app.text("tvNickname"))
        // The seeded user's sex shows as the man string.
        assertEquals(str(R.string.man), app.text("tvSex"))
        assertEquals("12345678", app.text("tvPhone"))
        assertEquals("demo@example.com", app.text("tvEmail"))
    }

    @Test
    fun editNicknameSexAndEmail() {
        storeSession()
        launchToMain(); meTab(); app.click("imvEdit")
        app.click("tvNickname"); app.type("etNickName", "Bopha"); app.click("btn_submit")
        app.click("tvSex"); app.click("radioButton_female"); app.click("btn_submit")
        // The email editor reuses the etNickName field.
        app.click("tvEmail"); app.type("etNickName", "bopha@example.com"); app.click("btn_submit")
        assertEquals("Bopha", app.text("tvNickname"))
        assertEquals(str(R.string.woman), app.text("tvSex"))
        assertEquals("bopha@example.com", storedUser().user_infos.email)
        app.back()
        assertEquals("Bopha", app.text("tvUserName"))
        assertTrue(URL("http://127.0.0.1:8089/admin/users").readText().contains("Bopha"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding and compressing, as in the start command
    fun changeTheAvatar() {
        // a photo on the phone, too big to upload as it is (Luban compresses files over 60 KB)
        val picture = File.createTempFile("photo", ".png")
        // A fixed seed gives the same noisy image on every run, and random pixels keep the PNG
        // from compressing below the 60 KB checked next.
        val random = java.util.Random(1)
        val image = java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 300) for (y in 0 until 300) image.setRGB(x, y, random.nextInt())
        javax.imageio.ImageIO.write(image, "png", picture)
        assertTrue(picture.length() > 60 * 1024)
        launchToMain(); app.click("imv_avatar") // logged out: the profile asks for a login first
        assertTrue(app.top is LoginActivity)
        login("12345678", "123456")
        assertTrue(app.top is PersonalInfoActivity)
        // a crop that gave a broken file: the upload tells its failure, nothing is sent
        app.click("imv_avatar")
        // answerOutside answers the oldest waiting outside screen: first the picker, then the crop
        // screen, whose output is this 70 KB file of zero bytes.
        app.answerOutside(Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        app.answerOutside(Activity.RESULT_OK, Intent(), File.createTempFile("crop", ".png").apply { writeBytes(ByteArray(70 * 1024)) })
        // The upload reports the undecodable crop in a toast, and the user stays on the profile.
        assertTrue(app.waitFor { app.lastToast()?.contains("not a decodable image") == true })
        assertTrue(app.top is PersonalInfoActivity)
        app.click("imv_avatar")
        assertEquals(Intent.ACTION_GET_CONTENT, app.outside.first().intent.action) // Matisse hands on to the picker
        app.answerOutside(Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // After the pick comes the crop request.
        assertEquals("com.android.camera.action.CROP", app.outside.first().intent.action)
        // The photo itself is given as the crop's output.
        app.answerOutside(Activity.RESULT_OK, Intent(), picture)
        // The stored avatar address changes to the uploaded file's path once the upload finishes.
        assertTrue(app.waitFor { storedUser().user_infos.avatar.contains("/files/avatars/u1-") })
        val served = URL(storedUser().user_infos.avatar).openConnection() as HttpURLConnection
        assertEquals(200, served.responseCode)
        // The served file is non-empty and smaller than the photo, so it was compressed before
        // upload.
        assertTrue(served.inputStream.readBytes().size in 1 until picture.length())
        app.back(); meTab() // the My tab, opened after the upload, shows the new address
        // The view's tag holds the image load request; reflection reads its private model field to
        // compare the loaded address with the stored one.
        val request = app.view("imv_avatar").tag
        assertEquals(storedUser().user_infos.avatar, request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request).toString())
    }

    // ------------------------------------------------------------------ rules and error branches

    @Test
    fun loginChecksComeInOrderThenTheServerAnswersAndTheAgreementOpens() {
        // Each submit shows the first failing check, and filling one field at a time walks the
        // order: phone, password, length (5 characters is too short), agreement, then the server's
        // answer.
        launchToMain(); meTab(); app.click("tvGoToLogin")
        assertEquals(str(R.string.hint_input_phone), submit())
        app.type("etMobile", "12345678")
        assertEquals(str(R.string.hint_input_pw), submit())
        app.type("etPassword", "12345")
        assertEquals(str(R.string.pmt_pw_length), submit())
        app.type("etPassword", "654321")
        assertEquals(str(R.string.pmt_user_agreement), submit())
        app.click("cbAgreement")
        assertEquals("Wrong mobile number or password", submit())
        assertTrue(app.top is LoginActivity)
        val tv = app.view("tvAgreement") as TextView
        (tv.text as Spanned).getSpans(0, tv.text.length, ClickableSpan::class.java)[0].onClick(tv) // the link's tap
        // Lets the link's start of the web screen finish before checking the top activity.
        app.settle()
        assertTrue(app.top is WebViewActivity)
    }

    @Test
    fun registerAndResetFormsCheckTheirFieldsInOrder() {
        launchToMain(); meTab(); app.click("tvGoToLogin"); app.click("tvRegister")
        // The code button checks the phone before anything else.
        app.click("tvGetVerifyCode")
        assertEquals(str(R.string.hint_input_phone), app.lastToast())
        assertEquals(str(R.string.hint_input_phone), submit())
        app.type("etMobile", "99887766")
        assertEquals(str(R.string.hint_input_verification_code), submit())
        // A made-up code passes the local check; the server later refuses it because no code was
        // requested.
        app.type("etVerificationCode", "000000")
        assertEquals(str(R.string.hint_input_pw), submit())
        app.type("etPassword", "12345")
        assertEquals(str(R.string.pmt_pw_length), submit())
        app.type("etPassword", "123456")
        assertEquals(str(R.string.hint_input_pw_again), submit())
        app.type("etPasswordAgain", "123457")
        assertEquals(str(R.string.pmt_pw_is_different), submit())
        app.type("etPasswordAgain", "123456")
        assertEquals(str(R.string.pmt_user_agreement), submit())
        app.click("cbAgreement")
        assertEquals("Please get a verification code first", submit())
        // On the reset form, an empty new password gets its own prompt before the mismatch check.
        app.back(); app.click("tvForgetPwd")
        app.type("etMobile", "12345678"); app.type("etVerificationCode", "000000")
        assertEquals(str(R.string.hint_input_new_pw), submit())
        app.type("etPassword", "abcdef"); app.type("etPasswordAgain", "abcdeg")
        assertEquals(str(R.string.pmt_pw_is_different), submit())
    }

    @Test
    fun facebookProfileMapsToTheAccountAndNoProfileIsACancel() {
        // With no Facebook profile set, the platform reports a cancel, shown as "onCancel".
        launchToMain(); meTab(); app.click("tvGoToLogin"); app.click("cbAgreement")
        app.click("tvFacebook")
        assertEquals("onCancel", app.lastToast())
        // The avatar address is nested under picture, data, url.
        Platform.setStandInProfile(Facebook.NAME, hashMapOf<String, Any>("id" to "fb-9", "name" to "Dara", "gender" to "female",
            "picture" to mapOf("data" to mapOf("url" to "http://127.0.0.1:8089/images/avatar_default.png"))))
        app.click("tvFacebook")
        app.type("etMobile", "55443322"); app.click("tvGetVerifyCode")
        app.type("etVerificationCode", StandInServer.lastSmsCode("55443322", 3)!!); app.click("cbAgreement")
        app.click("btn_submit")
        val infos = RestaurantApplication.getUserInfo().user_infos
        assertEquals("Dara", infos.nickname)
        // A "female" gender is stored as sex 2.
        assertEquals(2, infos.sex)
        assertEquals("2", CacheDiskUtils.getInstance().getString("keyLoginWay"))
    }

    @Test
    fun changePasswordChecksItsFieldsAndShowsTheServersRefusal() {
        storeSession()
        launchToMain(); meTab(); app.click("tvSetting"); app.click("tvEditPw")
        assertEquals(str(R.string.hint_input_old_pw), submit())
        app.type("etOldPw", "000000")
        assertEquals(str(R.string.hint_input_new_pw), submit())
        app.type("etNewPw", "12345")
        assertEquals(str(R.string.pmt_pw_length), submit())
        app.type("etNewPw", "7654321")
        assertEquals(str(R.string.hint_input_new_pw_again), submit())
        app.type("etNewPwAgain", "7654322")
        assertEquals(str(R.string.pmt_pw_is_different), submit())
        // A failing local check leaves the user on the change-password screen.
        assertTrue(app.top is EditPwActivity)
        app.type("etNewPwAgain", "7654321")
        // The server refuses the wrong old password, and the session stays in place.
        assertEquals("The old password is wrong", submit())
        assertTrue(RestaurantApplication.getUserInfo() != null)
    }
}
