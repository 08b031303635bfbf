/*
 * Stores file metadata records in a single SQLite table and reads them back as a map from name to
 * path. addFile writes one row for each FileMetaData it is given. allFilesHashmap reads every row,
 * taking columns by position in the order onCreate declares them. onCreate builds the table on
 * first open, and onUpgrade drops the table and rebuilds it when the version rises.
 */
package com.bramerel.vault.video.hider.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.bramerel.vault.video.hider.model.FileMetaData
import java.util.HashMap

class DBHandler(context: Context?) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    /**
     * Inserts one row with no id, so SQLite assigns one, because an INTEGER PRIMARY KEY column
     * takes the next rowid. The database is closed after the insert, so each call opens it again.
     */
    fun addFile(file: FileMetaData) {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(KEY_NAME, file.name)
        values.put(KEY_FILE_PATH, file.address)
        values.put(KEY_FILE_TYPE, file.type)
        values.put(KEY_FILE_PATH_MAIN, file.pathOFile)
        db.insert(TABLE_SHOPS, null, values)
        db.close()
    }

    /**
     * Each access runs a fresh query over the whole table. On an empty table moveToFirst is false,
     * so an empty map is returned.
     */
    val allFilesHashmap: HashMap<String, String>
        get() {
            val fileMap = HashMap<String, String>()
            val selectQuery = "SELECT  * FROM $TABLE_SHOPS"
            val db = this.writableDatabase
            val cursor = db.rawQuery(selectQuery, null)
            if (cursor.moveToFirst()) {
                do {
                    val rowItem = FileMetaData()
                    // Columns are read by index 0 to 4, which relies on the column order in
                    // onCreate's CREATE TABLE. Reordering that statement would shift every field
                    // read here.
                    rowItem.id = cursor.getString(0).toInt()
                    Log.e("xxxxxxxxx", "id--------------------------------------- " + cursor.getString(0).toInt())
                    rowItem.name = cursor.getString(1)
                    Log.e("xxxxxxxxx", "Name-------------------------------------- " + cursor.getString(1))
                    rowItem.address = cursor.getString(2)
                    Log.e("xxxxxxxxx", "Addd-------------------------------------- " + cursor.getString(2))
                    rowItem.type = cursor.getString(3)
                    Log.e("xxxxxxxxx", "Typee------------------------------------- " + cursor.getString(3))
                    rowItem.pathOFile = cursor.getString(4)
                    Log.e("xxxxxxxxx", "POF--------------------------------------- " + cursor.getString(4))
                    // Keyed by name, so a later row with the same name replaces an earlier one;
                    // the value is the _main_path column, or _type where rows of older versions
                    // kept the folder.
                    fileMap[cursor.getString(1)] = cursor.getString(4) ?: cursor.getString(3)
                } while (cursor.moveToNext())
            }
            cursor.close()
            return fileMap
        }

    /**
     * All stored rows are lost on upgrade, because the table is dropped rather than migrated.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) { // Drop older table if existed

        db.execSQL("DROP TABLE IF EXISTS $TABLE_SHOPS")

        // Create tables again
        onCreate(db)
    }

    override fun onCreate(db: SQLiteDatabase) {
        val CREATE_SHOPS_TABLE = ("CREATE TABLE " + TABLE_SHOPS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_FILE_PATH + " TEXT," + KEY_FILE_TYPE + " TEXT,"+KEY_FILE_PATH_MAIN + " TEXT )")
        db.execSQL(CREATE_SHOPS_TABLE)
    }

    /**
     * Raising DATABASE_VERSION above the stored version makes the next open call onUpgrade, which
     * empties the table.
     */
    companion object {
        // All Static variables
        // Database Version
        private const val DATABASE_VERSION = 1
        // Database Name
        private const val DATABASE_NAME = "shopsInfo"
        // Shops table name
        private const val TABLE_SHOPS = "shops"
        // Shops Table Columns names
        private const val KEY_ID = "id"
        private const val KEY_NAME = "name"
        private const val KEY_FILE_PATH = "_path"
        private const val KEY_FILE_TYPE = "_type"
        private const val KEY_FILE_PATH_MAIN = "_main_path"
    }
}
