/*
 * Shows a "more apps" list and, unless ads were removed by purchase, a medium native ad.
 * onCreateView inflates the layout and stores the root view and a preferences editor in fields. If
 * the network is available, it then starts AsyncTaskParseJson. That task fetches JSON through
 * makeServiceCall, saves the two counts from "menu" to preferences and fills JSONDataItemsList.
 * onPostExecute then binds the list to the RecyclerView found under root. The fields must be set
 * before the task is started, because both background and post-execute code dereference them with
 * !!.
 */
package com.bramerel.vault.video.hider.fragment

import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Bundle
import android.os.StrictMode
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.app.ads.helper.NativeAdsSize
import com.example.app.ads.helper.nativead.NativeAdModelHelper
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.RemoveAds
import com.bramerel.vault.video.hider.activity.MainActivity
import com.bramerel.vault.video.hider.adapter.MoreAppAdapter
import com.bramerel.vault.video.hider.model.JSONDataFromServer
import com.bramerel.vault.video.hider.model.JSONDataItems
import com.bramerel.vault.video.hider.utils.NetworkUtility

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.URL
import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class AdsFragment : Fragment() {
    /**
     * Created once in onCreateView; the background task writes both server counts through it and
     * commits after each put.
     */
    var editor: SharedPreferences.Editor? = null
    var adsCustomizationView: RelativeLayout? = null
    var googleAdsLayout: RelativeLayout? = null
    var prefs: SharedPreferences? = null
    var root: View? = null

    /**
     * StrictMode is set up before super.onCreate on every fragment creation. With penaltyLog,
     * violations are only logged and nothing is thrown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        enableStrictMode()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept in a field because onPostExecute looks up the RecyclerView from it after the fetch
        // completes.
        root = inflater.inflate(R.layout.fragment_ads, container, false)
        prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        editor = prefs!!.edit()
        adsCustomizationView = root!!.findViewById<RelativeLayout>(R.id.adsCustomizationView)
        googleAdsLayout = root!!.findViewById<RelativeLayout>(R.id.googleAdsLayout)
        // Hidden at inflation and never made visible again in this class.
        googleAdsLayout!!.visibility = View.GONE
        // Any exception here, including a null MainActivity.reference hitting !!, is swallowed.
        // The fragment still returns its view, and the list is simply never filled.
        try {
            if (NetworkUtility.isNetworkAvailable(MainActivity.reference!!)) {
                AsyncTaskParseJson().execute()
            }
        } catch (_: Exception) {
        }
        try {
            // The native ad is requested only when RemoveAds reports no purchase; load failures
            // are swallowed like the fetch above.
            if (!RemoveAds.isStatusInAppPurchaseNoAds(MainActivity.reference)) {

                val nativeAdModelHelper = NativeAdModelHelper(
                    requireActivity()
                )
                val adSize = NativeAdsSize.Medium

                nativeAdModelHelper.loadNativeAdvancedAd(
                    adSize,
                    root!!.findViewById<FrameLayout>(R.id.nativeadlayout)
                )
            }
        } catch (_: Exception) {
        }

        return root
    }

    /**
     * Each successful fetch appends one entry holding the rating and ads counts; this list is not
     * cleared or read elsewhere in this class.
     */
    var JSONDataFromServerList = ArrayList<JSONDataFromServer>()
    var JSONDataItemsList = ArrayList<JSONDataItems>()

    /**
     * Runs on the caller's thread (here doInBackground) and returns the whole body as text, or
     * null if any exception occurs. HttpURLConnection.getInputStream throws for error statuses, so
     * such responses also end as null.
     */
    fun makeServiceCall(url: String?): String? {
        var response: String? = null
        try {
            val httpCon = URL(url).openConnection() as HttpURLConnection
            httpCon.requestMethod = "GET"
            val `in`: InputStream = BufferedInputStream(httpCon.inputStream)
            response = convertStreamToString(`in`)
        } catch (e: MalformedURLException) {
            Log.e("json", "MalformedURLException: " + e.message)
        } catch (e: ProtocolException) {
            Log.e("json", "ProtocolException: " + e.message)
        } catch (e: IOException) {
            Log.e("json", "IOException: " + e.message)
        } catch (e: Exception) {
            Log.e("json", "Exception: " + e.message)
        }
        return response
    }

    /**
     * Appends '\n' after every line, including the last, so a body "a\nb" comes back as "a\nb\n".
     * A read error part way returns what was read so far, and the stream is closed in every case.
     */
    private fun convertStreamToString(`is`: InputStream): String {
        val reader = BufferedReader(InputStreamReader(`is`))
        val sb = StringBuilder()
        var line: String? = null
        try {
            // The assignment inside the condition reads the next line and tests it for end of
            // stream in one step.
            while ((reader.readLine().also{line = it}) != null) {
                sb.append(line).append('\n')
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                `is`.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return sb.toString()
    }

    inner class AsyncTaskParseJson : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
            // Cleared on the main thread before the background work starts, so a repeated fetch
            // does not duplicate rows.
            JSONDataItemsList.clear()
        }

        /**
         * params are not used; the URL comes from a string resource. The result is "done" even
         * when the fetch or parsing fails, so onPostExecute still binds whatever the list holds.
         */
        override fun doInBackground(vararg params: String): String {
            val jsonResponse =
                makeServiceCall(MainActivity.reference!!.resources.getString(R.string.more_apps_url))
            if (jsonResponse != null) {
                try {
                    val item = JSONDataFromServer()
                    val jsonObj = JSONObject(jsonResponse)
                    val menu = jsonObj.getJSONObject("menu")
                    val appCount = menu.getString("ratingcount")
                    Log.e("json", "ratingCount===== $appCount")
                    item.setRatingCount(appCount)
                    // The rating count is committed before "adscount" is read, so a missing ads
                    // count still leaves the new rating count stored.
                    editor!!.putInt(KEY_DEFAULT_RATINGCOUNT, appCount.toInt())
                    editor!!.commit()
                    val adsCount = menu.getString("adscount")
                    Log.e("json", "adsCount===== $adsCount")
                    item.setAdsCount(adsCount)
                    editor!!.putInt(KEY_DEFAULT_ADSCOUNT, adsCount.toInt())
                    editor!!.commit()
                    JSONDataFromServerList.add(item)
                    val details = menu.getJSONArray("items")
                    val len = details.length()
                    // Each element needs string fields "id", "image" and "appname". A missing key
                    // throws JSONException and ends the loop while keeping earlier items. For
                    // example, with three items where the second lacks "image", one item remains.
                    for (i in 0 until len) {
                        val items = JSONDataItems()
                        val itemJson = details.getJSONObject(i)
                        val id = itemJson.getString("id")
                        items.setId(id)
                        Log.e("json", "id## $id")
                        val icon = itemJson.getString("image")
                        items.setImageUrl(icon)
                        Log.e("json", "URL# $icon")
                        Log.e(
                            "iconUrls",
                            "----------------------------------------------------------------$icon"
                        )
                        val appName = itemJson.getString("appname")
                        Log.e("json", "AppName# $appName")
                        items.setAppname(appName)
                        JSONDataItemsList.add(items)
                    }
                } catch (e: JSONException) {
                    Log.e("json", "Json parsing error: " + e.message)
                }
            } else {
                Log.e("json", "Couldn't get json from server.")
            }
            return "done"
        }

        /**
         * Runs on the main thread. The activity check skips binding when the fragment is no longer
         * attached by the time the fetch finishes.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            try {
                if (result == "done") {
                    if (activity != null) {
                        val mAdapter = MoreAppAdapter(activity!!, JSONDataItemsList)
                        // A grid with span count 1 lays the items out in a single column.
                        val mLayoutManager: RecyclerView.LayoutManager =
                            GridLayoutManager(activity, 1)
                        val recyclerView = root!!.findViewById<RecyclerView>(R.id.recyclerView)
                        recyclerView.layoutManager = mLayoutManager
                        recyclerView.itemAnimator = DefaultItemAnimator()
                        recyclerView.adapter = mAdapter
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    companion object {
        const val KEY_DEFAULT_ADSCOUNT = "default_ads_count"
        const val KEY_DEFAULT_RATINGCOUNT = "default_rating_count"
        /**
         * The thread policy applies to the calling thread and detects disk reads, disk writes and
         * network access there. The VM policy detects leaked SQLite objects. Both only log, and a
         * failure to set them is logged too.
         */
        fun enableStrictMode() {
            try {
                StrictMode.setThreadPolicy(
                    StrictMode.ThreadPolicy.Builder()
                        .detectDiskReads()
                        .detectDiskWrites()
                        .detectNetwork() // or .detectAll() for all detectable problems
                        .penaltyLog()
                        .build()
                )
                StrictMode.setVmPolicy(
                    StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects()
                        .penaltyLog()
                        .build()
                )
            } catch (e: Exception) {
                Log.e("STRICT_MODE", "--------StrictMode setVmPolicy-----$e")
                e.printStackTrace()
            }
        }
    }
}
