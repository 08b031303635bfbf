/*
 * Holds one entry of the categories response, found in Example.data. Gson fills each private field
 * from the JSON key named in its @SerializedName, and callers read or replace the values through
 * the getters and setters with no conversion or checks. Every field is a reference type, so any
 * key missing from the JSON leaves its field null.
 */
package com.bramerel.vault.video.hider.api_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class Datum {

    @SerializedName("id")
            @Expose
    @Nullable
    private String id;

    @SerializedName("name")
    @Expose
    @Nullable private  String name;

    @SerializedName("description")
    @Expose
    @Nullable
    private String description;

    /**
     * Typed as Object, so Gson keeps whatever JSON value arrives: a string stays a String, a
     * number becomes a Double and an object becomes a Map. Check the runtime type before casting.
     */
    @SerializedName("thumbnailUrl")
    @Expose
    @Nullable private Object thumbnailUrl;

    @SerializedName("type")
    @Expose
    @Nullable private String type;

    @SerializedName("name_it")
    @Expose
    @Nullable
    private String nameIt;

    /**
     * Unlike name_it, which is declared as String, this field and the French, German and Spanish
     * ones are Object. They have the same runtime-type caveat as thumbnailUrl.
     */
    @SerializedName("name_en")
    @Expose
    @Nullable private  Object nameEn;

    @SerializedName("name_fr")
    @Expose
    @Nullable private Object nameFr;

    @SerializedName("name_de")
    @Expose
    @Nullable private Object nameDe;

    @SerializedName("name_es")
    @Expose
    @Nullable private Object nameEs;




    @Nullable
    public final String getDescription() {
        return this.description;
    }

    @Nullable
    public final String getId() {
        return this.id;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    @Nullable
    public final Object getNameDe() {
        return this.nameDe;
    }

    @Nullable
    public final Object getNameEn() {
        return this.nameEn;
    }

    @Nullable
    public final Object getNameEs() {
        return this.nameEs;
    }

    @Nullable
    public final Object getNameFr() {
        return this.nameFr;
    }

    @Nullable
    public final String getNameIt() {
        return this.nameIt;
    }

    @Nullable
    public final Object getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    @Nullable
    public final String getType() {
        return this.type;
    }



    public final void setDescription(@Nullable String description) {
        this.description = description;
    }

    public final void setId(@Nullable String id) {
        this.id = id;
    }

    public final void setName(@Nullable String name) {
        this.name = name;
    }

    public final void setNameDe(@Nullable Object nameDe) {
        this.nameDe = nameDe;
    }

    public final void setNameEn(@Nullable Object nameEn) {
        this.nameEn = nameEn;
    }

    public final void setNameEs(@Nullable Object nameEs) {
        this.nameEs = nameEs;
    }

    public final void setNameFr(@Nullable Object nameFr) {
        this.nameFr = nameFr;
    }

    public final void setNameIt(@Nullable String nameIt) {
        this.nameIt = nameIt;
    }

    public final void setThumbnailUrl(@Nullable Object thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public final void setType(@Nullable String type) {
        this.type = type;
    }

    /**
     * With a no-argument constructor present, Gson creates the instance through it and then sets
     * the fields by reflection. Fields with no matching key stay null.
     */
    public Datum() {
    }

    /**
     * Arguments are positional, and neighbouring ones share a type (String or Object). A swapped
     * pair, such as name and description, still compiles and silently stores values under the
     * wrong keys.
     */
    public Datum(@Nullable String id, @Nullable String name, @Nullable String description, @Nullable Object thumbnailUrl, @Nullable String type, @Nullable String nameIt, @Nullable Object nameEn, @Nullable Object nameFr, @Nullable Object nameDe, @Nullable Object nameEs) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.thumbnailUrl = thumbnailUrl;
        this.type = type;
        this.nameIt = nameIt;
        this.nameEn = nameEn;
        this.nameFr = nameFr;
        this.nameDe = nameDe;
        this.nameEs = nameEs;
    }


}
