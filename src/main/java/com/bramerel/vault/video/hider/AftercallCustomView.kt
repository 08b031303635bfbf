/*
 * Shows an after-call note editor and stores the notes as a JSON array in a Notes.json file under
 * the app's external folder. getRootView inflates the layout and binds the widgets through init.
 * It then calls createFile, which sets filePath, and parses any stored notes into list. The add
 * button opens the save form after a permission check. The save button puts a new note at the
 * front of list, and writeToJsonFile rewrites the whole file from list. filePath must be set by
 * createFile before any read or write, because loadJSONFromFile and writeToJsonFile both open that
 * path.
 */
package com.bramerel.vault.video.hider

import android.Manifest
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import com.calldorado.ui.views.custom.CalldoradoCustomView
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import com.bramerel.vault.video.hider.model.NotesModel
import com.bramerel.vault.video.hider.utils.FileUtils

import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.text.Charsets

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AftercallCustomView(context: Context?) : CalldoradoCustomView(context) {

    var TAG = "PHONE_CALL"
    /**
     * These three keys are used both when parsing in getRootView and when serialising in
     * writeToJsonFile, so changing one changes the stored file format.
     */
    var NOTE_TITLE = "title"
    var NOTE_DESCRIPTION = "description"
    var NOTE_DATE = "date"
    var view: LinearLayout? = null
    var btnAddNote: Button? = null
    var btnSaveNote: Button? = null
    var linearSave: LinearLayout? = null
    var title: EditText? = null
    var description: EditText? = null
    var dateTime: String? = null
    /**
     * Holds the notes newest first and is the only source writeToJsonFile serialises, so anything
     * left out of it is dropped from the file on the next save.
     */
    var list: ArrayList<NotesModel>? = null
    var isFolder: Boolean? = null
    var isFile: Boolean? = null
    /**
     * Set only inside createFile. It stays null if createFile throws before a branch assigns it.
     */
    var filePath: String? = null
    var array: JSONArray? = null
    /**
     * Holds the last result reported by the permission callback.
     */
    var check: Boolean = false

    var permissions = arrayOf(
        Manifest.permission.INTERNET,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
    )

    // Moves an old notes file into the notes folder, or creates the notes file if missing
    private fun createFile(): Boolean {
        // Returns true when the rename succeeds, when a new file is created, or when Notes.json
        // already exists. In the rename branch filePath is set even if renameTo returns false.
        var created = false
        try {
            val path = FileUtils.getExternalFolder(context) + File.separator + this.view!!.context.getString(R.string.root_directory)
            val noteFolder = File(path, this.view!!.context.getString(R.string.note_directory))
            val oldPath = FileUtils.NOTE_FOLDER_PATH + File.separator + FileUtils.NOTE_FILE_NAME
            val oldFile = File(oldPath)
            val newPath = noteFolder.absoluteFile.toString() + File.separator + "Notes.json"
            val newFile = File(newPath)
            if (!noteFolder.exists()) {
                // The mkdirs result is stored in isFolder, and nothing reads it here.
                isFolder = noteFolder.mkdirs()
            }
            if (oldFile.exists()) {
                filePath = newFile.absolutePath
                created = oldFile.renameTo(newFile)
            } else if (!newFile.exists()) {
                try {
                    Log.d(TAG, "-----------------------File Created-----------------" + isFile)
                    filePath = newFile.absolutePath
                    created = newFile.createNewFile()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else {
                filePath = newFile.absolutePath
                created = newFile.exists()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return created
    }

    /**
     * Must run after view is inflated, since every lookup goes through view. list starts empty
     * here before stored notes are added.
     */
    private fun init() {
        btnAddNote = view!!.findViewById(R.id.btnAddNote)
        btnSaveNote = view!!.findViewById(R.id.btnSaveNote)
        linearSave = view!!.findViewById(R.id.linearSave)
        title = view!!.findViewById(R.id.etTitle)
        description = view!!.findViewById(R.id.etDescription)
        list = ArrayList()
    }

    private fun saveNote() {
        // A note is refused only when both the trimmed title and the trimmed description are
        // empty.
        if (title!!.text.toString().trim { it <= ' ' }.isEmpty() && description!!.text.toString().trim { it <= ' ' }.isEmpty()) {
            Toast.makeText(context, "Nothing to save!!!", Toast.LENGTH_SHORT).show()
            return
        }
        // The pattern gives two-digit day, month and year, then 12-hour time with an AM/PM marker.
        dateTime = SimpleDateFormat("dd/MM/yy, hh:mm a", Locale.US)
            .format(Calendar.getInstance().time)

        // Inserting at index 0 keeps the newest note first. writeToJsonFile preserves list order,
        // so the file is newest first too.
        list!!.add(
            0, NotesModel(
                title!!.text.toString().trim { it <= ' ' },
                description!!.text.toString().trim { it <= ' ' }, dateTime!!
            )
        )
        writeToJsonFile()
    }

    /**
     * Returns whatever check holds once Permissions.check returns. The handler sets it to true on
     * grant and to false on denial.
     */
    fun checkPermissions(): Boolean {
        Permissions.check(view!!.context, permissions, null, null, object : PermissionHandler() {

            override fun onGranted() {
                check = true
            }

            override fun onDenied(context: Context?, deniedPermissions: ArrayList<String>) {
                super.onDenied(context, deniedPermissions)
                Toast.makeText(context, "Permission Required!!!", Toast.LENGTH_SHORT).show()
                check = false
            }
        })
        return check
    }

    override fun getRootView(): View {

        view = LayoutInflater.from(context)
            .inflate(R.layout.activity_call_notes, linearViewGroup) as LinearLayout
        init()

        // On this path the method returns before the click listeners are attached, so both buttons
        // do nothing.
        if (!createFile()) {
            Toast.makeText(context, "Something went Wrong!!!", Toast.LENGTH_SHORT).show()
            return view!!
        } else if (loadJSONFromFile() == null) {
            Toast.makeText(context, "Something went Wrong!!!", Toast.LENGTH_SHORT).show()
        } else {
            try {

                // A freshly created, empty file does not parse as a JSON array. The log line also
                // reads element 0, so an empty array throws there. Either way the JSONException is
                // caught and list stays empty.
                array = JSONArray(loadJSONFromFile())

                Log.d(TAG, "-----------------------array get-----------------" + array!!.get(0))

                if (array!!.length() != 0) {
                    for (i in 0 until array!!.length()) {
                        // Each element needs string fields for title, description and date. A
                        // missing key throws and ends the loop, keeping the notes read before it.
                        list!!.add(
                            NotesModel(
                                array!!.getJSONObject(i).getString(NOTE_TITLE),
                                array!!.getJSONObject(i).getString(NOTE_DESCRIPTION),
                                array!!.getJSONObject(i).getString(NOTE_DATE)
                            )
                        )
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        loadJSONFromFile()
        // The save form is shown only when checkPermissions returns true at the moment of the
        // click.
        btnAddNote!!.setOnClickListener {
            if (checkPermissions()) {
                btnAddNote!!.visibility = View.GONE
                linearSave!!.visibility = View.VISIBLE
            } else {
                Toast.makeText(context, "Storage Permission Required!!", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        btnSaveNote!!.setOnClickListener { saveNote() }
        return view!!
    }

    //this function will convert json file to string
    fun loadJSONFromFile(): String? {
        // Reads available() bytes with a single read call. It returns null when filePath is null
        // or on IOException, and shows a toast in both cases.
        var json: String? = null
        try {
            if (filePath != null) {
                val inputStream = FileInputStream(File(filePath))
                val size = inputStream.available()
                val buffer = ByteArray(size)
                inputStream.read(buffer)
                inputStream.close()
                json = String(buffer, Charsets.UTF_8)
            } else {
                Toast.makeText(context, "Something went Wrong!!!", Toast.LENGTH_SHORT).show()
            }
        } catch (ex: IOException) {
            Toast.makeText(context, "Something went Wrong!!!", Toast.LENGTH_SHORT).show()
            ex.printStackTrace()
            return null
        }
        return json
    }


    /**
     * Rebuilds the array from list in order and overwrites the file rather than appending. The
     * form is reset only after the write succeeds. On an exception the form stays open with its
     * text.
     */
    fun writeToJsonFile() {
        try {
            array = JSONArray()
            for (i in list!!.indices) {
                val obj = JSONObject()
                obj.put(NOTE_TITLE, list!![i].title)
                obj.put(NOTE_DESCRIPTION, list!![i].description)
                obj.put(NOTE_DATE, list!![i].date)
                // With i running from 0 upward, put(i, obj) appends each note in list order.
                array!!.put(i, obj)
            }
            val file = FileWriter(filePath)
            file.write(array.toString())
            file.close()
            btnAddNote!!.visibility = View.VISIBLE
            linearSave!!.visibility = View.GONE
            title!!.setText(null)
            description!!.setText(null)
            Toast.makeText(
                context,
                "Notes Saved Successfully!!",
                Toast.LENGTH_SHORT
            ).show()
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(context, "Something Went Wrong!!", Toast.LENGTH_SHORT).show()
        } catch (e: JSONException) {
            e.printStackTrace()
            Toast.makeText(context, "Something Went Wrong!!", Toast.LENGTH_SHORT).show()
        }
    }


}
