/*
 * Holds one species task batch (a required list of type strings, a required id, a judge value,
 * plus optional fields) and lets Android pass it between components as a Parcelable. writeToParcel
 * writes the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order, so the two must change together.
 */
package com.privebex.beetles.server

import android.os.Parcel
import android.os.Parcelable

data class SpeciesTaskBatch(
        val types: List<String>,
        val id: String,
        val judge: Int,
        val roomJudge: Int = 1,
        val state: Int? = null,
        val insectState: Int? = null,
        val weight: Int? = null,
        val howHandle: String? = null,
        val customize: String? = null,
        val ingredients: String? = null,
        val ingredientsNum: String? = null,
        val containerSize: String? = null,
        val place: String? = null,
        val imgUrl: String? = null,
        val adultLength: Int? = null,
        val container: String? = null,
        val operateType: String? = null,
        val medium: String? = null,
        val reproduction: String? = null,
        val roomPlace: String? = null,
        val roomRemark: String? = null
) : Parcelable {
    /**
     * Android calls this to rebuild instances from a Parcel; newArray returns an array of nulls
     * for the caller to fill in.
     */
    companion object CREATOR : Parcelable.Creator<SpeciesTaskBatch> {
        override fun createFromParcel(parcel: Parcel): SpeciesTaskBatch {
            return SpeciesTaskBatch(parcel)
        }

        override fun newArray(size: Int): Array<SpeciesTaskBatch?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and any mismatch shifts every
     * later field. The !! on types and id throws NullPointerException if a null was written there,
     * and readValue with as? Int turns a stored null back into null.
     */
    constructor(parcel: Parcel) : this(
            parcel.createStringArrayList()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(types)
        parcel.writeString(id)
        parcel.writeInt(judge)
        parcel.writeInt(roomJudge)
        // writeValue rather than writeInt is used for the nullable Ints so that a null survives
        // the round trip; it pairs with readValue in the constructor.
        parcel.writeValue(state)
        parcel.writeValue(insectState)
        parcel.writeValue(weight)
        parcel.writeString(howHandle)
        parcel.writeString(customize)
        parcel.writeString(ingredients)
        parcel.writeString(ingredientsNum)
        parcel.writeString(containerSize)
        parcel.writeString(place)
        parcel.writeString(imgUrl)
        parcel.writeValue(adultLength)
        parcel.writeString(container)
        parcel.writeString(operateType)
        parcel.writeString(medium)
        parcel.writeString(reproduction)
        parcel.writeString(roomPlace)
        parcel.writeString(roomRemark)
    }

    /**
     * Zero means the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
