/*
 * Wraps the categories response from ApiInterface.getCategories: the status and code of the
 * envelope plus the list of Datum entries under data. All three fields are reference types, so a
 * missing key leaves its field null. Null-check code before unboxing it to int, and null-check
 * data before iterating it. getData returns the stored list itself, not a copy.
 */
package com.bramerel.vault.video.hider.api_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class Example {

    @SerializedName("status")
    @Expose
    @Nullable private String status;

    @SerializedName("code")
    @Expose
    @Nullable private  Integer code;

    @SerializedName("data")
    @Expose
    @Nullable private  List<Datum> data;



    @Nullable
    public final Integer getCode() {
        return this.code;
    }

    @Nullable
    public final List<Datum> getData() {
        return this.data;
    }

    @Nullable
    public final String getStatus() {
        return this.status;
    }



    public final void setCode(@Nullable Integer code) {
        this.code = code;
    }

    public final void setData(@Nullable List<Datum> data) {
        this.data = data;
    }

    public final void setStatus(@Nullable String status) {
        this.status = status;
    }

    public Example() {
    }

    public Example(@Nullable String status, @Nullable Integer code, @Nullable List<Datum> data) {
        this.status = status;
        this.code = code;
        this.data = data;
    }


}
