package com.bramerel.vault.video.hider.model

/** One note: its title, its text and the date of its last edit. */
class NotesModel(var title: String?, var description: String?, var date: String?)
