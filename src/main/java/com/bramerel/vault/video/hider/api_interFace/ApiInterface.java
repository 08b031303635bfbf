/*
 * Declares the Retrofit GET requests for categories and games, each returning an unexecuted Call
 * whose JSON body is mapped to Example or Root1; getFilter narrows games by category, sid and
 * order.
 */
package com.bramerel.vault.video.hider.api_interFace;

import com.bramerel.vault.video.hider.api_model.Example;
import com.bramerel.vault.video.hider.api_model.Root1;

import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {



    @GET("categories")
    @Nullable
    Call<Example> getCategories();

    @GET("games")
    @Nullable
    Call<Root1> getGames(@Query("category") int category);

    @GET("games")
    @Nullable
    Call<Root1> getFilter(@Query("category") int category, @Query("sid") @Nullable String sid,@Query("order") @Nullable String order);

}
