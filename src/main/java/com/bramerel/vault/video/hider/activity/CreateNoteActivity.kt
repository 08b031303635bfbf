/*
 * Edits a single note and stores it in the list held by NotesActivity.reference, which also writes
 * that list to its JSON file and reloads the list view. The launching intent's action picks the
 * mode. Action "1" loads a title, description and position from the extras for editing, and action
 * "0" starts a blank note. The save button and the menu's save item both call saveNote. saveNote
 * stamps the current time, either inserts the note at the front of the list or updates an existing
 * index, and then leaves the screen. The isNew and isSame flags decide which of those paths a save
 * takes.
 */
package com.bramerel.vault.video.hider.activity

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.model.NotesModel

import java.text.SimpleDateFormat
import java.util.Calendar

class CreateNoteActivity : AppCompatActivity() {


    var title : EditText? = null
    var description : EditText? = null

    var btnSave : Button? = null

    /**
     * True only for a note not yet added to the list. After saveNote inserts it, this turns false,
     * so a later save updates the note instead of adding a second copy.
     */
    var isNew : Boolean? = null
    /**
     * True when the note being saved is at index 0 of the list, as a just-inserted note is. False
     * while an opened note is still at the position it arrived with.
     */
    var isSame : Boolean? = null

    var dateTime : String? = null

    var toolbar : Toolbar? = null

    /**
     * Index of the opened note in NotesActivity's list, read from the "position" extra. It
     * defaults to 0 when the extra is absent.
     */
    var position : Int = 0

    private fun init() {
        title = findViewById(R.id.etTitle)
        description = findViewById(R.id.etDescription)
        btnSave = findViewById(R.id.btnSaveNote)
    }

    /**
     * onCreate must set both flags before this runs, and it sets them only when the action is "0"
     * or "1".
     */
    private fun saveNote() {

        // Both are trimmed, so a title and description of just spaces are nothing to save.
        if (title!!.text.toString().trim { it <= ' ' }.isEmpty() && description!!.text.toString().trim { it <= ' ' }.isEmpty()) {
            Toast.makeText(this@CreateNoteActivity,"Nothing to save!!!",Toast.LENGTH_SHORT).show()
            return
        }

        // Day/month/two-digit year, then 12-hour time followed by an AM/PM marker.
        dateTime = SimpleDateFormat("dd/MM/yy, hh:mm a").format(Calendar.getInstance().time)
        Log.d("DATETIME","------------------------date-------------------------$dateTime")
        Log.d("DATETIME","------------------------current Position-------------------------$position")

        if (this.isNew!!) {

            position = if (NotesActivity.reference!!.list!!.size > 1) {
                NotesActivity.reference!!.list!!.size-1
            } else {
                0
            }

            Log.d("DATETIME","------------------------NEW FILE-------------------------")

            // New notes go in at index 0, so the newest one appears first. The whole list is then
            // written to JSON and the view reloads from it.
            NotesActivity.reference!!.list!!.add(0, NotesModel(title!!.text.toString().trim { it <= ' ' }, description!!.text.toString().trim { it <= ' ' }, dateTime!!))
            NotesActivity.reference!!.writeToJsonFile()

            NotesActivity.reference!!.getRecyclerViewData()

            this.isNew = false
            this.isSame = true

        } else {
            Log.d("DATETIME","------------------------EDIT FILE-------------------------$position")
            // replacing the saved content with
            // new content from the editText

            if (this.isSame!!) {

                Log.d("DATETIME","------------------------same-------------------------$position")

                // Index 0 is used here because a note created on this screen was inserted at the
                // front of the list.
                NotesActivity.reference!!.updateNote(
                    title!!.text.toString().trim { it <= ' ' },
                    description!!.text.toString().trim { it <= ' ' },
                    dateTime!!,
                    0
                )

            }
            else {
                Log.d("DATETIME","------------------------not same-------------------------$position")

                NotesActivity.reference!!.updateNote(
                    title!!.text.toString().trim { it <= ' ' },
                    description!!.text.toString().trim { it <= ' ' },
                    dateTime!!,
                    position
                )

                isSame = true
            }

        }

        Toast.makeText(this@CreateNoteActivity,"Note Saved Successfully!!",Toast.LENGTH_SHORT).show()

        // Every save that gets past the empty check ends by leaving the screen, just as pressing
        // Back would.
        onBackPressed()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_note)

        init()


        toolbar = findViewById(R.id.toolbar)
        toolbar!!.title = "Notes"
        toolbar!!.setTitleTextColor(Color.BLACK)
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)

       // The action is compared as a string. "1" opens an existing note with its saved text, "0"
       // opens an empty one, and any other action leaves both flags null.
       if (intent.action== "1"){
           isNew = false
           isSame = false

           title!!.setText(intent.getStringExtra("title"))
           description!!.setText(intent.getStringExtra("description"))
           position = intent.getIntExtra("position", 0)
       } else if (intent.action=="0") {
           isNew = true
           isSame = true

       }

        Log.d("DATETIME","------------------------received position-------------------------$position")

        Log.d("DATETIME","------------------------ receive in create -------------------------"+ title!!.text.toString()+description!!.text + dateTime +"    "+ position )

        btnSave!!.setOnClickListener { saveNote() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_menu_note_edit,menu)
        return super.onCreateOptionsMenu(menu)
    }


    /**
     * The up arrow acts like Back, and the menu's save item runs the same save as the button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
           android.R.id.home -> {
               this.onBackPressed()
               true
           }
            R.id.menu_save -> {
                this.saveNote()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
