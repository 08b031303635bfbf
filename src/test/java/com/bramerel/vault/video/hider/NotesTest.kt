/*
 * Checks the notes screen against the JSON file it keeps under the external folder at
 * .Vault/Notes/Notes.json. It covers listing notes, taking in a file from its older location,
 * adding, editing, deleting and sharing notes, and adding a note from the after-call form. Tests
 * seed the file with a JSON array of title, description and date objects, open the notes screen
 * from the home screen, and then read back both the list rows and the file. RecyclerView rows only
 * exist once the list has been laid out, so every row lookup first measures the list and lays it
 * out at 1080x1920.
 */
package com.bramerel.vault.video.hider

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bramerel.vault.video.hider.AppTestSupport.nextStarted
import com.bramerel.vault.video.hider.activity.CreateNoteActivity
import com.bramerel.vault.video.hider.activity.NotesActivity
import com.bramerel.vault.video.hider.utils.FileUtils
import com.calldorado.Calldorado
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(AppTestRunner::class)
class NotesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun forgetFileProviderRoots() = AppTestSupport.forgetFileProviderRoots()

    private val notesFile get() = File(FileUtils.getExternalFolder(app) + "/.Vault/Notes/Notes.json")

    /**
     * All seeded notes share one date string, so the order the tests check is the order of the
     * array.
     */
    private fun note(title: String, text: String) =
        JSONObject().put("title", title).put("description", text).put("date", "01/02/26, 10:00 AM")

    /**
     * Titles are read straight from the file, so a test can check what was stored apart from what
     * the list shows.
     */
    private fun storedTitles() = JSONArray(notesFile.readText()).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("title") } }

    /** The notes screen opened from the home screen, with these notes stored first. */
    private fun notes(vararg stored: JSONObject): NotesActivity {
        // When no notes are given, the file is left untouched, so a test can prepare it itself, as
        // the old-location case does.
        if (stored.isNotEmpty()) {
            notesFile.parentFile!!.mkdirs()
            notesFile.writeText(JSONArray(stored.toList()).toString())
        }
        val home = AppTestSupport.home()
        home.findViewById<View>(R.id.btn_notes).performClick()
        return Robolectric.buildActivity(NotesActivity::class.java, nextStarted(home)).setup().get()
    }

    /** The notes list, laid out again so that each row has its view. */
    private fun NotesActivity.laidOut(): RecyclerView {
        val list = findViewById<RecyclerView>(R.id.recycleViewNotes)
        // Measuring and laying out the list makes it bind rows, so
        // findViewHolderForAdapterPosition returns a row. Because this runs on every call, rows
        // added since the last layout are bound as well.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return list
    }

    /**
     * A list with no adapter counts as having zero rows.
     */
    private fun NotesActivity.rows() = (0 until (laidOut().adapter?.itemCount ?: 0)).map {
        row(it).findViewById<TextView>(R.id.txtTitle).text.toString()
    }

    private fun NotesActivity.row(position: Int) = laidOut().findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Fills in both fields and presses save, then returns the editor so the caller can check
     * whether saving finished it.
     */
    private fun editor(intent: Intent, title: String, text: String): CreateNoteActivity {
        val editor = Robolectric.buildActivity(CreateNoteActivity::class.java, intent).setup().get()
        editor.findViewById<EditText>(R.id.etTitle).setText(title)
        editor.findViewById<EditText>(R.id.etDescription).setText(text)
        editor.findViewById<View>(R.id.btnSaveNote).performClick()
        return editor
    }

    @Test
    fun theListShowsTheStoredNotesAndTakesInTheFileFromItsOldPlace() {
        val empty = notes()
        // With no notes file, the empty message is visible and the list has no rows.
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.txtMsg).visibility)
        assertEquals(emptyList<String>(), empty.rows())

        // The older location is FileUtils.NOTE_FOLDER_PATH. After the screen opens, the file there
        // is gone and its notes are listed, so the screen moved the file to the new path.
        val old = File(FileUtils.NOTE_FOLDER_PATH, FileUtils.NOTE_FILE_NAME)
        old.parentFile!!.mkdirs()
        // The new file is deleted so that only the old one exists when the screen opens.
        notesFile.delete()
        old.writeText(JSONArray(listOf(note("Keys", "under the mat"), note("Milk", "two litres"))).toString())
        val listed = notes()
        assertFalse(old.exists())
        assertEquals(listOf("Keys", "Milk"), listed.rows())
        assertEquals(View.GONE, listed.findViewById<View>(R.id.txtMsg).visibility)
    }

    @Test
    fun aWrittenNoteComesFirstAndAnEmptyOneIsNotSaved() {
        val notes = notes(note("Milk", "two litres"))
        notes.findViewById<View>(R.id.imgAddNotes).performClick()
        val add = nextStarted(notes)
        // The add intent carries the action "0". The edit intent below carries "1" together with
        // the row's position and description.
        assertEquals("0", add.action)

        // A title made only of blanks, with empty text, counts as nothing to save. The editor
        // stays open and the file is unchanged.
        val blank = editor(add, "  ", "")
        assertEquals("Nothing to save!!!", ShadowToast.getTextOfLatestToast())
        assertFalse(blank.isFinishing)
        assertEquals(listOf("Milk"), storedTitles())

        // The new note goes to the front of both the list and the file, ahead of the note already
        // stored.
        assertTrue(editor(add, "Keys", "under the mat").isFinishing)
        assertEquals(listOf("Keys", "Milk"), notes.rows())
        assertEquals(listOf("Keys", "Milk"), storedTitles())
        assertEquals("under the mat", JSONArray(notesFile.readText()).getJSONObject(0).getString("description"))
    }

    @Test
    fun anEditedNoteIsSavedAndMovesToTheTop() {
        val notes = notes(note("Milk", "two litres"), note("Keys", "under the mat"))
        notes.row(1).performClick()
        val edit = nextStarted(notes)
        assertEquals("1", edit.action)
        assertEquals(1, edit.getIntExtra("position", -1))
        assertEquals("under the mat", edit.getStringExtra("description"))

        // The edited note replaces Keys at index 0, and Milk follows it in both the list and the
        // file.
        editor(edit, "Spare keys", "in the drawer")
        assertEquals(listOf("Spare keys", "Milk"), notes.rows())
        val stored = JSONArray(notesFile.readText())
        assertEquals(listOf("Spare keys", "Milk"), storedTitles())
        assertEquals("in the drawer", stored.getJSONObject(0).getString("description"))
    }

    @Test
    fun selectedNotesAreDeletedAfterTheQuestion() {
        val notes = notes(note("Milk", "two litres"), note("Keys", "under the mat"), note("Bread", "rye"))
        // A long click starts selection mode, and a plain click then adds row 2, which gives "2
        // selected". Confirming the delete removes Milk and Bread, leaves Keys, and ends the
        // action mode.
        notes.row(0).performLongClick()
        notes.row(2).performClick()
        assertEquals("2 selected", notes.mActionMode!!.title)
        notes.mActionMode!!.menu.performIdentifierAction(R.id.menu_delete, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets work queued by the confirm button finish before the list and
        // the file are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Keys"), notes.rows())
        assertEquals(listOf("Keys"), storedTitles())
        assertEquals(null, notes.mActionMode)
    }

    @Test
    fun sharedNotesAreSentEachInItsOwnFile() {
        val notes = notes(note("Milk", "two litres"), note("Keys", "under the mat"))
        notes.row(0).performLongClick()
        notes.row(1).performLongClick()
        notes.mActionMode!!.menu.performIdentifierAction(R.id.menu_share, 0)
        val share = nextStarted(notes)
        // Each selected note is written to cacheDir as its title plus .txt and sent through the
        // app's provider authority. The streams come in the order Keys, Milk, which is the reverse
        // of the rows.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        val streams = share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(listOf("Keys.txt", "Milk.txt"), streams.map { it.lastPathSegment })
        assertTrue(streams.all { it.authority == "com.bramerel.vault.video.hider.provider" })
        assertTrue(File(app.cacheDir, "Milk.txt").readText().contains("two litres"))
        assertTrue(File(app.cacheDir, "Keys.txt").readText().contains("under the mat"))
    }

    @Test
    fun theAfterCallFormAddsANoteThatTheNotesScreenLists() {
        notes(note("Milk", "two litres"))
        // The form is Calldorado's after-call custom view. Without storage permission, its add
        // button only shows a toast and keeps the save area hidden.
        val form = Calldorado.getAftercallCustomView()!!.rootView
        form.findViewById<View>(R.id.btnAddNote).performClick()
        assertEquals("Storage Permission Required!!", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, form.findViewById<View>(R.id.linearSave).visibility)

        shadowOf(app).grantPermissions(
            Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Once INTERNET and both storage permissions are granted, the same button shows the save
        // area.
        form.findViewById<View>(R.id.btnAddNote).performClick()
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.linearSave).visibility)
        form.findViewById<EditText>(R.id.etTitle).setText("Call back")
        form.findViewById<EditText>(R.id.etDescription).setText("after six")
        form.findViewById<View>(R.id.btnSaveNote).performClick()
        assertEquals("Notes Saved Successfully!!", ShadowToast.getTextOfLatestToast())
        // The note saved from the form is listed first when the notes screen is opened again.
        assertEquals(listOf("Call back", "Milk"), notes().rows())
    }
}
