/*
 * Collects a user's name, user ID and email, checks them, sends them to a login service and, on
 * success, saves the login locally and pulls server settings into local Realm storage before
 * opening HomeActivity. onCreate opens one Realm instance that every later method reaches through
 * mRealmManager, fills the fields from any saved login and starts the storage-permission check. A
 * tap on the OK button runs callLogin, validate, doLogin and getSettingsFromServer in that order,
 * and settings are requested only after a login response with status 1. Each network step runs
 * inside a coroutine whose body switches to the main dispatcher, so its view reads and dialogs run
 * on the main thread.
 */
package com.telsavik.pictamail.Activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.util.Patterns
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.example.irisfbr.database.RealmManager
import com.dalvalia.kotlin.UtilMethods
import com.telsavik.pictamail.HomeActivity
import com.telsavik.pictamail.Models.EmailConfigurationModel
import com.telsavik.pictamail.Models.EmailSettingsModel
import com.telsavik.pictamail.Models.LoginModel
import com.telsavik.pictamail.Models.LoginRequestModel
import com.telsavik.pictamail.Models.SmsConfigurationModel
import com.telsavik.pictamail.R
import com.telsavik.pictamail.SharedResources
import com.telsavik.pictamail.Utility.RetrofitFactory

import io.realm.Realm

import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registers itself as the click listener, so onClick picks the action by view id.
 */
class LoginActivity : AppCompatActivity(),View.OnClickListener {
    /**
     * Wraps realmObject, and every read and write of the login and the settings goes through it,
     * so it is only usable after onCreate has set it.
     */
    var mRealmManager: RealmManager? = null
    var realmObject: Realm? = null
    /**
     * Request code passed when starting the all-files-access screen and matched again in
     * onActivityResult.
     */
    val MANAGER_RESULT_CODE = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // This Realm instance is held for the activity's lifetime, backs mRealmManager and is
        // closed in onDestroy.
        realmObject = Realm.getDefaultInstance()
        mRealmManager=RealmManager(realmObject!!)

        // A null result means no saved login, and the three fields then stay empty.
        val loginobj = mRealmManager?.getLogin();
        if (loginobj != null) {
            nameET.setText(loginobj.name)
            uidET.setText(loginobj.uid)
            emailET.setText(loginobj.emailId)
        }

        // A versionName of "1.4" shows as "V 1.4".
        versionLbl.setText("V "+getAppVersionName())

        btn_ok.setOnClickListener(this)

        // Runs on every creation, so the access screen opens again each time this activity is
        // created while access is not granted.
        checkPermissionsAndroidR();
    }
    fun getAppVersionName(): String {
        return packageManager.getPackageInfo(packageName, 0).versionName
    }
    /**
     * Checks name, then user ID, then email, and stops at the first failure so only one dialog
     * shows. Only the email gets a format check, and isNullOrEmpty does not trim, so a name of "
     * " passes.
     */
    fun validate(): Boolean {
        val txtName = nameET!!.text
        if (txtName.isNullOrEmpty()) {
            SharedResources.showErrorDialog(this, "Please enter valid name")
            return false
        }
        val txtUid = uidET!!.text
        if (txtUid.isNullOrEmpty()) {
            SharedResources.showErrorDialog(this, "Mailbox enter valid User ID")
            return false
        }
        val txtEmail = emailET!!.text.toString()

        if (isEmailValid(txtEmail) == false) {
            SharedResources.showErrorDialog(this, "Please enter valid email")
            return false
        }
        return true
    }
    fun isEmailValid(email: String): Boolean {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
    override fun onClick(v: View?) {
        // Only btn_ok has this listener set, so any other id falls through with no action.
        when (v!!.id) {
            R.id.btn_ok -> {
                callLogin()
            }
        }
    }
    fun callLogin(){
        if (validate()) {
            var loginModel=LoginRequestModel()
            loginModel.userName=nameET!!.text.toString()
            loginModel.email=emailET!!.text.toString()
            loginModel.userId=uidET!!.text.toString()

            doLogin(loginModel)
        }
    }
    fun doLogin(loginReqModel: LoginRequestModel) {
        var context: Context = this
        // Connectivity is checked before the spinner appears, so the offline path shows only a
        // toast.
        if (UtilMethods.isConnectedToInternet(context)) {
            UtilMethods.showLoading(context)
            val apiInterface = RetrofitFactory.webApiCallLogin()
            // The coroutine starts on IO and at once switches to Main, so the whole body runs on
            // the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    try {
                        val loginResponse = apiInterface.doLogin(loginReqModel)
                        // The spinner is hidden before the status is checked, because
                        // getSettingsFromServer shows its own.
                        UtilMethods.hideLoading()
                        // Only status 1 counts as success. Any other value shows a dialog, and
                        // nothing is saved.
                        if (loginResponse.status==1) {
                            var loginModel=LoginModel()
                            // The saved values are read again from the fields at response time,
                            // not taken from loginReqModel, and macID is set to an empty string.
                            loginModel.name=nameET!!.text.toString()
                            loginModel.uid=uidET!!.text.toString()
                            loginModel.emailId=emailET!!.text.toString()
                            loginModel.macID=""
                            mRealmManager!!.addLogin(loginModel)
                            // The settings request is chained here, so it only happens after the
                            // login is stored.
                            getSettingsFromServer(loginReqModel)
                        } else {
                            SharedResources.showErrorDialog(this@LoginActivity, "Something went wrong, please verify login information or contact your administrator.")
                        }
                    } catch (exception: Exception) {
                        // An exception from the request or from saving hides the spinner and shows
                        // the exception text as a toast.
                        UtilMethods.hideLoading()
                        UtilMethods.showLongToast(this@LoginActivity, exception.toString())
                    }

                }
            }
        } else {
            UtilMethods.showLongToast(context, "No Internet Connection!")
        }
    }
    // On Android 11+ asks for all-files access; otherwise creates the app folder right away.
    fun checkPermissionsAndroidR() {
        // The SDK check is needed because isExternalStorageManager exists only from API 30 (R).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                try {
                    // Tries the per-app access screen first, addressed by a package URI. If
                    // starting it throws, the catch opens the general all-files-access screen with
                    // the same request code.
                    val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                    intent.data = Uri.parse("package:" + applicationContext.packageName)
                    startActivityForResult(intent, MANAGER_RESULT_CODE)
                } catch (e: Exception) {
                    val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                    startActivityForResult(intent, MANAGER_RESULT_CODE)
                }
            } else {
                UtilMethods.createPictamailFolder()
            }
        } else {
            UtilMethods.createPictamailFolder()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to the result of the request started in checkPermissionsAndroidR.
        if (requestCode == MANAGER_RESULT_CODE) {
            if (resultCode == RESULT_OK) {
                if (Environment.isExternalStorageManager()) {
                }
            }

        }
    }
    /**
     * Fetches settings for the entered user ID and merges them into the locally stored email,
     * email-text and SMS records.
     */
    fun getSettingsFromServer(loginModel: LoginRequestModel) {
        var context: Context = this
        if (UtilMethods.isConnectedToInternet(context)) {
            UtilMethods.showLoading(context)
            val apiInterface = RetrofitFactory.webApiCallSettings()
            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    try {
                        val userID=loginModel.userId
                        val settingsModel = apiInterface.getSettingsFromServer(userID)
                        // Each record is loaded from storage, or created when none exists, so
                        // fields the server leaves out keep their stored values.
                        val emailConfigObj:EmailConfigurationModel = mRealmManager!!.getEmailConfigurationsOBJ()?: EmailConfigurationModel()
                        val emailSettingsOBJ:EmailSettingsModel=mRealmManager!!.getEmailSettingsOBJ()?: EmailSettingsModel()
                        val smsConfigurationsOBJ:SmsConfigurationModel=mRealmManager!!.getSmsConfigurationsOBJ() ?: SmsConfigurationModel()

                        // A field is overwritten only when the server sends a non-empty value. A
                        // null or "" smtpServer keeps the old smtp.
                        if(settingsModel.smtpServer.isNullOrEmpty()==false){
                            emailConfigObj.smtp=settingsModel.smtpServer
                        }
                        if(settingsModel.smtpUsername.isNullOrEmpty()==false){
                            emailConfigObj.username=settingsModel.smtpUsername
                        }
                        if(settingsModel.smtpPassword.isNullOrEmpty()==false){
                           emailConfigObj.password=settingsModel.smtpPassword
                        }
                        // Copied every time with no emptiness check, so the server's value always
                        // replaces the stored one.
                        emailConfigObj.isSsl=settingsModel.smtpIsSSL

                        if(settingsModel.emailSubjectPackage.isNullOrEmpty()==false){
                            emailSettingsOBJ.subject=settingsModel.emailSubjectPackage
                        }
                        if(settingsModel.emailBodyPackage.isNullOrEmpty()==false){
                            emailSettingsOBJ.body=settingsModel.emailBodyPackage
                        }
                        if(settingsModel.emailLetterSubject.isNullOrEmpty()==false){
                            emailSettingsOBJ.subject_Letter=settingsModel.emailLetterSubject
                        }
                        if(settingsModel.emailLetterBody.isNullOrEmpty()==false){
                            emailSettingsOBJ.body_Letter=settingsModel.emailLetterBody
                        }
                        if(settingsModel.emailSMSBody.isNullOrEmpty()==false){
                            emailSettingsOBJ.body_sms=settingsModel.emailSMSBody
                        }

                        if(settingsModel.accountSID.isNullOrEmpty()==false){
                            smsConfigurationsOBJ.accountSid=settingsModel.accountSID
                        }
                        if(settingsModel.accountToken.isNullOrEmpty()==false){
                            smsConfigurationsOBJ.accountToken=settingsModel.accountToken
                        }
                        if(settingsModel.phoneNumber.isNullOrEmpty()==false){
                            smsConfigurationsOBJ.phoneNumber=settingsModel.phoneNumber
                        }
                        // All three records are written back after the merge, before the home
                        // screen opens.
                        mRealmManager!!.insertEmailConfigurationInDb(emailConfigObj)
                        mRealmManager!!.insertEmailSettingsInDb(emailSettingsOBJ)
                        mRealmManager!!.insertSmsConfigurationInDb(smsConfigurationsOBJ)
                        print(settingsModel);
                        // finish is not called, so this screen stays on the back stack under
                        // HomeActivity.
                        val i = Intent(this@LoginActivity, HomeActivity::class.java)
                        startActivity(i)
                        UtilMethods.hideLoading()
                    } catch (exception: Exception) {
                        // On failure the user stays on this screen, while the login saved in
                        // doLogin remains stored.
                        UtilMethods.showLongToast(this@LoginActivity, exception.toString())
                        UtilMethods.hideLoading()
                    }

                }
            }
        } else {
            UtilMethods.showLongToast(context, "No Internet Connection!")
        }
    }

    override fun onDestroy() {
        // Closes the instance opened in onCreate, after which mRealmManager's Realm is no longer
        // usable.
        realmObject?.close()
        super.onDestroy()
    }

}
