/*
 * Holds one record as an immutable data class whose values are all set through the constructor,
 * with no logic of its own.
 */
package com.privebex.beetles.server

/**
 * Equality, hashCode, toString and copy are generated from every constructor parameter. Only
 * lineage, notesDate, notesOperation and place are declared nullable, so each other field must be
 * given a non-null value.
 */
data class Matter(

    val allNumber: String,
    val classifyId: String,
    val classifyName: String,
    val content: String,//内容
    val createStamp: String,
    val deadState: String,
    val id: String,
    val insectState: Int,
    val lineage: String?,
    val number: String,
    val numberCumulative: String,//累计
    val numberDigital: String,
    val numberNumbered: String,
    val operatorId: String,
    val originPlace: String,
    val customize: String,
    val other: String,
    val roomId: String,
    val sex: Int,
    val speciesId: String,
    val state: Int,//状态
    val teamId: String,
    val timing: Long,
    val type: Int,
    val typeLevel: String,
    val imgUrl: String, val notesDate: Long?, val notesOperation: String?,
    val adultLength: Int,
    val weight: Int,
    val nextTiming: Long,
    val place: String?,
    val excessiveState: Int,
    val excessiveTime: Long,
    val typeOperation: Int,//操作的类型
    val completed: String,
    val isTask: Int

)
