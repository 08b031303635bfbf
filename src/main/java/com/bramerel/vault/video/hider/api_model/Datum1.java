/*
 * Holds one game entry of the games response, which arrives in Root1.data from
 * ApiInterface.getGames and getFilter. Gson fills each private field from the JSON key named in
 * its @SerializedName, and the getters and setters read and replace values as they are, with no
 * parsing, conversion or validation. Reference fields stay null when their key is absent. The
 * primitive fields (the booleans, height, width, size and the minimum versions) keep false or 0
 * instead, so a missing value cannot be told apart from a real false or zero.
 */
package com.bramerel.vault.video.hider.api_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class Datum1 {


    @SerializedName("id")
    @Expose
    @Nullable
    private String id;

    @SerializedName("title")
    @Expose
    @Nullable private  String title;

    /**
     * Kept as the raw JSON string. Nothing here parses it, and the same holds for lastUpdate and
     * approval_date.
     */
    @SerializedName("creation")
    @Expose
    @Nullable
    private String creation;

    @SerializedName("featured")
    @Expose
    private boolean isFeatured;

    /**
     * If the keys are absent, height and width stay 0, so check height before dividing by it. In
     * int arithmetic 800 / 600 truncates to 1, so cast to float to get about 1.33.
     */
    @SerializedName("height")
    @Expose
    private int height;

    @SerializedName("width")
    @Expose
    private int width;

    /**
     * Stored as received. Nothing here checks it against a fixed set of values.
     */
    @SerializedName("orientation")
    @Expose
    @Nullable
    private String orientation;

    @SerializedName("responsive")
    @Expose
    private boolean isResponsive;

    @SerializedName("author")
    @Expose
    @Nullable private String author;

    @SerializedName("rkScore")
    @Expose
    @Nullable private String rkScore;

    @SerializedName("rks")
    @Expose
    @Nullable private String rks;

    /**
     * thumbnailUrl and thumbnailUrl100 come from separate keys, and neither getter falls back to
     * the other, so one may be null while the other is set.
     */
    @SerializedName("thumbnailUrl")
    @Expose
    @Nullable private String thumbnailUrl;

    @SerializedName("thumbnailUrl100")
    @Expose
    private @Nullable String thumbnailUrl100;

    /**
     * Not checked for format here, so it may be null, empty or malformed.
     */
    @SerializedName("url")
    @Expose
    private @Nullable String url;

    /**
     * Like isHwcontrols below, this reads false both when the JSON says false and when the key is
     * missing.
     */
    @SerializedName("touch")
    @Expose
    private boolean isTouch;

    @SerializedName("hwcontrols")
    @Expose
    private boolean isHwcontrols;

    @SerializedName("lastUpdate")
    @Expose
    @Nullable private String lastUpdate;

    @SerializedName("description")
    @Expose
    @Nullable private String description;

    /**
     * category and categories are filled independently, and nothing keeps the single category
     * inside the list or in step with it.
     */
    @SerializedName("category")
    @Expose
    private @Nullable String category;

    /**
     * Gson builds this list from a JSON array. It stays null when the key is absent, so callers
     * must null-check it before iterating.
     */
    @SerializedName("categories")
    @Expose
    private @Nullable List<String> categories;

    /**
     * The desc_* fields are separate keys from description. This class picks no language and never
     * falls back from one to another.
     */
    @SerializedName("desc_it")
    @Expose
    private @Nullable String desc_it;

    @SerializedName("desc_en")
    @Expose
    private @Nullable String desc_en;

    @SerializedName("desc_fr")
    @Expose
    private @Nullable String desc_fr;

    @SerializedName("desc_de")
    @Expose
    @Nullable private String desc_de;

    @SerializedName("desc_es")
    @Expose
    private @Nullable String desc_es;

    /**
     * A double, so a missing key gives 0.0 rather than null.
     */
    @SerializedName("size")
    @Expose
    private double size;

    /**
     * Unlike the int min_ios_version and min_wp_version, this is a float, so a fractional value
     * such as 4.4 is kept. A float is not exact, though: 4.4f widened to double is
     * 4.400000095367432, so compare with a tolerance rather than ==.
     */
    @SerializedName("min_android_version")
    @Expose
    private float min_android_version;

    /**
     * Gson reads these int fields with nextInt, which rejects a fractional JSON number such as 4.5
     * with a JsonSyntaxException. That failure aborts parsing of the whole response.
     */
    @SerializedName("min_ios_version")
    @Expose
    private int min_ios_version;

    @SerializedName("min_wp_version")
    @Expose
    private int min_wp_version;

    @SerializedName("approval_date")
    @Expose
    private @Nullable String approval_date;






    @Nullable public final String getApproval_date() {
        return this.approval_date;
    }

    @Nullable public final String getAuthor() {
        return this.author;
    }

    /**
     * Returns the stored list object itself, not a copy, so changes made through it alter this
     * entry.
     */
    @Nullable
    public final List<String> getCategories() {
        return this.categories;
    }

    @Nullable
    public final String getCategory() {
        return this.category;
    }

    @Nullable
    public final String getCreation() {
        return this.creation;
    }

    @Nullable
    public final String getDesc_de() {
        return this.desc_de;
    }

    @Nullable
    public final String getDesc_en() {
        return this.desc_en;
    }

    @Nullable
    public final String getDesc_es() {
        return this.desc_es;
    }

    @Nullable
    public final String getDesc_fr() {
        return this.desc_fr;
    }

    @Nullable
    public final String getDesc_it() {
        return this.desc_it;
    }

    @Nullable
    public final String getDescription() {
        return this.description;
    }

    public final int getHeight() {
        return this.height;
    }

    @Nullable
    public final String getId() {
        return this.id;
    }

    @Nullable
    public final String getLastUpdate() {
        return this.lastUpdate;
    }

    public final float getMin_android_version() {
        return this.min_android_version;
    }

    public final int getMin_ios_version() {
        return this.min_ios_version;
    }

    public final int getMin_wp_version() {
        return this.min_wp_version;
    }

    @Nullable
    public final String getOrientation() {
        return this.orientation;
    }

    @Nullable
    public final String getRkScore() {
        return this.rkScore;
    }

    @Nullable
    public final String getRks() {
        return this.rks;
    }

    public final double getSize() {
        return this.size;
    }

    @Nullable
    public final String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    @Nullable
    public final String getThumbnailUrl100() {
        return this.thumbnailUrl100;
    }

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    @Nullable
    public final String getUrl() {
        return this.url;
    }

    public final int getWidth() {
        return this.width;
    }

    /**
     * Returns the primitive field, so the result is false when the featured key was absent.
     */
    public final boolean isFeatured() {
        return this.isFeatured;
    }

    public final boolean isHwcontrols() {
        return this.isHwcontrols;
    }

    public final boolean isResponsive() {
        return this.isResponsive;
    }

    public final boolean isTouch() {
        return this.isTouch;
    }

    public final void setApproval_date(@Nullable String approval_date) {
        this.approval_date = approval_date;
    }

    public final void setAuthor(@Nullable String author) {
        this.author = author;
    }

    public final void setCategories(@Nullable List<String> categories) {
        this.categories = categories;
    }

    public final void setCategory(@Nullable String category) {
        this.category = category;
    }

    public final void setCreation(@Nullable String creation) {
        this.creation = creation;
    }

    public final void setDesc_de(@Nullable String desc_de) {
        this.desc_de = desc_de;
    }

    public final void setDesc_en(@Nullable String desc_en) {
        this.desc_en = desc_en;
    }

    public final void setDesc_es(@Nullable String desc_es) {
        this.desc_es = desc_es;
    }

    public final void setDesc_fr(@Nullable String desc_fr) {
        this.desc_fr = desc_fr;
    }

    public final void setDesc_it(@Nullable String desc_it) {
        this.desc_it = desc_it;
    }

    public final void setDescription(@Nullable String description) {
        this.description = description;
    }

    public final void setFeatured(boolean isFeatured) {
        this.isFeatured = isFeatured;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setHwcontrols(boolean isHwcontrols) {
        this.isHwcontrols = isHwcontrols;
    }

    public final void setId(@Nullable String id) {
        this.id = id;
    }

    public final void setLastUpdate(@Nullable String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public final void setMin_android_version(float min_android_version) {
        this.min_android_version = min_android_version;
    }

    public final void setMin_ios_version(int min_ios_version) {
        this.min_ios_version = min_ios_version;
    }

    public final void setMin_wp_version(int min_wp_version) {
        this.min_wp_version = min_wp_version;
    }

    public final void setOrientation(@Nullable String orientation) {
        this.orientation = orientation;
    }

    public final void setResponsive(boolean isResponsive) {
        this.isResponsive = isResponsive;
    }

    public final void setRkScore(@Nullable String rkScore) {
        this.rkScore = rkScore;
    }

    public final void setRks(@Nullable String rks) {
        this.rks = rks;
    }

    public final void setSize(double size) {
        this.size = size;
    }

    public final void setThumbnailUrl(@Nullable String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public final void setThumbnailUrl100(@Nullable String thumbnailUrl100) {
        this.thumbnailUrl100 = thumbnailUrl100;
    }

    public final void setTitle(@Nullable String title) {
        this.title = title;
    }

    public final void setTouch(boolean isTouch) {
        this.isTouch = isTouch;
    }

    public final void setUrl(@Nullable String url) {
        this.url = url;
    }

    public final void setWidth(int width) {
        this.width = width;
    }


    /**
     * Gson uses this constructor to create the instance before setting fields by reflection, so
     * the primitives start at false or 0 and the references at null.
     */
    public Datum1() {
    }

    /**
     * Thirty positional arguments in field declaration order. Adjacent arguments of the same type,
     * such as height and width or the thumbnail URLs, can be swapped without a compile error.
     */
    public Datum1(@Nullable String id, @Nullable String title, @Nullable String creation, boolean isFeatured, int height, int width, @Nullable String orientation, boolean isResponsive, @Nullable String author, @Nullable String rkScore, @Nullable String rks, @Nullable String thumbnailUrl, @Nullable String thumbnailUrl100, @Nullable String url, boolean isTouch, boolean isHwcontrols, @Nullable String lastUpdate, @Nullable String description, @Nullable String category, @Nullable List<String> categories, @Nullable String desc_it, @Nullable String desc_en, @Nullable String desc_fr, @Nullable String desc_de, @Nullable String desc_es, double size, float min_android_version, int min_ios_version, int min_wp_version, @Nullable String approval_date) {
        this.id = id;
        this.title = title;
        this.creation = creation;
        this.isFeatured = isFeatured;
        this.height = height;
        this.width = width;
        this.orientation = orientation;
        this.isResponsive = isResponsive;
        this.author = author;
        this.rkScore = rkScore;
        this.rks = rks;
        this.thumbnailUrl = thumbnailUrl;
        this.thumbnailUrl100 = thumbnailUrl100;
        this.url = url;
        this.isTouch = isTouch;
        this.isHwcontrols = isHwcontrols;
        this.lastUpdate = lastUpdate;
        this.description = description;
        this.category = category;
        this.categories = categories;
        this.desc_it = desc_it;
        this.desc_en = desc_en;
        this.desc_fr = desc_fr;
        this.desc_de = desc_de;
        this.desc_es = desc_es;
        this.size = size;
        this.min_android_version = min_android_version;
        this.min_ios_version = min_ios_version;
        this.min_wp_version = min_wp_version;
        this.approval_date = approval_date;
    }
}
