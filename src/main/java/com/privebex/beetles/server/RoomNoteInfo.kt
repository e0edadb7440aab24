/*
 * Carries room note fields where only operateType is non-null; id alone can be reassigned.
 */
package com.privebex.beetles.server

data class RoomNoteInfo(
        var id: String?,
        val container: String?,
        val roomPlace: String?,
        val roomRemark: String?,
        val operateType: String,
        val medium: String?,
        val reproduction: String?
)
