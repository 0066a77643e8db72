/*
 * Connects the game to Android services through the activity passed to the constructor. It covers
 * purchase checks and buying, sign-in with Facebook, Apple through Firebase and Google, analytics
 * events, window flags, saving media to public storage, and opening links or mail. Results go back
 * to the game only through static Callback methods, such as RestorePurchaseCallback, or
 * sendSignCallBackInfo with a JSON string. Each analytics event starts from the shared map built
 * by getEventParam and gets event-specific keys read safely from a string array by
 * getElementInArray. Each event is sent to AppsFlyer, and also to devtodev in free-to-play mode.
 * Window and dialog changes are posted with runOnUiThread, so the calling thread does not touch
 * views directly.
 */
package com.telbelor

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.WindowManager

import com.appsflyer.AppsFlyerLib
import com.devtodev.analytics.external.analytics.DTDAnalytics
import com.devtodev.analytics.external.analytics.DTDCustomEventParameters
import com.devtodev.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.common.util.DefaultClock
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthCredential
import com.google.firebase.auth.OAuthProvider

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

@Suppress("unused", "UNUSED_PARAMETER", "DEPRECATION")
class ExternalTools(private var sNeActivity: NeActivity) {
    companion object {
        private const val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 198

        @JvmField
        var EXTRA_MESSAGE = "rating"

        /**
         * Request code attached to the Google sign-in intent in TrySignIn, so the activity's
         * result for that screen can be matched to this request.
         */
        private const val RC_SIGN_IN = 7
    }

    private val TAG = "ExternalTools"

    @JvmField
    var flagNoSleepAndroid = 0

    fun enableMultitouch(bVal: Boolean)
    {
        // Delegates to EnableMultiTouchAndroid, which posts the window flag change to the UI
        // thread, so this may be called from any thread.
        EnableMultiTouchAndroid(bVal)
    }
    /**
     * Answers only through Callback.RestorePurchaseCallback. Its first argument is true only when
     * there is a connection, billing is initialized and GetPortIapPur returns true. Every other
     * path passes false together with the controller's current _billing_check_purchase_complete
     * value.
     */
    fun restorePurchase()
    {
        Log.d(TAG,  "restorePurchase")
        if(!internetConnection())
        {
            Log.d(TAG,  "restorePurchase no internet")
            // The failure dialog and the callback run together on the UI thread. The dialog is
            // wrapped in try so that an exception while building it still lets the callback below
            // run and the game is not left waiting.
            sNeActivity.runOnUiThread(Runnable {
                try
                {
                    AlertDialogBuilder.operationFailedDialog(sNeActivity,
                        Callback.getStringById("str_inapp_purchase"),
                        Callback.getStringById("str_no_internet_connection"), Callback.getStringById("common_cancel"))
                }
                catch (e: Exception)
                {
                    Log.e(TAG, "no_internet_connection:" + if(e.message == null) "no_internet_connection failed!" else e.message!!)
                }


                Callback.RestorePurchaseCallback(false, PurchaseController.getInstance()._billing_check_purchase_complete)
            })
        }
        else
        {
            if (checkEnableInAppPurchase())
            {
                if (Callback.GetPortIapPur())
                {
                    Callback.RestorePurchaseCallback(true, true)
                }
                else
                {
                    Callback.RestorePurchaseCallback(false, PurchaseController.getInstance()._billing_check_purchase_complete)
                }
            }
            else
            {
                Log.d(TAG,  "restorePurchase no enable InAppPurchase")

                // Billing not initialized: the same dialog-then-callback pattern as the
                // no-connection case, but with the not-allowed message.
                sNeActivity.runOnUiThread {
                    try
                    {
                        AlertDialogBuilder.operationFailedDialog(sNeActivity,
                            Callback.getStringById("str_inapp_purchase"),
                            Callback.getStringById("str_inapp_notallowed"), Callback.getStringById("common_cancel"))
                    }
                    catch (e: Exception)
                    {
                        Log.e(TAG, "no_internet_connection:" + if(e.message == null) "no_internet_connection failed!" else e.message!!)
                    }

                    Callback.RestorePurchaseCallback(false, PurchaseController.getInstance()._billing_check_purchase_complete)
                }
            }
        }
    }
    fun GDPRDeleteData()
    {
        Log.d(TAG,  "GDPRDeleteData Android")
    }
    /**
     * Returns the AppsFlyer ID that identifies this device to analytics. GDPRDeleteData above only
     * logs and changes nothing.
     */
    fun GDPRLoadData(): String
    {
        Log.d(TAG,  "GDPRLoadData Android")
        return AppsFlyerLib.getInstance().getAppsFlyerUID(sNeActivity)
    }
    /**
     * Starts a store purchase when there is a connection and billing is ready. Otherwise it shows
     * a dialog: the no-connection dialog, or the controller's purchase-failed dialog.
     */
    fun buyPress()
    {
        Log.d(TAG, "buyPress")
        if(!internetConnection())
        {
            Log.d(TAG,  "buyPress no internet")
            sNeActivity.runOnUiThread(Runnable {
                try
                {
                    AlertDialogBuilder.operationFailedDialog(sNeActivity,
                        Callback.getStringById("str_inapp_purchase"),
                        Callback.getStringById("str_no_internet_connection"), Callback.getStringById("common_cancel"))
                }
                catch (e: Exception)
                {
                    Log.e(TAG, "no_internet_connection:" + if(e.message == null) "no_internet_connection failed!" else e.message!!)
                }
            })
        }
        else
        {
            Log.d(TAG, "getAppstoreName:${PurchaseController.getStoreName()}")

            // With billing ready, the purchase flow takes over and the method returns early, so
            // fullHideWait below is skipped. The no-connection and failed-initialize paths both
            // reach it.
            if (PurchaseController.getInstance()._billing_initialize_succeeded)
            {
                PurchaseController.getInstance().buy()
                return
            }
            else
            {
                Log.e(TAG, "_billing_initialize_succeeded is false")
                PurchaseController.getInstance().purchaseFailedDialog()
            }
        }
        Callback.fullHideWait()
    }
    /**
     * Runs a purchase through DebugPurchase using the same SKU as the real buy-wall purchase. Its
     * outcome is what isTestBought reads.
     */
    fun testBuyPress()
    {
        DebugPurchase.getInstance().buy(sNeActivity, PurchaseController.getInstance().getBuyWallSku())
    }
    fun checkEnableInAppPurchase(): Boolean
    {
        Log.d(TAG, "checkEnableInAppPurchase Android")
        return PurchaseController.getInstance()._billing_initialize_succeeded
    }
    /**
     * True when either the store purchase or the debug purchase is recorded, so a debug buy
     * unlocks the same content as a real one.
     */
    fun isFullBought(): Boolean
    {
        return PurchaseController.getInstance().isBuyWallPurchased() || isTestBought()
    }
    fun isTestBought(): Boolean
    {
        return DebugPurchase.getInstance().isBought()
    }
    fun GetBuildVersion(): String
    {
        Log.d(TAG, "GetBuildVersion Android")
        // Concatenating with an empty string turns the build version value into its text form.
        return "" + NeActivity.getBuildVersion()
    }
    /**
     * Always returns true, so nothing in this class blocks the game from starting.
     */
    fun IsGameCanStart(): Boolean
    {
        Log.d(TAG,  "IsGameCanStart Android")
        return true

    }
    fun requestPurchaseStateUpdate()
    {

    }
    /**
     * Hands sURL to any app that handles ACTION_VIEW for it. If no app can handle the URL,
     * startActivity throws ActivityNotFoundException, and nothing here catches it.
     */
    fun moreGamesPress(sURL: String)
    {
        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse(sURL))
        sNeActivity.startActivity(marketIntent)
    }
    fun ratePress()
    {
        Log.d(TAG, "ratePress")
    }
    fun firstLaunch()
    {
    }
    /**
     * Builds a support mail intent and lets the user pick the mail app. The subject packs the game
     * name, store, OS level and release, device, model, product and game version into one line, so
     * support can see the setup without asking.
     */
    fun showSupport()
    {
        Log.d(TAG, "showSupport")
        // The recipient comes from the config key support.url. It goes into EXTRA_EMAIL as a
        // one-element array, which is the form that extra expects.
        val emailArr = arrayOf(Callback.getConfigInfo("support.url"))
        var subject: String
        var body = ""
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.data = Uri.parse("mailto:")
        emailIntent.type = "text/plain"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailArr)
        val text: CharSequence? = Callback.getConfigInfo("notEngine.gameName")
        subject = "$text "
        subject += NeActivity.GetStore()
        // For example, SDK level 33 with release 13 appends " os_version:33(13)".
        subject += " os_version:" + Build.VERSION.SDK_INT + "(" + Build.VERSION.RELEASE + ")"
        subject += " device: " + Build.DEVICE
        subject += " Model: " + Build.MODEL + " (" + Build.PRODUCT + ")"
        try
        {
            val packageInfo = sNeActivity.packageManager.getPackageInfo(sNeActivity.applicationContext.packageName, 0)
            var sVersionName = packageInfo.versionName //версию
            val iVersionCode = packageInfo.versionCode //версию
            // The version is written as name_code, for example name 1.4 and code 27 give 1.4_27.
            sVersionName = "${sVersionName}_$iVersionCode"
            subject += " game_version:$sVersionName"
        }
        catch (e: PackageManager.NameNotFoundException)
        {
            // If the package lookup fails, the version is simply left out of the subject and the
            // message is only logged.
            body = if(e.message == null) "game_version failed!" else e.message!!
            Log.e(TAG, "game_version:$body")
        }
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Email message goes here")
        // createChooser shows the app picker every time, rather than using a default mail app.
        sNeActivity.startActivity(Intent.createChooser(emailIntent, "Send mail..."))
    }
    fun openURL(sURL: String)
    {
        Log.d(TAG, "sURL = $sURL")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(sURL))
        sNeActivity.startActivity(intent)
    }
    fun isRatedFunc(): Boolean
    {
        return false
    }

    /**
     * True when an active network exists and is connected or still connecting. No active network
     * gives a null info object and therefore false.
     */
    fun isOnline(): Boolean
    {
        val cm = sNeActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        return netInfo != null && netInfo.isConnectedOrConnecting
    }
    /**
     * Connectivity check used by the purchase methods; it just defers to isOnline.
     */
    fun internetConnection(): Boolean
    {
        return isOnline()
    }
    /**
     * Applies a keep-screen-on state only when it differs from the last one stored. Flag 1 turns
     * it on, and any other value that differs from the stored one turns it off. Example: calls
     * with 1, 1, 0 give add, skip, clear.
     */
    fun AndroidNoSleep(flag: Int)
    {
        Log.d(TAG, "AndroidNoSleep flag = $flag flagNoSleepAndroid:$flagNoSleepAndroid")
        if (flag == 1 && flag != flagNoSleepAndroid)
        {
            sNeActivity.runOnUiThread(Runnable {
                sNeActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                // Besides setting the window flag, each change inflates a fresh activity_main and
                // sets it as the content view, which replaces the activity's current view tree.
                val layout = sNeActivity.layoutInflater.inflate(R.layout.activity_main, null)
                layout.keepScreenOn = true
                sNeActivity.setContentView(layout)
            })
        }
        else if (flag == flagNoSleepAndroid)
        {
            return
        }
        else
        {
            sNeActivity.runOnUiThread(Runnable {
                sNeActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                val layout = sNeActivity.layoutInflater.inflate(R.layout.activity_main, null)
                layout.keepScreenOn = false
                sNeActivity.setContentView(layout)
            })
        }
        // Stored at once on the calling thread, before the posted UI change runs. The early-return
        // branch above leaves it unchanged.
        flagNoSleepAndroid = flag
    }
    /**
     * Writes the given bytes unchanged as an .mp3 file in the public Music directory, then asks
     * the media scanner to index it. Any failure, including a missing resource or denied storage
     * access, is caught and only logged.
     */
    fun AndroidSaveToMusics(sID: String, data: ByteArray)
    {
                Log.d(TAG, "AndroidSaveToMusics sID = $sID")
                // Keeps the text after the last slash. With no slash, lastIndexOf gives -1 and the
                // whole ID is kept. For example, "sounds/track7" gives "track7".
                val fileID = sID.substring(sID.lastIndexOf('/') + 1)
                try
                {
                    val imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).absolutePath.toString()
                    // getIdentifier returns 0 when app_name does not exist. getString(0) then
                    // throws, the catch logs it, and no file is written.
                    val resChooseGameName = sNeActivity.resources.getIdentifier("app_name", "string", sNeActivity.baseContext.packageName)
                    val sAppName: String = if (sNeActivity.resources.getString(resChooseGameName) != null) sNeActivity.resources.getString(resChooseGameName) else "music"
                    val name = "${sAppName}_$fileID"
                    // The file name is "<app name>_<fileID>.mp3". FileOutputStream replaces any
                    // existing file with the same name, and data must already be in the wanted
                    // audio format, since it is not converted.
                    val file = File(imagePath, "$name.mp3")
                    val fout: OutputStream = FileOutputStream(file)
                    Log.d(TAG, "AndroidSaveToMusics data.length = " + data.size)
                    fout.write(data)
                    fout.flush()
                    fout.close()
                    // The scan broadcast asks the media scanner to index the new file so it
                    // appears in media apps.
                    val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val contentUri = Uri.fromFile(file)
                    mediaScanIntent.data = contentUri
                    sNeActivity.sendBroadcast(mediaScanIntent)
                }
                catch (e: Exception)
                {
                    val sError = if (e.message == null) "AndroidSaveToMusics failed!" else e.message!!
                    Log.d(TAG, "AndroidSaveToMusics error = $sError")
                }
    }
    /**
     * Decodes the bytes as a bitmap and saves it as a JPEG in the public Pictures directory, named
     * after the app and the last path segment of sID. The file is then indexed by the media
     * scanner. Failures are caught and logged with a stack trace.
     */
    fun AndroidSaveToPhotos(sID: String, data: ByteArray)
    {
                Log.d(TAG, "androidSaveToPhotos sID = $sID")
                val fileID = sID.substring(sID.lastIndexOf('/') + 1)
                try
                {
                    val imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath.toString()
                    val resChooseGameName = sNeActivity.resources.getIdentifier("app_name", "string", sNeActivity.baseContext.packageName)
                    val sAppName: String = sNeActivity.resources.getString(resChooseGameName)
                    // Colons are removed and spaces become underscores. For example, app name "My
                    // Game: Two" and fileID "p1" give "My_Game_Two_p1".
                    val name = sAppName.replace(":", "").replace(" ", "_") + "_" + fileID
                    val file = File(imagePath, "$name.jpg")
                    val options = BitmapFactory.Options()
                    // decodeStream gives null for bytes it cannot decode. The !! then throws into
                    // the catch before the output file is opened.
                    val bitmap = BitmapFactory.decodeStream(ByteArrayInputStream(data, 0, data.size), null, options)!!
                    // The image is always re-encoded as JPEG at quality 85, whatever format the
                    // input bytes had. use closes the file on a failure too.
                    FileOutputStream(file).use { fout ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fout)
                        fout.flush()
                    }
                    val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val contentUri = Uri.fromFile(file)
                    mediaScanIntent.data = contentUri
                    sNeActivity.sendBroadcast(mediaScanIntent)
                }
                catch (e: Exception)
                {
                    val sError = if (e.message == null) "AndroidSaveToPhotos failed!" else e.message!!
                    Log.d(TAG, "AndroidSaveToPhotos error = $sError")
                    // Besides the short debug line, the failure is logged at error level with its
                    // message, and then with the full stack trace.
                    var sTmp = "ExternalTools - AndroidSaveToPhotos:"
                    if (e.message != null)
                        sTmp += e.message
                    else sTmp += "AndroidSaveToPhotos failed!"
                    Log.e(TAG, sTmp)
                    val errors = StringWriter()
                    e.printStackTrace(PrintWriter(errors))
                    Log.e(TAG, errors.toString())
                }
    }
    /**
     * Sets or clears FLAG_SPLIT_TOUCH on the activity's window. Callers may be on any thread,
     * since both branches post to the UI thread.
     */
    fun EnableMultiTouchAndroid(bVal: Boolean)
    {
        Log.d(TAG, "EnableMultiTouch bVal = $bVal")
        // Either branch sets or clears the window's split-touch flag on the UI thread.
        if (bVal)
        {
            Log.d(TAG, "EnableMultiTouch bVal = $bVal addFlag")
            sNeActivity.runOnUiThread(Runnable {
                sNeActivity.window.addFlags(WindowManager.LayoutParams.FLAG_SPLIT_TOUCH)
            })
        }
        else
        {
            Log.d(TAG, "EnableMultiTouch bVal = $bVal cleaRFlag")
            sNeActivity.runOnUiThread(Runnable {
                sNeActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_SPLIT_TOUCH)
            })
        }
    }
    /**
     * Opens a fixed terms page in the browser through ACTION_VIEW. showPrivacy does the same for
     * the privacy page.
     */
    fun showTerms()
    {
        Log.d(TAG, "showTerms")
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://publisher.example/#/terms"))
        sNeActivity.startActivity(browserIntent)
    }
    fun showPrivacy()
    {
        Log.d(TAG, "showPrivacy")
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://publisher.example/#/privacy"))
        sNeActivity.startActivity(browserIntent)
    }
    /**
     * Starts sign-in for source "fb", "apple" or "google". Every outcome is reported as a JSON
     * string through Callback.sendSignCallBackInfo, with at least "source" and "result"
     * ("complete", "canceled" or "error") plus profile fields on success.
     */
    fun TrySignIn(source: String)
    {
        Log.d(TAG, "TrySignIn sSource:$source")
        // callback is null here and is only assigned after the login call. The onSuccess handler
        // reads the captured variable when it runs, because Kotlin captures local vars by
        // reference. It therefore sees the assigned object as long as login completes after this
        // method has set it.
        var callback: GraphRequest.GraphJSONObjectCallback? = null
        try
        {
            // resultObj is shared by every inner callback of this call. Each one adds its result
            // and fields to it before sending.
            val resultObj = JSONObject()
            resultObj.put("source", source)
            // The source checks are independent ifs. A source other than fb, apple or google sends
            // no reply at all.
            if (source == "fb")
            {
                // The callback is registered before login starts, so the result that the activity
                // passes to callbackManager reaches it.
                LoginManager.getInstance().registerCallback(sNeActivity.callbackManager!!, object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        Log.d(TAG, "TrySignIn onSuccess sSource:$source")

                        val request = GraphRequest.newMeRequest(loginResult.accessToken, callback)
                        val parameters = Bundle()
                        // Only id, name and email are requested from the profile endpoint.
                        // executeAsync later hands the reply to callback.
                        parameters.putString("fields", "id,name,email")
                        request!!.parameters = parameters
                        request.executeAsync()
                    }

                    override fun onCancel() {
                        Log.d(TAG, "TrySignIn onCancel sSource:$source")
                        try
                        {
                            // Cancel and error replies carry only source and result, for example
                            // {"source":"fb","result":"canceled"}.
                            resultObj.put("result", "canceled")
                            Callback.sendSignCallBackInfo(resultObj.toString())
                        }
                        catch (e: JSONException)
                        {
                            Log.d(TAG, "TrySignIn onCancel source:$source ERROR:$e")
                        }
                    }

                    override fun onError(exception: FacebookException) {
                        Log.d(TAG, "TrySignIn onError sSource:$source")
                        try
                        {
                            resultObj.put("result", "error")
                            Callback.sendSignCallBackInfo(resultObj.toString())
                        }
                        catch (e: JSONException)
                        {
                            Log.d(TAG, "TrySignIn onError source:$source ERROR:$e")
                        }
                    }
                })
                LoginManager.getInstance().logInWithReadPermissions(sNeActivity, Arrays.asList("public_profile", "email"))
                callback = object : GraphRequest.GraphJSONObjectCallback {
                    override fun onCompleted(jsonObject: JSONObject?, response: GraphResponse?) {
                        Log.d(TAG, "TrySignIn onSuccess onCompleted object:" + jsonObject?.toString())
                        try
                        {
                            // A failed profile request gives no object: that is a sign-in error.
                            if (jsonObject == null)
                            {
                                resultObj.put("result", "error")
                                Callback.sendSignCallBackInfo(resultObj.toString())
                                return
                            }
                            resultObj.put("result", "complete")
                            // An account without email replies "empty" for it.
                            resultObj.put("name", jsonObject.getString("name"))
                            // getString throws JSONException when name or id is missing. The catch
                            // below then only logs it, and no reply is sent for this sign-in.
                            resultObj.put("id", jsonObject.getString("id"))
                            val email = jsonObject.optString("email", "empty")
                            resultObj.put("email", email)
                            Callback.sendSignCallBackInfo(resultObj.toString())
                        }
                        catch (e: JSONException)
                        {
                            Log.d(TAG, "TrySignIn onCompleted source:$source ERROR:$e")
                        }
                    }
                }
            }
            // Apple sign-in runs through Firebase's OAuth provider with the email and name scopes.
            // It first tries to reuse a sign-in still pending in FirebaseAuth, and otherwise
            // starts a new sign-in activity.
            if (source == "apple")
            {
                val firebaseAuth = FirebaseAuth.getInstance()
                Preconditions.checkNotEmpty("apple.com")
                Preconditions.checkNotNull(firebaseAuth)
                val providerRequest = OAuthProvider(firebaseAuth)
                val requestParams = providerRequest.parameters
                // Request name and email scopes.
                val scopes = arrayListOf("email", "name")
                requestParams.putStringArrayList("com.google.firebase.auth.KEY_PROVIDER_SCOPES", scopes)
                // Check for any incomplete operation still in-progress in FirebaseAuth.
                val pendingResult: FirebaseAuth.PendingResult = sNeActivity.auth!!.pendingResult
                val timeoutMillis = 3600000
                // Example: startedAt 1000000 gives expiration 4600000. At current time 4599999 the
                // difference is -1 and the pending task is reused; at 4600000 it is not.
                val expirationTimeStamp: Long = timeoutMillis + pendingResult.startedAt
                val currentTimestamp: Long = DefaultClock.getInstance().currentTimeMillis()
                // The pending task is reused only while less than 3600000 ms (one hour) has passed
                // since pendingResult.startedAt. At or past that point it is ignored, and a new
                // request is made with requestParams.
                val pendingExpired = currentTimestamp - expirationTimeStamp >= 0
                val pendingTask: Task<AuthResult>? = if (pendingExpired)
                {
                    null
                }
                else
                {
                    pendingResult.task
                }
                // Both branches report the same way: a user goes to
                // firebaseAuthWithAppleSendUserInfo, and any failure goes to
                // firebaseAuthWithAppleError.
                if (pendingTask != null)
                {
                    pendingTask.addOnSuccessListener(object : OnSuccessListener<AuthResult?> {
                        override fun onSuccess(taskResult: AuthResult?) {
                            Log.d(TAG, "checkPending:onSuccess:$taskResult")
                            firebaseAuthWithAppleSendUserInfo(taskResult!!.user)
                        }
                    }).addOnFailureListener(object : OnFailureListener {
                        override fun onFailure(e: Exception) {
                            Log.w(TAG, "checkPending:onFailure", e)
                            firebaseAuthWithAppleError()
                        }
                    })
                }
                else
                {
                    Log.d(TAG, "TrySignIn pending: null")
                    // A provider built from the configured requestParams starts the sign-in
                    // activity from the current activity. auth must be set, since !! throws
                    // otherwise.
                    sNeActivity.auth!!.startActivityForSignInWithProvider(sNeActivity, OAuthProvider(requestParams)).addOnSuccessListener(object : OnSuccessListener<AuthResult?> {
                        override fun onSuccess(taskResult: AuthResult?) {
                            Log.d(TAG, "activitySignIn:onSuccess:" + taskResult!!.user)
                            firebaseAuthWithAppleSendUserInfo(taskResult.user)
                        }
                    }).addOnFailureListener(object : OnFailureListener {
                        override fun onFailure(e: Exception) {
                            Log.w(TAG, "activitySignIn:onFailure", e)
                            firebaseAuthWithAppleError()
                        }
                    })
                }
            }
            // Google: a user already signed in to Firebase is reported at once, without showing
            // any UI.
            if (source == "google")
            {
                val account = sNeActivity.firebaseCurrentUser
                if (account != null)
                {
                    firebaseAuthWithGoogleSendUserInfo(account)
                }
                else
                {
                    // No current user: the Google sign-in screen is started. singInClient must be
                    // set, since !! throws otherwise.
                    val signInIntent: Intent = sNeActivity.singInClient!!.signInIntent
                    sNeActivity.startActivityForResult(signInIntent, RC_SIGN_IN)
                }
            }

        }
        catch (e: JSONException)
        {
            Log.d(TAG, "TrySignIn source:$source ERROR:$e")
        }
    }
    /**
     * Exchanges a Google ID token for a Firebase credential and signs in with it. The outcome is
     * reported through the same Google reply methods that TrySignIn uses.
     */
    fun firebaseAuthWithGoogle(idToken: String)
    {
        val credential = GoogleAuthCredential(idToken, null)
        // Passing the activity ties the listener to its lifecycle, so the listener is dropped when
        // the activity stops.
        sNeActivity.auth!!.signInWithCredential(credential).addOnCompleteListener(sNeActivity, object : OnCompleteListener<AuthResult?> {
            override fun onComplete(task: Task<AuthResult?>) {
                if (task.isSuccessful)
                {
                    Log.d(TAG, "signInWithCredential:success")
                    // On success the user is read back from auth.currentUser rather than from the
                    // task result.
                    val user = sNeActivity.auth!!.currentUser
                    firebaseAuthWithGoogleSendUserInfo(user)
                }
                else
                {
                    Log.w(TAG, "signInWithCredential:failure", task.exception)
                    firebaseAuthWithGoogleError()
                }
            }
        })
    }
    /**
     * Sends {"source":"apple","result":"error"}. Both Apple sign-in failure paths use it.
     */
    fun firebaseAuthWithAppleError()
    {
        try
        {
            val resultObj = JSONObject()
            resultObj.put("source", "apple")
            resultObj.put("result", "error")
            Callback.sendSignCallBackInfo(resultObj.toString())
        }
        catch (e: JSONException)
        {
            Log.d(TAG, "TrySignIn firebaseAuthWithAppleError source:apple ERROR:" + e.localizedMessage)
        }
    }
    /**
     * Sends {"source":"google","result":"error"} when credential sign-in fails.
     */
    fun firebaseAuthWithGoogleError()
    {
        try
        {
            val resultObj = JSONObject()
            resultObj.put("source", "google")
            resultObj.put("result", "error")
            Callback.sendSignCallBackInfo(resultObj.toString())
        }
        catch (e: JSONException)
        {
            Log.d(TAG, "TrySignIn firebaseAuthWithGoogleError source:google ERROR:" + e.localizedMessage)
        }
    }

    /**
     * Reports a Google user with username, id and email. With org.json, putting a null value
     * removes the key, so a user without a display name or email yields a reply without that
     * field. user must not be null.
     */
    fun firebaseAuthWithGoogleSendUserInfo(user: FirebaseUser?)
    {
        try
        {
            val resultObj = JSONObject()
            resultObj.put("source", "google")
            resultObj.put("result", "complete")
            resultObj.put("username", user!!.displayName)
            resultObj.put("id", user.uid)
            resultObj.put("email", user.email)

            Callback.sendSignCallBackInfo(resultObj.toString())
        }
        catch (e: JSONException)
        {
            Log.d(TAG, "TrySignIn firebaseAuthWithGoogleSendUserInfo source:google ERROR:" + e.localizedMessage)
        }
    }

    /**
     * Like the Google version, but a missing display name or email is sent as "empty", so both
     * keys are always present. user must not be null.
     */
    fun firebaseAuthWithAppleSendUserInfo(user: FirebaseUser?)
    {
        try
        {
            val resultObj = JSONObject()
            resultObj.put("source", "apple")
            resultObj.put("result", "complete")
            resultObj.put("username", user!!.displayName?: "empty")
            resultObj.put("id", user.uid)
            resultObj.put("email", user.email?: "empty")

            Callback.sendSignCallBackInfo(resultObj.toString())
        }
        catch (e: JSONException)
        {
            Log.d(TAG, "TrySignIn firebaseAuthWithAppleSendUserInfo source:apple ERROR:" + e.localizedMessage)
        }
    }

    /**
     * Only "google" signs out of Firebase. Any other provider name does nothing.
     */
    fun SignOut(provider: String)
    {
        if (provider == "google")
        {
            FirebaseAuth.getInstance().signOut()
        }
    }

    /**
     * Returns the default locale's language code, such as "en" or "de". The "en" fallback is used
     * only when the platform reports no available locales.
     */
    fun getLang(): String {
        var lang: String = "en"

        val languages = Locale.getAvailableLocales()
        if (languages.isNotEmpty()){
            val locale = Locale.getDefault()
            lang = locale.language
        }
        return lang
    }

    /**
     * Sends the event with no parameters, so every field read through getElementInArray becomes
     * "default".
     */
    fun logEvents(iEvent: Int)
    {
        logEvents(iEvent, null)
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getString(0) then throws
     * Resources.NotFoundException to the caller.
     */
    fun getStringResourceByName(aString: String): String {
        val packageName = sNeActivity.packageName
        val resId = sNeActivity.resources
            .getIdentifier(aString, "string", packageName)

        return sNeActivity.getString(resId)
    }

    /**
     * Sends an event whose extra fields come as key/value rows. It uses the same base map and the
     * same sending step as logEvents, but accepts any id.
     */
    fun LogEventsTable(iEvent: Int, sParam: Array<Array<String>>?)
    {
        if(Callback.IsSandBoxMode())
            Log.d(TAG, "logEvents TABLE iEvent = $iEvent;")

        if(!sNeActivity.sdkInit)
            return

        val marketingMap = getEventParam()

        var sEventName = "default"
        // Only ids 34 and 35 get names here. Any other id is still sent, under the name "default".
        when (iEvent)
        {
            34 -> sEventName = "Lack_of_energy"
            35 -> sEventName = "Energy"
        }

        if (sParam != null  && sParam.isNotEmpty())
        {
            for (i in sParam.indices)
            {
                val tmp = sParam[i]
                // Each row must have at least two entries: [0] is the key and [1] the value. A
                // later row with the same key, or one named like a base key such as "UUID",
                // overwrites the earlier value.
                marketingMap[tmp[0]] = tmp[1]

                if(Callback.IsSandBoxMode())
                {
                    Log.d(TAG, "TABLE[$i][0]:" + sParam[i][0])
                    Log.d(TAG, "TABLE[$i][1]:" + sParam[i][1])
                }
            }
        }

        val parameters = DTDCustomEventParameters()
        // Every map value must be non-null here because of !!. devtodev gets each value as a
        // string, while AppsFlyer gets the map as built.
        for (i in marketingMap)
            parameters.add(i.key, i.value!!.toString())

        AppsFlyerLib.getInstance().logEvent(sNeActivity.applicationContext, sEventName, marketingMap)
        if(Callback.IsFree2Play())
        {
            DTDAnalytics.customEvent(sEventName, parameters)
        }

    }

    /**
     * Maps a numeric event id to an event name and its fields, taken by position from sParam. It
     * then sends the event like LogEventsTable does. Missing positions become "default".
     */
    fun logEvents(iEvent: Int, sParam: Array<String>?)
    {
        val bDebug = Callback.IsSandBoxMode()
        if(bDebug)
        {
            Log.d(TAG, "logEvents iEvent = $iEvent;")
            if(sParam != null && sParam.isNotEmpty())
            {
                for (i in sParam.indices)
                {
                    Log.d(TAG, "logEvents sParam[$i]:" + getElementInArray(sParam, i))
                }
            }
        }

        // Nothing is sent until the SDKs are marked initialized. The debug logging above still
        // runs in sandbox mode.
        if(!sNeActivity.sdkInit)
            return

        val marketingMap = getEventParam()

        // These preferences hold the once-only flag for event 0 and the stored media source, which
        // defaults to "empty".
        val prefs: SharedPreferences = sNeActivity.applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        val sMediaSource = prefs.getString("sMediaSource", "empty")
        var sEventName = ""

        // Ids 10, 23, 34 and 35, and any id not listed, fall to else and return without sending.
        // Events 34 and 35 go through LogEventsTable instead.
        when (iEvent)
        {
            0 ->
            {
                // Event 0 is sent at most once per install. After the flag is stored, later calls
                // return before any SDK call.
                if(prefs.getBoolean("sendEvent0", false))
                    return

                marketingMap["mediasource"] = sMediaSource

                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id-" + sNeActivity.packageName)
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, sNeActivity.packageName)
                sNeActivity.analytics!!.logEvent("FirstOpen", bundle)
                val editor: SharedPreferences.Editor = prefs.edit()
                editor.putBoolean("sendEvent0", true)
                // commit writes synchronously, so the flag is stored before the event is sent.
                editor.commit()
                sEventName = "FirstOpen"
            }
            1 ->
            {
                sEventName = "StartGame"
                // Event 1 sends a device snapshot: ID, Wi-Fi address, locale country, media
                // source, AppsFlyer ID, version, screen size and OS. device_id and firebase_id
                // both take androidID.
                marketingMap["device_id"] = sNeActivity.androidID
                val ip = getIPAdress()
                marketingMap["ip"] = ip
                marketingMap["firebase_id"] = sNeActivity.androidID
                marketingMap["country_code"] = sNeActivity.applicationContext.resources.configuration.locale.country
                marketingMap["mediasource"] = sMediaSource
                val uid = AppsFlyerLib.getInstance().getAppsFlyerUID(sNeActivity.applicationContext)
                marketingMap["appsflyer_id"] = uid
                try
                {
                    val info = sNeActivity.packageManager.getPackageInfo(sNeActivity.applicationContext.packageName, 0)
                    var sVersionName = info.versionName //версию
                    val iVersionCode = info.versionCode //версию
                    sVersionName = "${sVersionName}_$iVersionCode"
                    marketingMap["game_version"] = sVersionName
                }
                catch (e: PackageManager.NameNotFoundException)
                {
                    val errors = StringWriter()
                    e.printStackTrace(PrintWriter(errors))
                    Log.e(TAG, errors.toString())
                }
                // Screen size in pixels, for example "w:1080 h:2340".
                val displayMetrics = sNeActivity.resources.displayMetrics
                val metricParam = "w:" + displayMetrics.widthPixels + " h:" + displayMetrics.heightPixels
                marketingMap["screen"] = metricParam
                marketingMap["os_version"] = Build.VERSION.SDK_INT.toString() + "(" + Build.VERSION.RELEASE + ")"
                marketingMap["platform"] = "google"
            }
            2 ->
            {
                sEventName = "StartIntro"
            }
            3 ->
            {
                sEventName = "EndIntro"
                marketingMap["skip"] = getElementInArray(sParam, 0)
            }
            4 ->
            {
                sEventName = "ShowWindowName"
            }
            5 ->
            {
                sEventName = "EnterName"
                marketingMap["user_name"] = getElementInArray(sParam, 0)
            }
            6 ->
            {
                sEventName = "PlayDown"
            }
            7 ->
            {
                sEventName = "Shop_action"
                marketingMap["open_type"] = getElementInArray(sParam, 0)
            }
            8 ->
            {
                sEventName = "Shop_source"
                marketingMap["loc_name"] = getElementInArray(sParam, 0)
            }
            9 ->
            {
                sEventName = "CloseRmUnlock"
            }
            11 ->
            {
                sEventName = "StartCutScene"
                marketingMap["cutscene_name"] = getElementInArray(sParam, 0)
            }
            12 ->
            {
                sEventName = "EndCutScene"
                marketingMap["cutscene_name"] = getElementInArray(sParam, 0)
                marketingMap["skip"] = getElementInArray(sParam, 1)
            }

            13 ->
            {
                sEventName = "UnlockLocation"
                marketingMap["loc_name"] = getElementInArray(sParam, 0)
            }
            14 ->
            {
                sEventName = "CompleteHO"
                marketingMap["ho_name"] = getElementInArray(sParam, 0)
            }
            15 ->
            {
                sEventName = "CompleteMiniGame"
                marketingMap["mg_name"] = getElementInArray(sParam, 0)
                marketingMap["skip"] = getElementInArray(sParam, 1)
                marketingMap["loc_name"] = getElementInArray(sParam, 2)
            }
            16 ->
            {
                sEventName = "GetItem"
                marketingMap["item_name"] = getElementInArray(sParam, 0)
            }
            17 ->
            {
                sEventName = "OpenStrategyGuide"
            }
            18 ->
            {
                sEventName = "ClickTask"
            }
            19 ->
            {
                sEventName = "ClickHint"
                marketingMap["hint_used_count"] = getElementInArray(sParam, 0)
            }
            20 ->
            {
                sEventName = "Changelocation"
                marketingMap["loc_name_prev"] = getElementInArray(sParam, 0)
                marketingMap["loc_name_new"] = getElementInArray(sParam, 1)
            }
            21 ->
            {
                // StartSession sends the same device fields as StartGame, plus prev_sess_click
                // from sParam[0].
                sEventName = "StartSession"
                marketingMap["device_id"] = sNeActivity.androidID
                val ip = getIPAdress()
                marketingMap["ip"] = ip
                marketingMap["firebase_id"] = sNeActivity.androidID
                marketingMap["country_code"] = sNeActivity.applicationContext.resources.configuration.locale.country
                marketingMap["mediasource"] = sMediaSource
                val uid = AppsFlyerLib.getInstance().getAppsFlyerUID(sNeActivity.applicationContext)
                marketingMap["appsflyer_id"] = uid
                try
                {
                    val info = sNeActivity.packageManager.getPackageInfo(sNeActivity.applicationContext.packageName, 0)
                    var sVersionName = info.versionName //версию
                    val iVersionCode = info.versionCode //версию
                    sVersionName = "${sVersionName}_$iVersionCode"
                    marketingMap["game_version"] = sVersionName
                }
                catch (e: PackageManager.NameNotFoundException)
                {
                    val errors = StringWriter()
                    e.printStackTrace(PrintWriter(errors))
                    Log.e(TAG, errors.toString())
                }
                val displayMetrics = sNeActivity.resources.displayMetrics
                val metricParam = "w:" + displayMetrics.widthPixels + " h:" + displayMetrics.heightPixels
                marketingMap["screen"] = metricParam
                marketingMap["os_version"] = Build.VERSION.SDK_INT.toString() + "(" + Build.VERSION.RELEASE + ")"
                marketingMap["platform"] = "google"
                marketingMap["prev_sess_click"] = getElementInArray(sParam, 0)
            }
            22 ->
            {
                sEventName = "EndGame"
            }
            24 ->
            {
                sEventName = "StartBG"
            }
            25 ->
            {
                sEventName = "FinishBG"
            }
            26 ->
            {
                sEventName = "GotAchievs"
                marketingMap["achiev_name"] = getElementInArray(sParam, 0)
            }
            27 ->
            {
                sEventName = "PlayPG"
                marketingMap["paidgame_type"] = getElementInArray(sParam, 0)
                marketingMap["paidgame_id"] = getElementInArray(sParam, 1)
            }
            28 ->
            {
                sEventName = "ExpRoom"
                marketingMap["loc_name"] = getElementInArray(sParam, 0)
                marketingMap["collectible_found_count"] = getElementInArray(sParam, 1)
                marketingMap["collectible_all_count"] = getElementInArray(sParam, 2)
            }
            29 ->
            {
                sEventName = "PuzzleInfo"
                marketingMap["loc_name"] = getElementInArray(sParam, 0)
                marketingMap["puzzle_found_count"] = getElementInArray(sParam, 1)
                marketingMap["puzzle_all_count"] = getElementInArray(sParam, 2)
            }
            30 ->
            {
                sEventName = "PuzzleCollected"
                marketingMap["puzzle_completed_id"] = getElementInArray(sParam, 0)
            }

            31 ->
            {
                sEventName = "SecretRoom"
                marketingMap["secretroom_stage"] = getElementInArray(sParam, 0)
                marketingMap["secretroom_stage_items_count"] = getElementInArray(sParam, 1)
                marketingMap["secretroom_time"] = getElementInArray(sParam, 2)
            }

            32 ->
            {
                sEventName = "EndContent"
            }
            33 ->
            {
                sEventName = "Tutorial"
                marketingMap["step_id"] = getElementInArray(sParam, 0)
                marketingMap["step_number"] = getElementInArray(sParam, 1)
                // In free-to-play mode sParam[1] must be an integer string, since toInt throws
                // otherwise. Steps 15, 16 or 17 and 46 first send an extra tutorial call with -1,
                // 0 and -2 respectively. After that, every step sends its own number.
                if(Callback.IsFree2Play())
                {
                    if(getElementInArray(sParam, 1).toInt() == 15)
                        DTDAnalytics.tutorial(-1)
                    else if (getElementInArray(sParam, 1).toInt() == 16 || getElementInArray(sParam, 1).toInt() == 17)
                        DTDAnalytics.tutorial(0)
                    else if (getElementInArray(sParam, 1).toInt() == 46)
                        DTDAnalytics.tutorial(-2)

                    DTDAnalytics.tutorial(getElementInArray(sParam, 1).toInt())
                }
            }

            36 ->
            {
                sEventName = "Migration"
                marketingMap["user_choise"] = getElementInArray(sParam, 0)
            }

            37 ->
            {
                sEventName = "Enter_subgame"
                marketingMap["subgame_name"] = getElementInArray(sParam, 0)
                if(Callback.IsFree2Play())
                    DTDAnalytics.startProgressionEvent(getElementInArray(sParam, 0))
            }

            38 ->
            {
                sEventName = "Exit_subgame"
                marketingMap["subgame_name"] = getElementInArray(sParam, 0)
                marketingMap["subgame_duration"] = getElementInArray(sParam, 1)
                // The progression finish is sent only in free-to-play mode and only when sParam[2]
                // is "mg". The subgame_duration field is sent in every case.
                if(Callback.IsFree2Play() && getElementInArray(sParam, 2) == "mg")
                {
                    val progressionEvent = DTDFinishProgressionEventParameters()
                    var iDuration = 0
                    try
                    {
                        // The duration is rounded to whole units, for example "12.6" gives 13. A
                        // non-numeric value, including "default", leaves 0.
                        iDuration = Math.round(getElementInArray(sParam, 1).toDouble()).toInt()
                    }
                    catch (e: NumberFormatException)
                    {
                    }
                    progressionEvent.duration = iDuration
                    // parseBoolean is true only for "true" in any letter case, so a missing value
                    // counts as false.
                    val bResult = java.lang.Boolean.parseBoolean(getElementInArray(sParam, 3))
                    progressionEvent.setSuccessfulCompletion(bResult)

                    val spent = HashMap<String, Long>()
                    val bUse =
                        java.lang.Boolean.parseBoolean(getElementInArray(sParam, 4))
                    // The Energy spent is the skip cost when sParam[4] is true, and 0 otherwise.
                    spent["Energy"] = if(bUse) Callback.getGetCostSkip().toLong() else 0L
                    progressionEvent.setSpent(spent)
                    DTDAnalytics.finishProgressionEvent(getElementInArray(sParam, 0), progressionEvent)
                }
            }

            39 ->
            {
                sEventName = "GameProgressMain"
                marketingMap["game_progress_main"] = getElementInArray(sParam, 0)
            }

            40 ->
            {
                sEventName = "GameProgressBonus"
                marketingMap["game_progress_bonus"] = getElementInArray(sParam, 0)
            }

            41 ->
            {
                sEventName = "ChangeDifficulty"
                marketingMap["dificulty"] = getElementInArray(sParam, 0)
            }

            42 ->
            {
                sEventName = "EnterRmUnlock"
                marketingMap["from_game"] = getElementInArray(sParam, 0)
            }

            else -> return
        }

        // Same sending step as LogEventsTable: every value must be non-null, AppsFlyer always
        // receives the event, and devtodev receives it only in free-to-play mode.
        val parameters = DTDCustomEventParameters()
        for (i in marketingMap)
            parameters.add(i.key, i.value!!.toString())

        AppsFlyerLib.getInstance().logEvent(sNeActivity.applicationContext, sEventName, marketingMap)
        if(Callback.IsFree2Play())
            DTDAnalytics.customEvent(sEventName, parameters)
    }

    fun getIPAdress():String
    {
        val wm = sNeActivity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val ip = wm.connectionInfo.ipAddress
        return String.format("%d.%d.%d.%d", ip and 0xff, ip shr 8 and 0xff, ip shr 16 and 0xff, ip shr 24 and 0xff)
    }

    /**
     * Builds the fields every event shares: device UUID, session count, play time, timestamp and
     * profile. In free-to-play mode it also adds the A/B test and user IDs. Each call returns a
     * new map that the caller fills further.
     */
    fun getEventParam(): MutableMap<String, Any?>
    {
        val marketingMap = HashMap<String, Any?>()
        marketingMap["UUID"] = sNeActivity.getUDID()
        marketingMap["session"] = Callback.GetCountSession()

        val cal = Calendar.getInstance()
        val now: Date = cal.time
        // Play time since start, wrapped to one day
        val diff = (now.time - sNeActivity.getStartTime().time) % 86400000
        // Example: diff 3723000 ms gives 1 hour, 2 minutes and 3 seconds, written "1h:2m:3s".
        // After the one-day wrap, 25 hours show as "1h:0m:0s".
        val hours = diff / (60 * 60 * 1000)
        val min = diff % (60 * 60 * 1000) / (60 * 1000)
        val sec = diff % (60 * 60 * 1000) % (60 * 1000) / 1000

        val sGameDuration = hours.toString() + "h:" + min + "m:" + sec + "s"
        marketingMap["game_time"] = sGameDuration
        // Day.month.year with a 24-hour clock, formatted in the default locale.
        val formater = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
        marketingMap["timestamp"] = formater.format(now)
        marketingMap["profile_name"] = Callback.GetCurrentProfile()
        if(Callback.IsFree2Play())
        {
            marketingMap["ab_test_id"] = Callback.getABTestID()
            marketingMap["user_id"] = Callback.getUserId()
        }

        return marketingMap
    }

    /**
     * Returns sParam[i], or "default" when the array is null or shorter than i+1. i must not be
     * negative, since a negative index passes the size check and then throws.
     */
    fun getElementInArray(sParam: Array<String>?, i: Int): String
{
    return if (sParam != null && sParam.size > i)
        sParam[i]
    else "default"
}
}
