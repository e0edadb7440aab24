/*
 * Carries a batch of task ids plus the fields to record for them. Gson serialises it with status
 * under the name judge, and Android passes it between components as a Parcelable. The parcel
 * constructor must read the fields in exactly the order writeToParcel writes them. Nullable ints
 * go through writeValue and readValue so that a null survives the trip, while type, status and
 * roomJudge are plain ints.
 */
package com.privebex.beetles.server

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The tasks of the ids (all of one type) to complete; status 1 completes them alone, 2 with a note
 * (sent as the server's `judge`).
 */
data class TaskBatch(
        val ids: List<String>,
        val type: Int,
        @SerializedName("judge") val status: Int,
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
     * Android's Parcelable machinery looks up this CREATOR to rebuild instances, and it hands each
     * parcel to the parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<TaskBatch> {
        override fun createFromParcel(parcel: Parcel): TaskBatch {
            return TaskBatch(parcel)
        }

        /**
         * Supplies an array of the requested size filled with nulls, for parcels that hold arrays
         * of batches.
         */
        override fun newArray(size: Int): Array<TaskBatch?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the fields in the same order as writeToParcel, so adding or moving a field means
     * changing both in step, or every later field is read from the wrong slot. The !! holds
     * because ids, a non-null list, was written with writeStringList. Each readValue gives back an
     * Any?, and `as? Int` turns a written null back into null.
     */
    constructor(parcel: Parcel) : this(
            parcel.createStringArrayList()!!,
            parcel.readInt(),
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

    /**
     * This order is the layout that the parcel constructor reads back. writeValue tags each
     * nullable int so that null is kept, and writeString accepts null strings.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(ids)
        parcel.writeInt(type)
        parcel.writeInt(status)
        parcel.writeInt(roomJudge)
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
     * Returns 0 because none of the fields is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }
}
