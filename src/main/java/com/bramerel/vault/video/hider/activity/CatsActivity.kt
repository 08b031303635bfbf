/*
 * Talks to a games API through Retrofit in two steps: fetch the categories and list their names,
 * then on a tap fetch that category's games and list their titles in the same ListView. A tap on a
 * game opens its url with ACTION_VIEW. Every call goes through answer, which routes any failure to
 * a single message line.
 */
package com.bramerel.vault.video.hider.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.api_interFace.ApiInterface
import com.bramerel.vault.video.hider.api_model.Example
import com.bramerel.vault.video.hider.api_model.Root1
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The games catalogue: its categories, then a category's games; a game opens at its address. */
class CatsActivity : AppCompatActivity() {
    private lateinit var list: ListView
    private lateinit var message: TextView
    private lateinit var api: ApiInterface

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cats)
        list = findViewById(R.id.list_cats)
        message = findViewById(R.id.txt_cats_message)
        // Callbacks run on the main executor, so the lambdas below can change views directly.
        api = Retrofit.Builder().baseUrl(getString(R.string.games_api_url)).callbackExecutor(ContextCompat.getMainExecutor(this))
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiInterface::class.java)
        // A null data list becomes empty, so the list clears and nothing can be tapped. The tapped
        // category's id is parsed to an Int for getGames.
        api.getCategories()!!.enqueue(answer { categories: Example ->
            val data = categories.data.orEmpty()
            show(data.map { it.name.orEmpty() }) { position -> openCategory(data[position].id!!.toInt()) }
        })
    }

    private fun openCategory(category: Int) {
        // The game titles replace the category names in the same list, along with the tap handler.
        api.getGames(category)!!.enqueue(answer { games: Root1 ->
            val data = games.data.orEmpty()
            show(data.map { it.title.orEmpty() }) { position ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data[position].url)))
            }
        })
    }

    /**
     * Clears any earlier failure message, then swaps in both the adapter and the click listener.
     * This keeps the positions the handler receives matched to the list on screen.
     */
    private fun show(names: List<String>, onTap: (Int) -> Unit) {
        message.text = ""
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
        list.setOnItemClickListener { _, _, position, _ -> onTap(position) }
    }

    /** A callback that hands on a body, or shows the failure message. */
    private fun <T> answer(onBody: (T) -> Unit) = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            if (response.isSuccessful && body != null) onBody(body) else message.setText(R.string.games_unavailable)
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            message.setText(R.string.games_unavailable)
        }
    }
}
