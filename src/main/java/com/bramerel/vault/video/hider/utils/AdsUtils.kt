/*
 * Fetches ad settings as JSON from server URLs held in string resources and saves them in the
 * app's default SharedPreferences under the keys declared here. makeServiceCall performs an HTTP
 * GET and passes the body to convertStreamToString, and returns null on any failure. Four
 * AsyncTask subclasses, one per ad format, call makeServiceCall in doInBackground, read the "ads"
 * object and write its fields one at a time, committing after each. The tasks share no state
 * except that preferences file, and both the interstitial and large banner tasks write
 * KEY_AD_COUNT.
 */
package com.bramerel.vault.video.hider.utils

import android.app.Activity
import android.content.SharedPreferences
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.util.Log

import com.bramerel.vault.video.hider.R

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.URL

import org.json.JSONException
import org.json.JSONObject

object AdsUtils {
    /**
     * Status keys hold the boolean "status" field from each format's server response.
     */
    const val KEY_AD_STATUS_INTERSTIAL = "interstial_ads_Status_from_server"
    const val KEY_AD_STATUS_LARGE_BANNER = "large_banner_ads_Status_from_server"
    const val KEY_AD_STATUS_SMALL_BANNER = "small_banner_ads_Status_from_server"
    /**
     * Priority keys hold the priorityN strings in order; the large banner has three of them, while
     * interstitial, small banner and reward have four.
     */
    const val KEY_AD_PRIORITY_1_INTERSTIAL = "ads_priority_1_interstial"
    const val KEY_AD_PRIORITY_2_INTERSTIAL = "ads_priority_2_interstial"
    const val KEY_AD_PRIORITY_3_INTERSTIAL = "ads_priority_3_interstial"
    const val KEY_AD_PRIORITY_4_INTERSTIAL = "ads_priority_4_interstial"
    const val KEY_AD_PRIORITY_1_SMALL_BANNER = "ads_priority_1_small_banner"
    const val KEY_AD_PRIORITY_2_SMALL_BANNER = "ads_priority_2_small_banner"
    const val KEY_AD_PRIORITY_3_SMALL_BANNER = "ads_priority_3_small_banner"
    const val KEY_AD_PRIORITY_4_SMALL_BANNER = "ads_priority_4_small_banner"
    const val KEY_AD_PRIORITY_1_LARGE_BANNER = "ads_priority_1_large_banner"
    const val KEY_AD_PRIORITY_2_LARGE_BANNER = "ads_priority_2_large_banner"
    const val KEY_AD_PRIORITY_3_LARGE_BANNER = "ads_priority_3_large_banner"
    const val KEY_AD_PRIORITY_1_REWARD = "ads_priority_1_reward"
    const val KEY_AD_PRIORITY_2_REWARD = "ads_priority_2_reward"
    const val KEY_AD_PRIORITY_3_REWARD = "ads_priority_3_reward"
    const val KEY_AD_PRIORITY_4_REWARD = "ads_priority_4_reward"
    /**
     * Written by both the interstitial and large banner tasks, so whichever commits last leaves
     * its count here.
     */
    const val KEY_AD_COUNT = "ads_count"
    const val KEY_FACEBOOK_INTERSTIAL_ID = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID"


    fun convertStreamToString(inputStream: InputStream): String {

        val bufferedReader: BufferedReader
        val stringBuilder = StringBuilder()
        bufferedReader = BufferedReader(InputStreamReader(inputStream))
        var line: String?
        try {
            // Reads whole lines with their terminators removed and appends '\n' after each, so
            // "a\r\nb" becomes "a\nb\n" and an empty stream gives "".
            while (bufferedReader.readLine().also { line = it } != null) {
                stringBuilder.append(line)
                stringBuilder.append('\n')
            }

        }  catch (e: IOException) {
            // On a read error the text gathered so far is returned instead of an exception.
            e.printStackTrace()
        } finally {
            // The stream is closed here whether reading succeeded or not, so callers must not
            // reuse it.
            try {
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return stringBuilder.toString()
    }

     /**
      * Returns the body, or null when the URL is null or malformed, the connection or a read fails
      * or times out, or the server answers with an error status that makes getInputStream throw.
      */
     fun makeServiceCall(reqUrl: String?): String? {
        var response: String? = null
        var conn: HttpURLConnection? = null
        try {
            val url = URL(reqUrl)
            conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            // Both timeouts are in milliseconds, so connecting and each read may wait up to 15
            // seconds.
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            // read the response
            val `in` = BufferedInputStream(conn.inputStream)
            // convertStreamToString closes this stream itself.
            response = convertStreamToString(`in`)
        } catch (e: MalformedURLException) {
            Log.e("json", "MalformedURLException: " + e.message)
        } catch (e: ProtocolException) {
            Log.e("json", "ProtocolException: " + e.message)
        } catch (e: IOException) {
            Log.e("json", "IOException: " + e.message)
        } catch (e: Exception) {
            Log.e("json", "Exception: " + e.message)
        } finally {
            // Runs on success and failure alike; conn is still null if building the URL failed.
            conn?.disconnect()
        }

        return response
    }

    /**
     * Meant to be started with execute(), so the network call in doInBackground runs off the main
     * thread, where Android forbids network access.
     */
    class getAdsStatusFromServerInterstial(var activity: Activity) : AsyncTask<String, String, String>() {
        var prefs: SharedPreferences
        var edit: SharedPreferences.Editor

        /**
         * One editor is created here and reused for every put and commit in doInBackground.
         */
        init {
            prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            edit = prefs.edit()
        }

        override fun doInBackground(vararg params: String): String {

            // The endpoint comes from a string resource, so changing it needs no code change.
            val jsonStr = makeServiceCall(activity.getString(R.string.service_interstial_ads_url))
            Log.e("adsStatus", "=======jsonStr===========|  " + jsonStr)

            if (jsonStr != null) {
                try {
                    // Expects a body like {"ads":{"status":true,"count":3,"priority1":"...",...}};
                    // a missing "ads" object or any missing or mistyped field throws
                    // JSONException.
                    val jsonObj = JSONObject(jsonStr).getJSONObject("ads")
                    val ads_Status = jsonObj.getBoolean("status")
                    Log.e("adsStatus", "=======adsStatus   $ads_Status")
                    edit.putBoolean(KEY_AD_STATUS_INTERSTIAL, ads_Status)
                    // The same status is also stored under a CloudUtil key, so the two keys hold
                    // matching values.
                    edit.putBoolean(CloudUtil.KEY_INTERSTIAL_ALLOW, ads_Status)
                    // Committing after each field means a later parse failure keeps earlier ones:
                    // if "priority3" is absent, status, count, priority1 and priority2 are saved
                    // while priority3 and priority4 keep their old values.
                    edit.commit()

                    val count = jsonObj.getInt("count")
                    Log.e("adsStatus", "=========** count   $count")
                    edit.putInt(KEY_AD_COUNT, count)
                    edit.commit()
                    // The count is copied into the CloudUtil counter key as well as KEY_AD_COUNT.
                    edit.putInt(CloudUtil.KEY_INTERSTIAL_COUNTER_SERVER, count)
                    edit.commit()

                    val priority1 = jsonObj.getString("priority1")
                    Log.e("adsStatus", "=======priority1   $priority1")
                    edit.putString(KEY_AD_PRIORITY_1_INTERSTIAL, priority1)
                    edit.commit()
                    val priority2 = jsonObj.getString("priority2")
                    Log.e("adsStatus", "=======priority2   $priority2")
                    edit.putString(KEY_AD_PRIORITY_2_INTERSTIAL, priority2)
                    edit.commit()
                    val priority3 = jsonObj.getString("priority3")
                    Log.e("adsStatus", "=======priority3   $priority3")
                    edit.putString(KEY_AD_PRIORITY_3_INTERSTIAL, priority3)
                    edit.commit()
                    val priority4 = jsonObj.getString("priority4")
                    Log.e("adsStatus", "=======priority4   $priority4")
                    edit.putString(KEY_AD_PRIORITY_4_INTERSTIAL, priority4)
                    edit.commit()

                } catch (e: JSONException) {
                    // Parse errors are only logged; the task still finishes normally.
                    Log.e("json", "Json parsing error: " + e.message)
                }

            } else {
                Log.e("json", "Couldn't get json from server.")
            }

            // Returned on every path, including fetch and parse failures, so onPostExecute cannot
            // tell success from failure.
            return "done"
        }

        override fun onPostExecute(message: String) {
            super.onPostExecute(message)
            // onPostExecute runs on the main thread after doInBackground; this check always passes
            // because doInBackground only returns "done".
            if (message == "done") {

            }
        }

    }


    /**
     * Saves the small banner status and four priorities; unlike the interstitial task it reads no
     * count.
     */
    class getAdsStatusSmallBanner(var activity: Activity, var fromWhere: String) : AsyncTask<String, String, String>() {
        var prefs: SharedPreferences
        var edit: SharedPreferences.Editor

        init {
            prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            edit = prefs.edit()
        }

        override fun doInBackground(vararg params: String): String {
            // fromWhere is only logged, so it does not affect what is fetched or saved.
            Log.e("adsStatus", "=======fromWhere===========|  " + fromWhere)

            val jsonStr = makeServiceCall(activity.getString(R.string.service_smallbanner_ads_url))
            Log.e("adsStatus", "=======jsonStr===========|  " + jsonStr)

            if (jsonStr != null) {
                try {
                    // Same "ads" layout as the interstitial response, minus any need for a "count"
                    // field.
                    val jsonObj = JSONObject(jsonStr).getJSONObject("ads")
                    val ads_Status = jsonObj.getBoolean("status")
                    Log.e("adsStatus", "=======adsStatus   $ads_Status")
                    edit.putBoolean(KEY_AD_STATUS_SMALL_BANNER, ads_Status)
                    edit.commit()

                    val priority1 = jsonObj.getString("priority1")
                    Log.e("adsStatus", "=======priority1   $priority1")
                    edit.putString(KEY_AD_PRIORITY_1_SMALL_BANNER, priority1)
                    edit.commit()
                    val priority2 = jsonObj.getString("priority2")
                    Log.e("adsStatus", "=======priority2   $priority2")
                    edit.putString(KEY_AD_PRIORITY_2_SMALL_BANNER, priority2)
                    edit.commit()
                    val priority3 = jsonObj.getString("priority3")
                    Log.e("adsStatus", "=======priority3   $priority3")
                    edit.putString(KEY_AD_PRIORITY_3_SMALL_BANNER, priority3)
                    edit.commit()
                    val priority4 = jsonObj.getString("priority4")
                    Log.e("adsStatus", "=======priority4   $priority4")
                    edit.putString(KEY_AD_PRIORITY_4_SMALL_BANNER, priority4)
                    edit.commit()

                } catch (e: JSONException) {
                    Log.e("json", "Json parsing error: " + e.message)
                }

            } else {
                Log.e("json", "Couldn't get json from server.")
            }

            // As in the other tasks, "done" is returned whether or not anything was saved.
            return "done"
        }

        override fun onPostExecute(message: String) {
            super.onPostExecute(message)
        }

    }

    /**
     * Saves status, count and three priorities; any "priority4" in the response is ignored.
     */
    class getAdsStatusFromServerLargeBanner(var activity: Activity) : AsyncTask<String, String, String>() {

        var prefs: SharedPreferences
        var edit: SharedPreferences.Editor

        init {
            prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            edit = prefs.edit()
        }

        override fun doInBackground(vararg params: String): String {
            val jsonStr = makeServiceCall(activity.getString(R.string.service_bigbanner_ads_url))
            Log.e("adsStatus", "=======jsonStr===========|  " + jsonStr)

            if (jsonStr != null) {
                try {
                    val jsonObj = JSONObject(jsonStr).getJSONObject("ads")
                    val ads_Status = jsonObj.getBoolean("status")
                    Log.e("adsStatus", "=======adsStatus   $ads_Status")
                    edit.putBoolean(KEY_AD_STATUS_LARGE_BANNER, ads_Status)
                    edit.commit()
                    val count = jsonObj.getInt("count")
                    Log.e("adsStatus", "=========count   $count")
                    // This overwrites the count saved by the interstitial task under the same key.
                    edit.putInt(KEY_AD_COUNT, count)
                    edit.commit()
                    // If the count field is missing, parsing stops before this point and no
                    // priorities are updated.
                    val priority1 = jsonObj.getString("priority1")
                    Log.e("adsStatus", "=======priority1   $priority1")
                    edit.putString(KEY_AD_PRIORITY_1_LARGE_BANNER, priority1)
                    edit.commit()
                    val priority2 = jsonObj.getString("priority2")
                    Log.e("adsStatus", "=======priority2   $priority2")
                    edit.putString(KEY_AD_PRIORITY_2_LARGE_BANNER, priority2)
                    edit.commit()
                    val priority3 = jsonObj.getString("priority3")
                    Log.e("adsStatus", "=======priority3   $priority3")
                    edit.putString(KEY_AD_PRIORITY_3_LARGE_BANNER, priority3)
                    edit.commit()

                } catch (e: JSONException) {
                    Log.e("json", "Json parsing error: " + e.message)
                }

            } else {
                Log.e("json", "Couldn't get json from server.")
            }

            return "done"
        }

        override fun onPostExecute(message: String) {
            super.onPostExecute(message)
        }

    }

    /**
     * Reads only four priorities and no status or count, so a response without those fields still
     * parses fully.
     */
    class getAdsStatusFromServerRewardVideo(var activity: Activity) : AsyncTask<String, String, String>() {

        var prefs: SharedPreferences
        var edit: SharedPreferences.Editor

        init {
            prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            edit = prefs.edit()
        }

        override fun doInBackground(vararg params: String): String {
            val jsonStr = makeServiceCall(activity.getString(R.string.service_reward_video_ads_url))
            Log.e("adsStatus", "=======jsonStr===========|  " + jsonStr)

            if (jsonStr != null) {
                try {
                    // The priorities are committed in order 1 to 4, so a missing "priority2"
                    // leaves only priority1 updated.
                    val jsonObj = JSONObject(jsonStr).getJSONObject("ads")
                    val priority1 = jsonObj.getString("priority1")
                    Log.e("adsStatus", "=======priority1   $priority1")
                    edit.putString(KEY_AD_PRIORITY_1_REWARD, priority1)
                    edit.commit()
                    val priority2 = jsonObj.getString("priority2")
                    Log.e("adsStatus", "=======priority2   $priority2")
                    edit.putString(KEY_AD_PRIORITY_2_REWARD, priority2)
                    edit.commit()
                    val priority3 = jsonObj.getString("priority3")
                    Log.e("adsStatus", "=======priority3   $priority3")
                    edit.putString(KEY_AD_PRIORITY_3_REWARD, priority3)
                    edit.commit()
                    val priority4 = jsonObj.getString("priority4")
                    Log.e("adsStatus", "=======priority4   $priority4")
                    edit.putString(KEY_AD_PRIORITY_4_REWARD, priority4)
                    edit.commit()

                } catch (e: JSONException) {
                    Log.e("json", "Json parsing error: " + e.message)
                }

            } else {
                Log.e("json", "Couldn't get json from server.")
            }

            return "done"
        }

        override fun onPostExecute(message: String) {
            super.onPostExecute(message)
            // Always true, since doInBackground returns "done" on every path.
            if (message == "done") {

            }
        }

    }

}
