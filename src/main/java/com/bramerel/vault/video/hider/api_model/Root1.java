/*
 * Wraps the games response from ApiInterface.getGames and getFilter: the status and code of the
 * envelope plus the list of Datum1 entries under data. Because code is a boxed Integer, a missing
 * key gives null rather than 0, and unboxing it then throws NullPointerException. data is likewise
 * null when absent, and getData returns the stored list, not a copy.
 */
package com.bramerel.vault.video.hider.api_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class Root1 {

    @SerializedName("status")
    @Expose
    @Nullable
    private String status;

    @SerializedName("code")
    @Expose
    @Nullable
    private Integer code;

    @SerializedName("data")
    @Expose
    @Nullable
    private List<Datum1> data;


    @Nullable
    public final Integer getCode() {
        return this.code;
    }

    @Nullable
    public final List<Datum1> getData() {
        return this.data;
    }

    @Nullable
    public final String getStatus() {
        return this.status;
    }


    public final void setCode(@Nullable Integer code) {
        this.code = code;
    }

    public final void setData(@Nullable List<Datum1> data) {
        this.data = data;
    }

    public final void setStatus(@Nullable String status) {
        this.status = status;
    }

    public Root1() {
    }

    public Root1(@Nullable String status, @Nullable Integer code, @Nullable List<Datum1> data) {
        this.status = status;
        this.code = code;
        this.data = data;
    }


}
