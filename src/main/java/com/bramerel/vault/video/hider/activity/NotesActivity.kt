/*
 * Shows the notes stored as one JSON array file and lets the user multi-select notes to share or
 * delete them. On creation, createFile finds or makes the notes file and sets filePath.
 * getRecyclerViewData then reads the file through loadJSONFromFile into the array field and a
 * parallel list of NotesModel rows bound to NotesAdapter. Every edit changes the list first,
 * rebuilds the array from it and rewrites the whole file, so list, array and file stay in the same
 * order. Selection goes through onListItemSelect, which opens a contextual action mode whose
 * callback handles sharing and deletion.
 */
package com.bramerel.vault.video.hider.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.adapter.NotesAdapter
import com.bramerel.vault.video.hider.model.NotesModel
import com.bramerel.vault.video.hider.utils.FileUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NotesActivity : AppCompatActivity() {

    var toolbar: Toolbar? = null
    var recyclerView: RecyclerView? = null
    var addNote: ImageView? = null
    /**
     * Rows shown by the adapter, in the same order as the objects in array, so a row position is
     * also an index into array and into the file.
     */
    var list: ArrayList<NotesModel>? = null
    var adapter: NotesAdapter? = null
    @JvmField
    var mActionMode: ActionMode? = null
    /**
     * Parsed content of the notes file; each element is an object with the title, description and
     * date keys below. It is rebuilt from list before writes.
     */
    var array: JSONArray? = null
    /**
     * Absolute path of Notes.json, set by createFile; the read and write methods below depend on
     * it and it stays null if setup throws before it is assigned.
     */
    var filePath: String? = null
    var isFolder: Boolean? = null
    var isFile: Boolean? = null
    var size : Int = 0

    //file .json
    var TAG = "JSON_FILE"
    /**
     * Keys used for every note object, both when parsing the file and when writing it back.
     */
    var NOTE_TITLE = "title"
    var NOTE_DESCRIPTION = "description"
    var NOTE_DATE = "date"
    var txtMsg : TextView? = null

    /**
     * Returns true when the notes file is ready in the note folder: the result of moving the file
     * from the FileUtils location, of createNewFile, or of an existence check. Any exception
     * thrown in the block falls through to the final false.
     */
    private fun createFile(): Boolean {
        try {
            // The folder path is the external folder, then the root directory string, then the
            // note directory string, and Notes.json sits inside it.
            val noteFolder = File(
                FileUtils.getExternalFolder(this) + File.separator + getString(
                    R.string.root_directory
                ), getString(
                    R.string.note_directory
                )
            )
            val oldFile = File(FileUtils.NOTE_FOLDER_PATH + File.separator + FileUtils.NOTE_FILE_NAME)
            val newFile = File(
                (noteFolder.absoluteFile.toString() + File.separator + "Notes.json")
            )

            // The folders are made first because both renameTo and createNewFile need the parent
            // directory to exist.
            if (!noteFolder.exists()) {
                isFolder = noteFolder.mkdirs()
            }
            return if (oldFile.exists()) {
                // moves the notes file from its old location into the note folder
                oldFile.renameTo(newFile).also { renamed ->
                    if (renamed) filePath = newFile.absolutePath
                }
            } else if (!newFile.exists()) {
                try {
                    Log.d(TAG, "-----------------------File Created-----------------$isFile")
                    filePath = newFile.absolutePath
                    newFile.createNewFile()
                } catch (e: IOException) {
                    e.printStackTrace()
                    false
                }
            } else {
                // An existing file is used as it is, so notes saved earlier are kept.
                filePath = newFile.absolutePath
                newFile.exists()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Looks up the views and creates an empty list; it must run after setContentView, because
     * findViewById needs the inflated layout.
     */
    private fun init() {
        list = ArrayList()
        toolbar = findViewById(R.id.toolbar)
        recyclerView = findViewById(R.id.recycleViewNotes)
        addNote = findViewById(R.id.imgAddNotes)
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        txtMsg = findViewById(R.id.txtMsg)
    }

    /**
     * Replaces the file content with the text of the current array; FileWriter without the append
     * flag truncates the file first.
     */
    internal fun updateToJsonFile() {
        try {
            val writer = FileWriter(filePath)
            writer.write(array.toString())
            writer.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Writes sBody to a .txt file named after sFileName in the cache directory, replacing any
     * earlier content. Returns its absolute path, or null if writing fails.
     */
    fun generateNote(sFileName: String, sBody: String?): String? {
        // This local shadows the field, so the notes file path is left untouched.
        var filePath: String?
        try {
            val root: File = File(cacheDir.toString() + File.separator + sFileName + ".txt")
            if (!root.exists()) {
                root.createNewFile()
            }
            val fr = FileWriter(root)
            fr.append(sBody)
            fr.flush()
            fr.close()
            filePath = root.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
            filePath = null
        }
        return filePath
    }

    /**
     * Clears the list and fills it again from the file. An empty file returns before parsing,
     * leaving the list empty and the message view unchanged. A non-empty array hides the message
     * and binds a fresh adapter, while an empty array shows the message.
     */
    fun getRecyclerViewData() {
        try {
            list!!.clear()

            if (loadJSONFromFile() == ""){
                return
            }

            try {
               array = JSONArray(loadJSONFromFile())
                 Log.d(TAG, "-----------------------array get-----------------" + array!!.opt(0))
                if (array!!.length() != 0) {
                    txtMsg!!.visibility = View.GONE
                    // Each element becomes a NotesModel in file order. A missing key makes
                    // getString throw JSONException, which is caught below; that leaves the rows
                    // added so far in list and binds no new adapter.
                    for (i in 0 until array!!.length()) {
                        list?.add(
                            NotesModel(
                                array!!.getJSONObject(i)
                                    .getString(NOTE_TITLE), array!!.getJSONObject(i)
                                    .getString(
                                        NOTE_DESCRIPTION
                                    ), array!!.getJSONObject(i).getString(NOTE_DATE)
                            )
                        )
                    }
                    adapter = NotesAdapter(this, list!!)
                    recyclerView!!.adapter = adapter
                } else {
                    txtMsg!!.visibility = View.VISIBLE
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }catch (e: Exception){
            Log.e(TAG, "getRecyclerViewData:...................exception $e", )
        }
    }

    /**
     * Reads the whole file into one buffer sized by available() and decodes it with the platform
     * default charset. A null filePath or an IOException shows a toast through reference and
     * returns null.
     */
    fun loadJSONFromFile(): String? {
        val json: String? = try {
            if (filePath!=null){
                val stream = FileInputStream(File(filePath))
                val buffer = ByteArray(stream.available())
                stream.read(buffer)
                stream.close()
                String(buffer)
            }else{
                Toast.makeText(reference,"Something went Wrong!!!",Toast.LENGTH_SHORT).show()
                null
            }

        } catch (ex: IOException) {
            Toast.makeText(reference,"Something went Wrong!!!",Toast.LENGTH_SHORT).show()
            ex.printStackTrace()
            return null
        }
        return json
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notes)
        init()
        // reference must be set before createFile and getRecyclerViewData, because the toasts in
        // loadJSONFromFile use it as their context.
        reference = this
        toolbar = findViewById(R.id.toolbar)
        toolbar!!.title = "Notes"
        toolbar!!.setTitleTextColor(Color.BLACK)
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
        // When the file is not ready, the list is not loaded and the add button gets no click
        // listener.
        if (!createFile()) {
            Toast.makeText(reference, "Something went Wrong !!", Toast.LENGTH_SHORT).show()
            return
        }
        getRecyclerViewData()
        addNote!!.setOnClickListener {
            startActivity(
                Intent(
                    this@NotesActivity,
                    CreateNoteActivity::class.java
                ).setAction("0")
            )
        }
    }

    /**
     * Toggles one row and keeps the action mode in step with the count. The first selection starts
     * the mode, clearing the last one finishes it, and the title shows the count; for example,
     * three checked rows give "3 selected".
     */
    fun onListItemSelect(position: Int) {
        adapter!!.toggleSelection(position)
        val hasCheckedItems =
            adapter!!.selectedCount > 0
        if (hasCheckedItems && mActionMode == null) mActionMode =
            startSupportActionMode(modeCallBack) else if (!hasCheckedItems && mActionMode != null) mActionMode!!.finish()
        if (mActionMode != null) mActionMode!!.setTitle(
            adapter!!.selectedCount
                .toString() + " selected"
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Callback for the contextual bar started in onListItemSelect; its menu offers share and
     * delete.
     */
    private val modeCallBack: ActionMode.Callback = object : ActionMode.Callback {
        override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
            actionMode.menuInflater.inflate(R.menu.action_menu_note, menu)
            return true
        }

        override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu): Boolean {
            // Returning false tells the framework that the menu was not changed.
            return false
        }

        override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
            return when (menuItem.itemId) {
                R.id.menu_share -> {
                    try {
                        val files = java.util.ArrayList<Uri>()
                        // Each key of selectedIds is used as a position in list, and each selected
                        // note becomes one text file and one content URI.
                        for (i in adapter!!.selectedIds.size() - 1 downTo 0) {
                            // trimIndent strips the indentation the lines share and drops the
                            // blank first and last lines. The file then holds the title, a dashed
                            // line, the description, another dashed line and the date.
                            val s =
                                """
                        ${list!![adapter!!.selectedIds.keyAt(i)].title}
                        ----------------------------------
                        
                        ${list!![adapter!!.selectedIds.keyAt(i)].description}
                        
                        ----------------------------------
                        ${list!![adapter!!.selectedIds.keyAt(i)].date}
                        """.trimIndent()
                            // FileProvider turns the cache file into a content URI under the
                            // authority made of the package name plus ".provider". The call throws
                            // unless a provider with that authority is declared.
                            files.add(
                                FileProvider.getUriForFile(
                                    applicationContext,
                                    applicationContext.packageName + ".provider",
                                    File(
                                        generateNote(
                                            list!![adapter!!.selectedIds.keyAt(i)].title!!,
                                            s
                                        )
                                    )
                                )
                            )

                        }
                        val share = Intent()
                        share.action = Intent.ACTION_SEND_MULTIPLE
                        share.putExtra(Intent.EXTRA_SUBJECT,"Shared from " + getString(R.string.app_name) + " android app.")
                        // A wildcard type lets any app that accepts multiple streams receive the
                        // shared set.
                        share.type="*/*"
                        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files)
                        startActivity(share)
                        actionMode.finish()
                        setNullToActionMode()
                    } catch (e: Exception) {
                        Toast.makeText(this@NotesActivity, "Something went Wrong!!!", Toast.LENGTH_SHORT).show()
                    }
                    true
                }

                R.id.menu_delete -> {
                    val alertDialogBuilder = AlertDialog.Builder(this@NotesActivity)
                    alertDialogBuilder.setTitle("Confirm")
                    alertDialogBuilder.setMessage("Are you sure you want to delete Note(s)?")
                    // Deletion runs only from the positive button; Cancel just closes the dialog
                    // and keeps the selection.
                    alertDialogBuilder.setPositiveButton("Delete") { dialog, which ->
                        val selectedItemPositions = adapter!!.selectedIds

                        val array1 = JSONArray()

                        // Rows are removed from the last key down. When the keys ascend, each
                        // removal happens above the positions still waiting; for selected rows 1
                        // and 3, row 3 goes first and row 1 is still at index 1.
                        for (i in selectedItemPositions.size() - 1 downTo 0) {
                            list!!.removeAt(selectedItemPositions.keyAt(i))
                            adapter!!.notifyItemRemoved(selectedItemPositions.keyAt(i))
                        }

                        // The array is rebuilt from the rows that remain rather than edited in
                        // place, so array and list keep the same order.
                        for (i in 0 until list!!.size){
                            val obj = JSONObject()
                            try {
                                obj.put(this@NotesActivity.NOTE_TITLE, list!![i].title)
                                obj.put(
                                    this@NotesActivity.NOTE_DESCRIPTION,
                                    list!![i].description
                                )
                                obj.put(this@NotesActivity.NOTE_DATE, list!![i].date )
                                array1.put(obj)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                        array = array1
                        if (array!!.length() > 0) {
                            txtMsg!!.visibility = View.GONE
                        } else {

                            txtMsg!!.visibility = View.VISIBLE
                        }
                        // Rewrites the whole file with the remaining notes before the mode is
                        // closed.
                        updateToJsonFile()
                        actionMode.finish()
                        setNullToActionMode()
                    }

                    alertDialogBuilder.setNegativeButton("Cancel") { dialog, which -> dialog.dismiss() }
                    alertDialogBuilder.show()

                    true
                }

                else -> {
                    setNullToActionMode()
                    false
                }
            }
        }

        // Called whenever the mode ends, including by the back button, so the selection is cleared
        // and the next selection starts a new mode.
        override fun onDestroyActionMode(actionMode: ActionMode) {
            adapter!!.removeSelection()
            setNullToActionMode()
        }
    }

    /**
     * Moves the edited note to the top. The entry at position is removed, the new values are
     * inserted at index 0, then array is rebuilt and the file rewritten. Editing position 2 of
     * five notes puts it at 0 and shifts the former 0 and 1 to 1 and 2.
     */
    fun updateNote(title: String,description: String,dateTime :String,position : Int){
        try {
            Log.d("DATETIME", "------------------------ receive -------------------------" +title +description+dateTime+position)
            val obj =array!!.get(position)
            Log.d("DATETIME", "------------------------ array object 1 before -------------------------"+obj)
            list!!.removeAt(position)
            list!!.add(0,NotesModel(title,description,dateTime))
                if (list!!.size > 0) {
                    array = JSONArray()
                    for (i in 0 until list!!.size) {
                        val obj = JSONObject()
                        obj.put(this@NotesActivity.NOTE_TITLE, list!![i].title)
                        obj.put(
                            this@NotesActivity.NOTE_DESCRIPTION,
                            list!![i].description
                        )
                        obj.put(this@NotesActivity.NOTE_DATE, list!![i].date)
                        array?.put(obj)
                    }

                    adapter!!.notifyDataSetChanged()
                    updateToJsonFile()
                }
            // Logs whatever now sits at the old position, which after the move is a different note
            // unless position was 0.
            val obj1 =array!!.get(position)
            Log.d("DATETIME", "------------------====== array object 1 After ======-------------------"+obj1)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Saves list as it stands: it rebuilds array in list order and overwrites the file at
     * filePath.
     */
    fun writeToJsonFile() {
        try {
            array = JSONArray()
            for (i in 0 until list!!.size) {
                val obj = JSONObject()
                obj.put(this@NotesActivity.NOTE_TITLE, list!![i].title)
                obj.put(
                    this@NotesActivity.NOTE_DESCRIPTION,
                    list!![i].description
                )
                obj.put(this@NotesActivity.NOTE_DATE, list!![i].date  )
                array!!.put(i, obj)
            }

             val writer = FileWriter(filePath)
              writer.write(array.toString())
              writer.close()
           } catch (e: IOException) {
             e.printStackTrace()
         } catch (e: JSONException) {
             e.printStackTrace()
         }
    }
    /**
     * Only drops the stored reference; callers finish the mode themselves before calling this.
     */
    fun setNullToActionMode() {
        if (mActionMode != null) mActionMode = null
    }
    companion object {
        @JvmField
        var reference: NotesActivity? = null
    }
}
