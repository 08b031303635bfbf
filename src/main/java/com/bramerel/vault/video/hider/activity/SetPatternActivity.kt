/*
 * Lets the user draw an unlock pattern on one of five grid sizes, draw it a second time to
 * confirm, and then store it in the default shared preferences. Picking a spinner entry sets
 * casePosition, shows only the matching pattern view and resets the state. The first accepted
 * drawing goes into patternString1, sets confirm and enables SAVE. Later drawings overwrite
 * patternString2, and SAVE compares the two before writing the pattern, the grid size and locktype
 * 1. casePosition, confirm and the two strings are shared by the spinner, pattern and button
 * callbacks, so each of them must keep these fields consistent.
 */
package com.bramerel.vault.video.hider.activity

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.patternViewState.PatternViewForLock
import com.bramerel.vault.video.hider.tapTarget.TapTarget
import com.bramerel.vault.video.hider.tapTarget.TapTargetView

class SetPatternActivity : AppCompatActivity(), android.widget.AdapterView.OnItemSelectedListener, PatternViewForLock.OnPatternDetectedListener {
    /**
     * Holds the first accepted drawing. It is null until the first reset, and ResetEverything sets
     * both strings to an empty string.
     */
    private var patternString1: String? = null
    private var patternString2: String? = null
    /**
     * One view per spinner entry, in the same order. onItemSelected keeps exactly one of them
     * visible for positions 0 to 4, and onPatternDetected reads only the one chosen by
     * casePosition.
     */
    var view1: PatternViewForLock? = null
    var view2: PatternViewForLock? = null
    var view3: PatternViewForLock? = null
    var view4: PatternViewForLock? = null
    var view5: PatternViewForLock? = null
    var RESET: Button? = null
    var SAVE: Button? = null
    var toolbar: Toolbar? = null
    var spinner: Spinner? = null
    /**
     * Index from 0 to 4 of the chosen grid. It must stay in step with the spinner list order, the
     * branches in onPatternDetected and the grid sizes written on save.
     */
    var casePosition = 0
    /**
     * False while the first drawing is awaited and true once one has been accepted. Every later
     * drawing is then treated as the confirmation attempt.
     */
    var confirm = false
    /**
     * Read from the intent extra in onCreate. In this class it is only logged.
     */
    var ByFake = false
    var isChange: Boolean = false
    var context: Context? = null
    var prefs: SharedPreferences? = null
    /**
     * A single editor is created in onCreate and shared by the delete dialog, the save handler and
     * the tap-target listener. Whatever values were put on it are written at its next commit.
     */
    var edit: SharedPreferences.Editor? = null
    /**
     * Asks for confirmation, then writes locktype 0, pattern_status false and an empty
     * patternString with a synchronous commit. The title becomes "Set Pattern" even in change
     * mode. The drawing state in this screen is left untouched, and any exception from building or
     * showing the dialog is swallowed.
     */
    fun ClearPatternStack() {
        try {
            val alertDialog = AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
            alertDialog.setTitle(R.string.pattern_delete_title)
            alertDialog.setMessage(R.string.pattern_delete_desc)
            alertDialog.setPositiveButton("Delete") { dialog, which ->
                edit!!.putInt("locktype", 0)
                edit!!.putBoolean("pattern_status", false)
                edit!!.putString("patternString", "")
                edit!!.commit()
                toolbar!!.title = "Set Pattern"
                Toast.makeText(applicationContext, "Cleared all patterns", Toast.LENGTH_SHORT).show()
            }
            alertDialog.setNegativeButton("NO") { dialog, which -> dialog.dismiss() }
            alertDialog.setOnDismissListener {
            }
            alertDialog.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Clears all five views, hidden ones included, and returns to the first-drawing phase. SAVE
     * keeps whatever enabled state it had, but its click handler does nothing while confirm is
     * false.
     */
    fun ResetEverything() {
        view1!!.clearPattern()
        view2!!.clearPattern()
        view3!!.clearPattern()
        view4!!.clearPattern()
        view5!!.clearPattern()
        patternString1 = ""
        patternString2 = ""
        confirm = false
        if (isChange){
            toolbar!!.title = "Change Pattern"
        }
        else{
            toolbar!!.title = "Set Pattern"
        }

    }

    /**
     * The window feature and flags are set before super.onCreate and setContentView, because
     * requestWindowFeature must be called before any content is added to the window.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_set_pattern)
        // Both extras default to false when the caller does not pass them.
        isChange = intent.getBooleanExtra("change",false)
        ByFake = intent.getBooleanExtra("ByFake",false)
        context = this
        Log.e("patternFaking", "----------ByFake------------------- $ByFake")
        toolbar = findViewById(R.id.tool_bar)

        if (isChange){
            toolbar!!.title = "Change Pattern"
        }
        else{
            toolbar!!.title = "Set Pattern"
        }
        toolbar!!.setTitleTextColor(Color.BLACK)
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
        // Preferences come from the application context, and one editor is cached for the life of
        // the screen.
        prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        edit = prefs!!.edit()
        view1 = findViewById(R.id.patternView1)
        // Shows the 3x3 view up front so that a grid is visible even if the spinner setup below
        // fails and no selection callback arrives.
        view1!!.visibility = View.VISIBLE
        view2 = findViewById(R.id.patternView2)
        view3 = findViewById(R.id.patternView3)
        view4 = findViewById(R.id.patternView4)
        view5 = findViewById(R.id.patternView5)
        // Vibration is turned off and every view is drawn in black. The red error colouring in
        // onPatternDetected is later switched back to these same black values.
        view1!!.setTactileFeedbackEnabled(false)
        view2!!.setTactileFeedbackEnabled(false)
        view3!!.setTactileFeedbackEnabled(false)
        view4!!.setTactileFeedbackEnabled(false)
        view5!!.setTactileFeedbackEnabled(false)
        view1!!.setPathColor(Color.BLACK)
        view1!!.setDotColor(Color.BLACK)
        view1!!.setCircleColor(Color.BLACK)
        view2!!.setPathColor(Color.BLACK)
        view2!!.setDotColor(Color.BLACK)
        view2!!.setCircleColor(Color.BLACK)
        view3!!.setPathColor(Color.BLACK)
        view3!!.setDotColor(Color.BLACK)
        view3!!.setCircleColor(Color.BLACK)
        view4!!.setPathColor(Color.BLACK)
        view4!!.setDotColor(Color.BLACK)
        view4!!.setCircleColor(Color.BLACK)
        view5!!.setPathColor(Color.BLACK)
        view5!!.setDotColor(Color.BLACK)
        view5!!.setCircleColor(Color.BLACK)
        // All five views report to this activity. onPatternDetected cannot tell which view called,
        // so it relies on casePosition.
        view1!!.setOnPatternDetectedListener(this)
        view2!!.setOnPatternDetectedListener(this)
        view3!!.setOnPatternDetectedListener(this)
        view4!!.setOnPatternDetectedListener(this)
        view5!!.setOnPatternDetectedListener(this)
        RESET = findViewById(R.id.reset)
        SAVE = findViewById(R.id.save)
        RESET!!.setOnClickListener { ResetEverything() }
        // SAVE starts dimmed and disabled. onPatternDetected enables it once a first pattern of
        // sufficient length has been accepted.
        SAVE!!.alpha = 0.5f
        SAVE!!.isEnabled = false
        SAVE!!.setOnClickListener {
            // Clicks do nothing until a first pattern is accepted. If no second drawing has
            // happened since then, patternString2 is still null or empty, so it differs from
            // patternString1 and the mismatch branch runs.
            if (confirm) {
                // Kotlin's != on strings compares contents, so only an identical second drawing on
                // the same grid passes.
                if (patternString2 != patternString1) {
                    Toast.makeText(applicationContext, "Pattern missmatched! Try Again", Toast.LENGTH_SHORT).show()
                    ResetEverything()
                } else {
                    Toast.makeText(applicationContext, "Pattern Registered successfully", Toast.LENGTH_SHORT).show()
                    edit!!.putBoolean("pattern_status", true)
                    edit!!.putString("patternString", patternString1)
                    // The grid index is stored alongside the explicit column and row counts
                    // derived from it in the when below.
                    edit!!.putInt("casePositionX", casePosition)
                    edit!!.putInt("locktype", 1)

                    // The mapping follows the spinner labels. For example, casePosition 3 writes
                    // gridColumns 5 and gridRows 4, matching "5 columns X 4 raws". Any other value
                    // would write no grid size at all.
                    when (casePosition) {
                        0 -> {
                            edit!!.putInt("gridColumns", 3)
                            edit!!.putInt("gridRows", 3)
                        }
                        1 -> {
                            edit!!.putInt("gridColumns", 3)
                            edit!!.putInt("gridRows", 4)
                        }
                        2 -> {
                            edit!!.putInt("gridColumns", 4)
                            edit!!.putInt("gridRows", 4)
                        }
                        3 -> {
                            edit!!.putInt("gridColumns", 5)
                            edit!!.putInt("gridRows", 4)
                        }
                        4 -> {
                            edit!!.putInt("gridColumns", 5)
                            edit!!.putInt("gridRows", 5)
                        }
                    }
                    // commit writes synchronously, so the values are stored before the screen is
                    // left through onBackPressed.
                    edit!!.commit()
                    ResetEverything()
                    onBackPressed()
                }
            }
        }
        // Any failure while building the spinner is swallowed. In that case casePosition stays 0
        // and only the 3x3 view is used.
        try {
            spinner = findViewById(R.id.spinner)
            // The list order defines the positions 0 to 4 that onItemSelected turns into
            // casePosition.
            val categories: MutableList<String> = ArrayList()
            categories.add("3 columns X 3 raws")
            categories.add("3 columns X 4 raws")
            categories.add("4 columns X 4 raws")
            categories.add("5 columns X 4 raws")
            categories.add("5 columns X 5 raws")
            val dataAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, categories)

            // Drop down layout style
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)


            // attaching data adapter to spinner
            spinner!!.adapter = dataAdapter

            // Spinner also reports its initial selection once laid out, so onItemSelected runs at
            // start-up as well as on every change.
            spinner!!.onItemSelectedListener = this
        } catch (e: Exception) {
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_set_pattern, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Recolours the text of the spinner's displayed item. It then resets, so a first drawing made
     * on one grid is never confirmed or saved under another grid. Positions outside 0 to 4 change
     * neither casePosition nor visibility.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        parent.getItemAtPosition(position).toString()
        val v = parent.getChildAt(0) as TextView
        v.setTextColor(-0x10000)
        ResetEverything()
        when (position) {
            0 -> {
                casePosition = 0
                view1!!.visibility = View.VISIBLE
                view2!!.visibility = View.GONE
                view3!!.visibility = View.GONE
                view4!!.visibility = View.GONE
                view5!!.visibility = View.GONE
            }
            1 -> {
                casePosition = 1
                view1!!.visibility = View.GONE
                view2!!.visibility = View.VISIBLE
                view3!!.visibility = View.GONE
                view4!!.visibility = View.GONE
                view5!!.visibility = View.GONE
            }
            2 -> {
                casePosition = 2
                view1!!.visibility = View.GONE
                view2!!.visibility = View.GONE
                view3!!.visibility = View.VISIBLE
                view4!!.visibility = View.GONE
                view5!!.visibility = View.GONE
            }
            3 -> {
                casePosition = 3
                view1!!.visibility = View.GONE
                view2!!.visibility = View.GONE
                view3!!.visibility = View.GONE
                view4!!.visibility = View.VISIBLE
                view5!!.visibility = View.GONE
            }
            4 -> {
                casePosition = 4
                view1!!.visibility = View.GONE
                view2!!.visibility = View.GONE
                view3!!.visibility = View.GONE
                view4!!.visibility = View.GONE
                view5!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Up navigation leaves the screen. The delete item opens the dialog only when a non-empty
     * pattern is stored and shows a toast otherwise. Every item is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        } else if (item.itemId == R.id.item_delete) {
            if (prefs!!.getString("patternString", "") != "") {
                ClearPatternStack()
            } else {
                Toast.makeText(applicationContext, "No patterns found to delete!", Toast.LENGTH_SHORT).show()
            }
        }
        return true
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * The branch is chosen by casePosition, and all five branches repeat the same logic on their
     * own view. In the first phase, a drawing that is long enough is accepted and the view cleared
     * for the confirmation. In the confirmation phase, the latest drawing is simply recorded, each
     * new one replacing the last.
     */
    override fun onPatternDetected() {
        Log.e("pattern", "pattern--------detected/ ")
        when (casePosition) {
            0 -> {
                Log.e("pattern", "111111--------------------------------------------------------------")
                Log.e("pattern", "111111--------------------------------------------------------------" + view1!!.getPatternString().length)
                if (!confirm) {
                    // The pattern string must be longer than 23 characters. A string of 23 or
                    // fewer characters is rejected with the "at least 4 dots" message and leaves
                    // confirm false.
                    if (view1!!.getPatternString().length > 23) {
                        patternString1 = view1!!.getPatternString()
                        confirm = true
                        toolbar!!.title = "Confirm pattern & Save"
                        Toast.makeText(applicationContext, "Confirm your pattern", Toast.LENGTH_SHORT).show()
                        SAVE!!.alpha = 1f
                        SAVE!!.isEnabled = true
                        // The view is cleared so the confirmation is drawn on the same, now empty,
                        // grid.
                        view1!!.clearPattern()
                        startTapTarget()
                    } else {
                        view1!!.setPathColor(Color.RED)
                        view1!!.setCircleColor(Color.RED)
                        view1!!.setDotColor(Color.RED)
                        Toast.makeText(applicationContext, "Cover atleast 4 dots! Try again", Toast.LENGTH_SHORT).show()
                        // The no-argument Handler posts to the calling thread's looper, here the
                        // main thread. After delay milliseconds it restores black and clears the
                        // view, even if the grid has been switched in the meantime.
                        Handler().postDelayed({
                            view1!!.setPathColor(Color.BLACK)
                            view1!!.setCircleColor(Color.BLACK)
                            view1!!.setDotColor(Color.BLACK)
                            view1!!.clearPattern()
                        }, delay.toLong())
                    }
                } else {
                    // No length check applies here. A short or different confirmation is only
                    // caught when SAVE compares the two strings.
                    patternString2 = view1!!.getPatternString()
                }
            }
            1 -> {
                Log.e("pattern", "222222--------------------------------------------------------------")
                Log.e("pattern", "222222--------------------------------------------------------------" + view2!!.getPatternString().length)
                if (!confirm) {
                    if (view2!!.getPatternString().length > 23) {
                        patternString1 = view2!!.getPatternString()
                        confirm = true
                        toolbar!!.title = "Confirm pattern & Save"
                        Toast.makeText(applicationContext, "Confirm your pattern", Toast.LENGTH_SHORT).show()
                        SAVE!!.alpha = 1f
                        SAVE!!.isEnabled = true
                        view2!!.clearPattern()
                        startTapTarget()
                    } else {
                        view2!!.setPathColor(Color.RED)
                        view2!!.setCircleColor(Color.RED)
                        view2!!.setDotColor(Color.RED)
                        Toast.makeText(applicationContext, "Cover atleast 4 dots! Try again", Toast.LENGTH_SHORT).show()
                        Handler().postDelayed({
                            view2!!.setPathColor(Color.BLACK)
                            view2!!.setCircleColor(Color.BLACK)
                            view2!!.setDotColor(Color.BLACK)
                            view2!!.clearPattern()
                        }, delay.toLong())
                    }
                } else {
                    patternString2 = view2!!.getPatternString()
                }
            }
            2 -> {
                Log.e("pattern", "333333--------------------------------------------------------------")
                Log.e("pattern", "333333--------------------------------------------------------------" + view3!!.getPatternString().length)
                if (!confirm) {
                    if (view3!!.getPatternString().length > 23) {
                        patternString1 = view3!!.getPatternString()
                        confirm = true
                        toolbar!!.title = "Confirm pattern & Save"
                        Toast.makeText(applicationContext, "Confirm your pattern", Toast.LENGTH_SHORT).show()
                        SAVE!!.alpha = 1f
                        SAVE!!.isEnabled = true
                        view3!!.clearPattern()
                        startTapTarget()
                    } else {
                        view3!!.setPathColor(Color.RED)
                        view3!!.setCircleColor(Color.RED)
                        view3!!.setDotColor(Color.RED)
                        Toast.makeText(applicationContext, "Cover atleast 4 dots! Try again", Toast.LENGTH_SHORT).show()
                        Handler().postDelayed({
                            view3!!.setPathColor(Color.BLACK)
                            view3!!.setCircleColor(Color.BLACK)
                            view3!!.setDotColor(Color.BLACK)
                            view3!!.clearPattern()
                        }, delay.toLong())
                    }
                } else {
                    patternString2 = view3!!.getPatternString()
                }
            }
            3 -> {
                Log.e("pattern", "444444--------------------------------------------------------------")
                Log.e("pattern", "444444--------------------------------------------------------------" + view4!!.getPatternString().length)
                if (!confirm) {
                    if (view4!!.getPatternString().length > 23) {
                        patternString1 = view4!!.getPatternString()
                        confirm = true
                        toolbar!!.title = "Confirm pattern & Save"
                        Toast.makeText(applicationContext, "Confirm your pattern", Toast.LENGTH_SHORT).show()
                        SAVE!!.alpha = 1f
                        SAVE!!.isEnabled = true
                        view4!!.clearPattern()
                        startTapTarget()
                    } else {
                        view4!!.setPathColor(Color.RED)
                        view4!!.setCircleColor(Color.RED)
                        view4!!.setDotColor(Color.RED)
                        Toast.makeText(applicationContext, "Cover atleast 4 dots! Try again", Toast.LENGTH_SHORT).show()
                        Handler().postDelayed({
                            view4!!.setPathColor(Color.BLACK)
                            view4!!.setCircleColor(Color.BLACK)
                            view4!!.setDotColor(Color.BLACK)
                            view4!!.clearPattern()
                        }, delay.toLong())
                    }
                } else {
                    patternString2 = view4!!.getPatternString()
                }
            }
            4 -> {
                Log.e("pattern", "555555--------------------------------------------------------------")
                Log.e("pattern", "555555--------------------------------------------------------------" + view5!!.getPatternString().length)
                if (!confirm) {
                    if (view5!!.getPatternString().length > 23) {
                        patternString1 = view5!!.getPatternString()
                        confirm = true
                        toolbar!!.title = "Confirm pattern & Save"
                        Toast.makeText(applicationContext, "Confirm your pattern", Toast.LENGTH_SHORT).show()
                        SAVE!!.alpha = 1f
                        SAVE!!.isEnabled = true
                        view5!!.clearPattern()
                        startTapTarget()
                    } else {
                        view5!!.setPathColor(Color.RED)
                        view5!!.setCircleColor(Color.RED)
                        view5!!.setDotColor(Color.RED)
                        Toast.makeText(applicationContext, "Cover atleast 4 dots! Try again", Toast.LENGTH_SHORT).show()
                        Handler().postDelayed({
                            view5!!.setPathColor(Color.BLACK)
                            view5!!.setCircleColor(Color.BLACK)
                            view5!!.setDotColor(Color.BLACK)
                            view5!!.clearPattern()
                        }, delay.toLong())
                    }
                } else {
                    patternString2 = view5!!.getPatternString()
                }
            }
        }
    }

    /**
     * Shows the save hint at most once. The tapTagetDone1 flag is committed on a target click, an
     * outer-circle click or a dismissal, so once any of these runs the hint is skipped on every
     * later call. Errors while showing it are swallowed.
     */
    fun startTapTarget() {
        try {
            if (!prefs!!.getBoolean("tapTagetDone1", false)) {
                val text = SpannableString("Repeat pattern again & Tap here to save")
                // The white span covers the whole text, from index 0 to its length.
                text.setSpan(ForegroundColorSpan(Color.WHITE), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                TapTargetView.showFor(this,  //`this` is an Activity
                        TapTarget.forView(findViewById<View>(R.id.save), "Save Pattern", text)
                                .cancelable(false)
                                .drawShadow(true)
                                .targetCircleColor(R.color.white)
                                .titleTextDimen(R.dimen.title_text_size)
                                .titleTextColor(R.color.white)
                                .outerCircleColor(R.color.green_light)
                                .textColor(R.color.white)
                                .tintTarget(false), object : TapTargetView.Listener() {
                    override fun onTargetClick(view: TapTargetView) {
                        super.onTargetClick(view)
                        edit!!.putBoolean("tapTagetDone1", true)
                        edit!!.commit()
                    }

                    override fun onOuterCircleClick(view: TapTargetView) {
                        super.onOuterCircleClick(view)
                        edit!!.putBoolean("tapTagetDone1", true)
                        edit!!.commit()
                    }

                    override fun onTargetDismissed(view: TapTargetView?, userInitiated: Boolean) {
                        Log.d("TapTargetViewSample", "You dismissed me :("); edit!!.putBoolean("tapTagetDone1", true)
                        edit!!.commit()
                    }
                })
            }
        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * Delay in milliseconds before a rejected drawing returns to black and is cleared: 1000
         * gives one second.
         */
        const val delay = 1000
    }
}
