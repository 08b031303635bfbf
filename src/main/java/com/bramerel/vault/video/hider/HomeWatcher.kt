/*
 * Turns the system broadcast sent when system dialogs close into a callback for the home button. A
 * caller sets an OnHomePressedListener, then pairs startWatch and stopWatch to register and
 * unregister the inner receiver against the Context given at construction. The receiver reads the
 * broadcast's reason extra and calls onHomePressed only when that reason is the home-key value.
 */
package com.bramerel.vault.video.hider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.preference.PreferenceManager

class HomeWatcher(private val mContext: Context) {
    private val mFilter: IntentFilter

    private var mListener: OnHomePressedListener? = null
    var editor: SharedPreferences.Editor? = null
    var prefs: SharedPreferences? = null
    /**
     * Created at construction so startWatch works with no listener set. Call
     * setOnHomePressedListener before startWatch: it swaps in a fresh receiver, and stopWatch
     * unregisters only the current one.
     */
    private var mRecevier: InnerRecevier? = InnerRecevier()
    fun setOnHomePressedListener(listener: OnHomePressedListener?) {
        mListener = listener
        mRecevier = InnerRecevier()
    }

    fun startWatch() {
        try {
            // Any exception from registration is swallowed, so a failed start gives no signal to
            // the caller.
            if (mRecevier != null) mContext.registerReceiver(
                mRecevier,
                mFilter
            )
        } catch (e: Exception) {
        }
    }

    fun stopWatch() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // catch makes a repeated or unmatched stopWatch a no-op.
            if (mRecevier != null) mContext.unregisterReceiver(mRecevier)
        } catch (e: Exception) {
        }
    }

    interface OnHomePressedListener {
        fun onHomePressed()
        fun onHomeLongPressed()
    }

    inner class InnerRecevier : BroadcastReceiver() {
        val SYSTEM_DIALOG_REASON_KEY = "reason"
        val SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps"
        val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"
        override fun onReceive(context: Context, intent: Intent) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context)
            if (intent.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
                val reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY)
                // A missing reason extra or a missing listener drops the broadcast; of the reasons
                // checked, only the home-key one reaches the listener.
                if (reason != null && mListener != null) {
                    if (reason == SYSTEM_DIALOG_REASON_HOME_KEY) {
                        mListener!!.onHomePressed()
                    } else if (reason == SYSTEM_DIALOG_REASON_RECENT_APPS) {
                        // The recent apps button triggers no action.
                    }
                }
            }
        }
    }

    companion object {
        const val TAG = "hg"
    }

    init {
        mFilter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
    }
}
