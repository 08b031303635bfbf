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
    Call<Example> getgame1();

    @GET("games")
    @Nullable
    Call<Root1> getCategory(@Query("category") int number);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null sid or order sends only
     * category.
     */
    @GET("games")
    @Nullable
    Call<Root1> getFilter(@Query("category") int number, @Query("sid") @Nullable String Sid,@Query("order") @Nullable String order);

}
