/*
 * Shows a full-screen list of question and answer pairs read from string resources. onCreate first
 * hides the title and status bars. It then pairs each entry of the questions array with the answer
 * at the same index, wraps each pair in an ExpandModel and gives the list to RecyclerViewAdapter.
 * The toolbar's up arrow closes the screen.
 */
package com.bramerel.vault.video.hider.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.adapter.RecyclerViewAdapter
import com.bramerel.vault.video.hider.model.ExpandModel

import java.util.ArrayList

class FAQActivity : AppCompatActivity() {


    var recyclerView : RecyclerView? = null
    var adapter : RecyclerViewAdapter? = null

    var toolbar : Toolbar? = null




    override fun onCreate(savedInstanceState: Bundle?) {
       // The window feature and the fullscreen flag are set before setContentView, because a
       // window feature has to be requested before any content is added.
       requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)

        toolbar = findViewById(R.id.tool_bar)
        toolbar!!.title = "FAQs"
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        recyclerView = findViewById(R.id.recyclerView)
        recyclerView!!.layoutManager = LinearLayoutManager(this)

        val expandList: MutableList<ExpandModel> = ArrayList()
        expandList.clear()

        val res = resources
        val questions = res.getStringArray(R.array.questions)
        val answers = res.getStringArray(R.array.answers)

        // Questions and answers are matched by index, so both arrays must be the same length. If
        // the lengths differ, no pairs are built and the list stays empty.
        if (questions.size == answers.size) {

            // now looping through the length of either questions or answer array
            for (i in questions.indices) {
                // now creating new ExpandModel for every question

                val expandListModel = ExpandModel()
                expandListModel.setQuestion(questions[i])
                expandListModel.setAnswer(answers[i])

                expandList.add(expandListModel)

            }
        }

        // When the list is empty, no adapter is attached and the RecyclerView shows nothing.
        if (expandList.size > 0) {
            // set expandList to our adapter
            adapter = RecyclerViewAdapter(recyclerView!!)
            adapter!!.setData(expandList)
            // also setting the adapter to recyclerView
            recyclerView!!.adapter = adapter

        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Finishing the activity returns to the screen below it in the task.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
