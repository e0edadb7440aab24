/*
 * Wraps each backend endpoint as one call: it builds a list of name-value pairs or a request
 * object, picks a URL from ServerUrl, and hands both to one of the shared http helpers with the
 * class to decode the reply into, giving a Flowable of Data. Most methods map one-to-one to an
 * endpoint. The rest narrow a private generic call, such as sendMessage, speciesBatch,
 * deliveryRoomBatch or matterBatch, by fixing its type code and leaving unused fields null. A few
 * reshape the reply with map: a single species becomes a page, a missing state gets a default, or
 * a page is cut down to its list. In the pair lists a name may repeat, as ids does, and a value
 * may be null.
 */
package com.privebex.beetles.server

import com.privebex.beetles.tool.net.httpDelete
import com.privebex.beetles.tool.net.httpGet
import com.privebex.beetles.tool.net.httpJson
import com.privebex.beetles.tool.net.httpPost
import com.privebex.beetles.tool.net.httpPut

import io.reactivex.Flowable

/**
 * Holds no fields, so the calls share no state and can be made in any order.
 */
object Server {

    /**
     * Takes no parameters, so the request carries an empty list and only the URL selects the
     * endpoint.
     */
    fun checkAppVersion(): Flowable<Data<AppVersion>> =
        httpGet(ServerUrl.APP_VERSION, emptyList(), AppVersion::class.java)

    /**
     * Sends the phone number and a token already held under the keys cellphone and token, and
     * decodes the reply as a Token.
     */
    fun quickLogin(phone: String, token: String): Flowable<Data<Token>> =
        httpGet(
            ServerUrl.QUICK_LOGIN,
            listOf("cellphone" to phone, "token" to token),
            Token::class.java
        )

    /**
     * Posts a single code value and decodes the reply as WxToken rather than Token.
     */
    fun wxLogin(code: String): Flowable<Data<WxToken>> =
        httpPost(ServerUrl.WX_LOGIN, listOf("code" to code), WxToken::class.java)


    /**
     * Uses PUT with three pairs, cellphone, code and wxId, and yields a Token like the other
     * sign-in calls.
     */
    fun bindMember(cellphone: String, code: String, wxId: String): Flowable<Data<Token>> =
        httpPut(
            ServerUrl.BIND_MEMBER,
            listOf("cellphone" to cellphone, "code" to code, "wxId" to wxId),
            Token::class.java
        )


    /**
     * Shared by loginMessage and sendCode. The integer type is sent as its decimal string, and the
     * body is decoded as Void, so only the code and msg of Data carry information.
     */
    private fun sendMessage(phone: String, type: Int): Flowable<Data<Void>> =
        httpGet(
            ServerUrl.SEND_MESSAGE,
            listOf("cellphone" to phone, "type" to type.toString()),
            Void::class.java
        )

    /**
     * Fixes the message type at 3, so loginMessage("x") sends cellphone=x and type=3.
     */
    fun loginMessage(phone: String): Flowable<Data<Void>> {
        return sendMessage(phone, 3)
    }

    /**
     * Sends the same request as loginMessage but with type 1; the two differ only in that value.
     */
    fun sendCode(phone: String): Flowable<Data<Void>> {
        return sendMessage(phone, 1)
    }

    /**
     * Sends the phone number and code under cellphone and code over GET and decodes the reply as a
     * Token.
     */
    fun login(phone: String, code: String): Flowable<Data<Token>> =
        httpGet(
            ServerUrl.LOGIN,
            listOf("cellphone" to phone, "code" to code),
            Token::class.java
        )

    /**
     * Sends the new avatar value with PUT; the reply has no body to decode.
     */
    fun avatar(avatar: String): Flowable<Data<Void>> =
        httpPut(ServerUrl.AVATAR, listOf("avatar" to avatar), Void::class.java)

    fun name(name: String): Flowable<Data<Void>> =
        httpPut(ServerUrl.NAME, listOf("name" to name), Void::class.java)

    /**
     * Asks for page 1 with a page size of Int.MAX_VALUE, sent as "2147483647", so the whole list
     * comes back in one page and callers need no paging.
     */
    fun classifyInvite(): Flowable<Data<ClassifyInvitePage>> =
        httpGet(
            ServerUrl.CLASSIFY_INVITE_PAGE,
            listOf("pageNum" to "1", "pageSize" to Int.MAX_VALUE.toString()),
            ClassifyInvitePage::class.java
        )

    fun classifyAdd(name: String): Flowable<Data<ClassifyInvite>> =
        httpPost(
            ServerUrl.CLASSIFY_INVITE_ADD,
            listOf("name" to name),
            ClassifyInvite::class.java
        )

    /**
     * Maps each id to its own ids pair, so the key repeats once per id: listOf("a","b") gives
     * ids=a and ids=b. An empty list sends no ids pair at all.
     */
    fun classifyDelete(ids: List<String>): Flowable<Data<Void>> =
        httpDelete(ServerUrl.CLASSIFY_DELETE, ids.map { "ids" to it }, Void::class.java)


    /**
     * pageSize defaults to 20, and both numbers are turned into strings through templates.
     */
    fun speciesPage(
        classifyId: String,
        pageNum: Int,
        pageSize: Int = 20
    ): Flowable<Data<SpeciesPage>> =
        httpGet(
            ServerUrl.SPECIES_PAGE,
            listOf("classifyId" to classifyId, "pageNum" to "$pageNum", "pageSize" to "$pageSize"),
            SpeciesPage::class.java
        )

    // Wraps a single species into a one-page result
    fun singleSpeciesPage(id: String): Flowable<Data<SpeciesPage>> = speciesGet(id).map {
        // Requires the species reply to carry data. If it does not, !! throws a
        // NullPointerException inside map, and the Flowable delivers that as an error instead of a
        // page.
        val species = mutableListOf(it.data!!)
        val pages = listOf(1)
        // Builds a page that holds just this one species, with a page list of [1]. The other
        // numeric constructor arguments are fixed and do not depend on the reply.
        val page = SpeciesPage(0, 0, species, 1, 1, 1, pages, 0, 1, 1)
        // Copies the code and msg of the species reply, so callers see the same status that
        // speciesGet returned.
        Data(it.code, it.msg, page)
    }


    /**
     * Sends the same body to one of two URLs: isUpdate=false picks SPECIES_ADD and true picks
     * SPECIES_UPDATE.
     */
    fun speciesSave(speciesAdd: SpeciesAdd, isUpdate: Boolean): Flowable<Data<Void>> =
            if (!isUpdate) httpPost(ServerUrl.SPECIES_ADD, speciesAdd, Void::class.java)
            else httpPost(ServerUrl.SPECIES_UPDATE, speciesAdd, Void::class.java)


    /**
     * Also used by singleSpeciesPage, which maps this result into a page.
     */
    fun speciesGet(id: String): Flowable<Data<Species>> =
            httpGet(ServerUrl.SPECIES_GET, listOf("id" to id), Species::class.java)

    /**
     * Looks a species up by its number instead of its id and decodes the same Species type.
     */
    fun speciesGetByNumber(number: String): Flowable<Data<Species>> =
        httpGet(ServerUrl.SPECIES_NUMBER_GET, listOf("number" to number), Species::class.java)

    /**
     * Sends the Boolean as the string "true" or "false".
     */
    fun speciesStateUpdate(id: String, state: Boolean): Flowable<Data<Void>> =
        httpPut(
            ServerUrl.SPECIES_STATE_UPDATE,
            listOf("id" to id, "state" to "$state"),
            Void::class.java
        )


    /**
     * Passes type through as a string. The adult and larva calls differ only in URL and result
     * class.
     */
    fun speciesAdultData(id: String, type: Int): Flowable<Data<AdultData>> =
        httpGet(
            ServerUrl.SPECIES_ADULT_DATA,
            listOf("id" to id, "type" to "$type"),
            AdultData::class.java
        )


    fun speciesLarvaData(id: String, type: Int): Flowable<Data<LarvaData>> =
        httpGet(
            ServerUrl.SPECIES_LARVA_DATA,
            listOf("id" to id, "type" to "$type"),
            LarvaData::class.java
        )


    fun speciesTaskStatus(id: String): Flowable<Data<TaskStatus>> =
        httpGet(ServerUrl.SPECIES_TASK_STATUS, listOf("id" to id), TaskStatus::class.java)


    fun speciesTaskStatusProcessing(taskBatch: SpeciesTaskBatch): Flowable<Data<Void>> =
        httpPost(ServerUrl.SPECIES_TASK_STATUS_PROCESSING, taskBatch, Void::class.java)


    fun speciesReproduction(id: String): Flowable<Data<Reproduction>> =
        httpGet(ServerUrl.SPECIES_REPRODUCTION, listOf("id" to id), Reproduction::class.java)


    /**
     * Sends the argument named id under the key speciesId.
     */
    fun speciesTaskCycle(id: String): Flowable<Data<TaskCycle>> =
        httpGet(ServerUrl.SPECIES_TASK_CYCLE, listOf("speciesId" to id), TaskCycle::class.java)


    fun speciesTaskCycleUpdate(taskCycle: TaskCycleUpdate): Flowable<Data<Void>> =
        httpPut(ServerUrl.SPECIES_TASK_CYCLE_UPDATE, taskCycle, Void::class.java)


    /**
     * Sends a single id under the ids key, the same key the list-based deletes repeat.
     */
    fun speciesDelete(id: String): Flowable<Data<Void>> =
        httpDelete(ServerUrl.SPECIES_DELETE, listOf("ids" to id), Void::class.java)

    /**
     * Puts the ids pairs first and then appends the fixed fields. typeLevel, content and timing
     * may be null; they are added to the list as null values, not left out here. The three public
     * wrappers below differ only in the type code and in which optional fields they fill.
     */
    private fun speciesBatch(
        ids: List<String>,
        type: Int,
        typeLevel: Int?,
        content: String?,
        timing: Long?
    ): Flowable<Data<Void>> =
        httpPut(
            ServerUrl.SPECIES_BATCH, ids.map { "ids" to it } + listOf(
                "type" to "$type",
                "typeLevel" to typeLevel?.toString(),
                "content" to content,
                "timing" to timing?.toString()
            ), Void::class.java
        )


    /**
     * Uses type code 4 with no optional fields, so completeSpeciesBatch("s1") sends ids=s1, type=4
     * and null for the rest.
     */
    fun completeSpeciesBatch(id: String): Flowable<Data<Void>> =
        speciesBatch(listOf(id), 4, null, null, null)

    /**
     * Uses type code 3 with a level and text but no timing.
     */
    fun urgentSpeciesBatch(id: String, typeLevel: Int, content: String): Flowable<Data<Void>> =
        speciesBatch(listOf(id), 3, typeLevel, content, null)


    /**
     * Uses type code 2 with text and a timing value, which is sent as the decimal string of the
     * Long.
     */
    fun timerSpeciesBatch(id: String, content: String, timing: Long): Flowable<Data<Void>> =
        speciesBatch(listOf(id), 2, null, content, timing)


    /**
     * Follows the speciesBatch pattern with more optional fields. judge defaults to 1, so every
     * wrapper that does not pass it sends judge=1.
     */
    private fun deliveryRoomBatch(
        ids: List<String>, type: Int, typeLevel: Int?, content: String?, timing: Long?,
        state: Int? = null, container: String? = null, roomPlace: String? = null,
        operateType: String? = null, medium: String? = null, reproduction: String? = null,
        roomRemark: String? = null, completed: String? = null, judge: Int? = 1
    ): Flowable<Data<Void>> =
        httpPut(
            ServerUrl.DELIVERY_ROOM_BATCH, ids.map { "ids" to it } + listOf(
                "type" to "$type",
                "typeLevel" to typeLevel?.toString(),
                "content" to content,
                "timing" to timing?.toString(),
                "state" to state?.toString(),
                "container" to container,
                "roomPlace" to roomPlace,
                "operateType" to operateType,
                "medium" to medium,
                "reproduction" to reproduction,
                "roomRemark" to roomRemark,
                "completed" to completed,
                "judge" to judge?.toString()
            ),
            Void::class.java
        )


    /**
     * Uses type code 4, and the caller's judge replaces the default of 1. The arguments are passed
     * by position, so they must follow deliveryRoomBatch's order, where roomRemark comes after
     * reproduction.
     */
    fun completeDeliveryRoomBatch(
        ids: List<String>,
        completed: String?,
        judge: Int,
        container: String? = null,
        roomPlace: String? = null,
        roomRemark: String? = null,
        operateType: String? = null,
        medium: String? = null,
        reproduction: String? = null
    ): Flowable<Data<Void>> =
        deliveryRoomBatch(
            ids, 4, null, null, null, null, container, roomPlace,
            operateType, medium, reproduction, roomRemark, completed, judge
        )

    /**
     * Uses type code 3 and stops after timing, so state through completed stay null and judge is
     * 1.
     */
    fun urgentDeliveryRoomBatch(
        ids: List<String>,
        typeLevel: Int,
        content: String
    ): Flowable<Data<Void>> =
        deliveryRoomBatch(ids, 3, typeLevel, content, null)


    /**
     * Uses type code 2 with text and a timing, leaving typeLevel null.
     */
    fun timerDeliveryRoomBatch(
        ids: List<String>,
        content: String,
        timing: Long
    ): Flowable<Data<Void>> =
        deliveryRoomBatch(ids, 2, null, content, timing)


    /**
     * Uses type code 5 and carries only the new state, passed as the sixth positional argument.
     */
    fun stateDeliveryRoomBatch(ids: List<String>, state: Int): Flowable<Data<Void>> =
        deliveryRoomBatch(ids, 5, null, null, null, state)


    /**
     * Uses type code 6. The caller's place is sent under the key roomPlace, while roomRemark and
     * completed stay null and judge is 1.
     */
    fun noteDeliveryRoomBatch(
        ids: List<String>, container: String?, place: String?,
        operateType: String?, medium: String?, reproduction: String?
    ): Flowable<Data<Void>> =
        deliveryRoomBatch(
            ids, 6, null, null, null, null,
            container, place, operateType, medium, reproduction
        )

    /**
     * Deletes one delivery room, sending its id under ids.
     */
    fun deliveryRoomDelete(id: String): Flowable<Data<Void>> =
        httpDelete(ServerUrl.DELIVERY_ROOM_DELETE, listOf("ids" to id), Void::class.java)


    /**
     * Sends type with toString, unlike the species version, which uses a template; both produce
     * the same decimal string.
     */
    fun deliveryRoomAdultData(id: String, type: Int): Flowable<Data<AdultData>> =
        httpGet(
            ServerUrl.DELIVERY_ROOM_ADULT_DATA,
            listOf("id" to id, "type" to type.toString()),
            AdultData::class.java
        )


    fun deliveryRoomLarvaData(id: String, type: Int): Flowable<Data<LarvaData>> =
        httpGet(
            ServerUrl.DELIVERY_ROOM_LARVA_DATA,
            listOf("id" to id, "type" to type.toString()),
            LarvaData::class.java
        )


    /**
     * Has the same shape as deliveryRoomBatch, but targets MATTER_BATCH with a larger set of
     * optional fields. judge again defaults to 1, and each value becomes a string or stays null.
     */
    private fun matterBatch(
        ids: List<String>, type: Int, typeLevel: Int?, content: String?, timing: Long?,
        judge: Int? = 1, completed: String? = null, state: Int? = null, insectState: Int? = null,
        weight: Int? = null, howHandle: String? = null, customize: String? = null,
        ingredients: String? = null, ingredientsNum: String? = null, containerSize: String? = null,
        place: String? = null, remark: String? = null, imgUrl: String? = null,
        adultLength: Int? = null
    ): Flowable<Data<Void>> =
        httpPut(
            ServerUrl.MATTER_BATCH, ids.map { "ids" to it } + listOf(
                "type" to "$type",
                "typeLevel" to typeLevel?.toString(),
                "content" to content,
                "timing" to timing?.toString(),
                "judge" to judge?.toString(),
                "completed" to completed?.toString(),
                "state" to state?.toString(),
                "insectState" to insectState?.toString(),
                "weight" to weight?.toString(),
                "howHandle" to howHandle?.toString(),
                "customize" to customize?.toString(),
                "ingredients" to ingredients?.toString(),
                "ingredientsNum" to ingredientsNum?.toString(),
                "containerSize" to containerSize?.toString(),
                "place" to place?.toString(),
                "remark" to remark?.toString(),
                "imgUrl" to imgUrl?.toString(),
                "adultLength" to adultLength?.toString()
            ),
            Void::class.java
        )


    /**
     * Uses type code 4 and passes judge and all optional fields by position in matterBatch's
     * order, so any parameter added there must be added here in the same place.
     */
    fun completeMatterBatch(
        ids: List<String>, judge: Int, completed: String? = null, state: Int? = null,
        insectState: Int? = null, weight: Int? = null, howHandle: String? = null,
        customize: String? = null, ingredients: String? = null, ingredientsNum: String? = null,
        containerSize: String? = null, place: String? = null, remark: String? = null,
        imgUrl: String? = null, adultLength: Int? = null
    ): Flowable<Data<Void>> =
        matterBatch(
            ids, 4, null, null, null, judge, completed, state, insectState, weight,
            howHandle, customize, ingredients, ingredientsNum, containerSize, place,
            remark, imgUrl, adultLength
        )

    /**
     * Uses type code 3 with a level and text. The omitted fields take matterBatch's defaults,
     * which gives judge=1.
     */
    fun urgentMatterBatch(
        ids: List<String>,
        typeLevel: Int,
        content: String
    ): Flowable<Data<Void>> =
        matterBatch(ids, 3, typeLevel, content, null)


    /**
     * Uses type code 2 with text and a timing, leaving typeLevel null.
     */
    fun timerMatterBatch(
        ids: List<String>,
        content: String,
        timing: Long
    ): Flowable<Data<Void>> =
        matterBatch(ids, 2, null, content, timing)


    /**
     * Picks one of three query shapes for the same URL, in this order of precedence: a non-null
     * number, then roomId, then speciesId. For example, number="7" with roomId="r" ignores roomId,
     * while number=null with roomId="r" sends id=r and drops speciesId. The output flag goes under
     * the key yield.
     */
    fun deliveryRoomPage(
        speciesId: String?, roomId: String?, type: Int?, output: Boolean?,
        pageNum: Int, pageSize: Int = 20, number: String?
    ): Flowable<Data<DeliveryRoomPage>> =
        if (number != null)
            /**
             * This branch sends neither speciesId nor roomId, only the filters, the paging and
             * number.
             */
            httpGet(
                ServerUrl.DELIVERY_ROOM_PAGE,
                listOf(
                    "type" to type?.toString(), "yield" to output?.toString(),
                    "pageNum" to "$pageNum", "pageSize" to "$pageSize", "number" to number
                ),
                DeliveryRoomPage::class.java
            )
        else if (roomId == null) httpGet(
            ServerUrl.DELIVERY_ROOM_PAGE,
            listOf(
                "speciesId" to speciesId, "type" to type?.toString(), "yield" to output?.toString(),
                "pageNum" to "$pageNum", "pageSize" to "$pageSize"
            ),
            DeliveryRoomPage::class.java
        ) else httpGet(
            ServerUrl.DELIVERY_ROOM_PAGE,
            listOf(
                "id" to roomId, "type" to type?.toString(),
                "yield" to output?.toString(),
                "pageNum" to "$pageNum", "pageSize" to "$pageSize"
            ),
            DeliveryRoomPage::class.java
        )


    /**
     * Int::class.javaObjectType is the boxed java.lang.Integer class, whereas Int::class.java is
     * the primitive int class.
     */
    fun deliveryRoomLastNumber(speciesId: String): Flowable<Data<Int>> =
        httpGet(
            ServerUrl.DELIVERY_ROOM_LAST_NUMBER,
            listOf("speciesId" to speciesId),
            Int::class.javaObjectType
        )


    /**
     * Posts the whole DeliveryRoomAdd object as the request body instead of a pair list.
     */
    fun deliveryRoomAdd(deliveryRoomAdd: DeliveryRoomAdd): Flowable<Data<Void>> =
        httpPost(ServerUrl.DELIVERY_ROOM_ADD, deliveryRoomAdd, Void::class.java)


    fun deliveryRoomGet(id: String): Flowable<Data<DeliveryRoom>> =
        httpGet(ServerUrl.DELIVERY_ROOM_GET, listOf("id" to id), DeliveryRoom::class.java)


    /**
     * Sends the integer state as a string through a template.
     */
    fun deliveryRoomStateUpdate(id: String, state: Int): Flowable<Data<Void>> =
        httpPut(
            ServerUrl.DELIVERY_ROOM_STATE_UPDATE,
            listOf("id" to id, "state" to "$state"),
            Void::class.java
        )


    /**
     * Uses the same BeetleParent result type as matterParent, but a different URL.
     */
    fun deliveryRoomParent(id: String): Flowable<Data<BeetleParent>> =
        httpGet(ServerUrl.DELIVERY_ROOM_PARENT, listOf("id" to id), BeetleParent::class.java)


    fun deliveryRoomParentSave(parent: ParentSave): Flowable<Data<Void>> =
        httpPost(ServerUrl.DELIVERY_ROOM_PARENT_SAVE, parent, Void::class.java)


    /**
     * Fixes pageSize at 10 and mode at true, then cuts the page down to its list, so the caller
     * never sees code or msg. A reply without data makes !! throw, and the Flowable ends in an
     * error.
     */
    fun deliveryRoomNotesList(id: String, pageNum: Int = 1): Flowable<List<RoomNote>> =
        httpGet(
            ServerUrl.DELIVERY_ROOM_NOTES_PAGE,
            listOf("id" to id, "pageNum" to "$pageNum", "pageSize" to "10", "mode" to "true"),
            NotePage::class.java
        ).map { it.data!!.list }


    fun deliveryRoomNotesAdd(note: RoomNoteInfo): Flowable<Data<Void>> =
        httpPost(ServerUrl.DELIVERY_ROOM_NOTES_ADD, note, Void::class.java)


    /**
     * sourceType picks both the endpoint and the name under which id is sent. With 1, id goes as
     * id to MATTER_SPECIES_PAGE. With 2, id goes as id to MATTER_ROOM_PAGE. Any other value sends
     * it as matterId, together with number, to MATTER_ROOM_PAGE. number is sent only in that last
     * case.
     */
    fun matterPage(
        id: String?, number: String?, sourceType: Int,
        type: Int?, stateGrowth: Int?, state: Int?, sex: Int?,
        pageNum: Int, pageSize: Int = 20, mode: Boolean = false
    ): Flowable<Data<MatterPage>> =
        when (sourceType) {
            1 -> httpGet(
                ServerUrl.MATTER_SPECIES_PAGE,
                listOf(
                    "id" to id, "type" to type?.toString(), "stateGrowth" to stateGrowth?.toString(),
                    "state" to state?.toString(), "sex" to sex?.toString(),
                    "pageNum" to "$pageNum", "pageSize" to "$pageSize", "mode" to "$mode"
                ),
                MatterPage::class.java
            )
            // Differs from the branch above only in the URL; the parameter list is identical.
            2 -> httpGet(
                ServerUrl.MATTER_ROOM_PAGE,
                listOf(
                    "id" to id, "type" to type?.toString(), "stateGrowth" to stateGrowth?.toString(),
                    "state" to state?.toString(), "sex" to sex?.toString(),
                    "pageNum" to "$pageNum", "pageSize" to "$pageSize", "mode" to "$mode"
                ),
                MatterPage::class.java
            )
            else -> httpGet(
                ServerUrl.MATTER_ROOM_PAGE,
                listOf(
                    "matterId" to id, "number" to number, "type" to type?.toString(),
                    "stateGrowth" to stateGrowth?.toString(), "state" to state?.toString(),
                    "sex" to sex?.toString(),
                    "pageNum" to "$pageNum", "pageSize" to "$pageSize", "mode" to "$mode"
                ),
                MatterPage::class.java
            )
        }


    /**
     * Fetches one matter by id and decodes it as Matter.
     */
    fun matterGet(id: String): Flowable<Data<Matter>> =
        httpGet(ServerUrl.MATTER_GET, listOf("id" to id), Matter::class.java)


    /**
     * Sends the id under the key ownId and reads the reply as a boxed Int, as
     * deliveryRoomLastNumber does.
     */
    fun matterLastNumber(id: String): Flowable<Data<Int>> =
        httpGet(ServerUrl.MATTER_LAST_NUMBER, listOf("ownId" to id), Int::class.javaObjectType)


    fun matterAdd(matterAdd: MatterAdd): Flowable<Data<Void>> =
        httpPost(ServerUrl.MATTER_ADD, matterAdd, Void::class.java)


    /**
     * Sends matterSpeciesAdd and matterUpdate with the same argument type to different URLs
     * through httpJson, not the httpPost that matterAdd uses.
     */
    fun matterSpeciesAdd(matterSpeciesSave: MatterSpeciesSave): Flowable<Data<Void>> =
        httpJson(ServerUrl.MATTER_SPECIES_ADD, matterSpeciesSave, Void::class.java)


    fun matterUpdate(matterSpeciesSave: MatterSpeciesSave): Flowable<Data<Void>> =
        httpJson(ServerUrl.MATTER_UPDATE, matterSpeciesSave, Void::class.java)


    // Falls back to a default state when the server returns none
    fun matterOtherStatus(): Flowable<Data<OtherState>> =
        httpGet(ServerUrl.MATTER_OTHER_STATUS, emptyList(), OtherState::class.java).map {
            // Writes a fixed default OtherState into the received Data object when data is null,
            // then emits that same object, so code and msg stay unchanged.
            if (it.data == null) it.data = OtherState("出售")
            it
        }

    /**
     * Posts the new name and reads an Int from the reply.
     */
    fun updateMatterOtherStatus(name: String): Flowable<Data<Int>> =
        httpPost(
            ServerUrl.UPDATE_MATTER_OTHER_STATUS,
            listOf("name" to name),
            Int::class.javaObjectType
        )

    /**
     * Sends both integer states in one PUT alongside the id.
     */
    fun updateMatterStatus(id: String, insectState: Int, state: Int): Flowable<Data<Void>> =
        httpPut(
            ServerUrl.UPDATE_MATTER_STATUS,
            listOf("id" to id, "insectState" to "$insectState", "state" to "$state"),
            Void::class.java
        )


    fun matterParent(id: String): Flowable<Data<BeetleParent>> =
        httpGet(ServerUrl.MATTER_PARENT, listOf("id" to id), BeetleParent::class.java)


    fun matterDelete(id: String): Flowable<Data<Void>> =
        httpDelete(ServerUrl.MATTER_DELETE, listOf("ids" to id), Void::class.java)


    /**
     * Posts a ParentSave body, the same type that deliveryRoomParentSave sends to its own URL.
     */
    fun matterParentSave(parent: ParentSave): Flowable<Data<Void>> =
        httpPost(ServerUrl.MATTER_PARENT_SAVE, parent, Void::class.java)


    /**
     * Sends sex as a decimal string together with the id.
     */
    fun matterSex(id: String, sex: Int): Flowable<Data<Void>> =
        httpPut(ServerUrl.MATTER_SEX, listOf("id" to id, "sex" to "$sex"), Void::class.java)


    /**
     * Sends the batch object through httpJson, like matterSpeciesAdd.
     */
    fun matterBatchOperating(batch: MatterBatchOperate): Flowable<Data<Void>> =
        httpJson(ServerUrl.MATTER_BATCH_OPERATING, batch, Void::class.java)


    fun matterAddNote(note: NoteAdd): Flowable<Data<Void>> =
        httpPost(ServerUrl.MATTER_ADD_NOTE, note, Void::class.java)


    /**
     * Sends mode=true but no pageSize, unlike deliveryRoomNotesList, and keeps the whole Data
     * wrapper.
     */
    fun matterNotePage(id: String, pageNum: Int): Flowable<Data<MatterNotePage>> =
        httpGet(
            ServerUrl.MATTER_NOTE_PAGE,
            listOf("id" to id, "pageNum" to "$pageNum", "mode" to "true"),
            MatterNotePage::class.java
        )


    fun mainTaskNumber(): Flowable<Data<MainTaskNumber>> =
        httpGet(ServerUrl.MAIN_TASK_NUMBER, emptyList(), MainTaskNumber::class.java)


    /**
     * Decodes into an array class, so the reply is expected to be a JSON array rather than a
     * single object.
     */
    fun mainTaskPie(): Flowable<Data<Array<MainTaskPie>>> =
        httpGet(ServerUrl.MAIN_TASK_PIE, emptyList(), Array<MainTaskPie>::class.java)


    fun mainTaskMore(type: String): Flowable<Data<Array<TaskOptions>>> =
        httpGet(
            ServerUrl.MAIN_TASK_MORE,
            listOf("type" to type),
            Array<TaskOptions>::class.java
        )


    /**
     * typeLevel has a default but comes before the required pageNum. A caller that wants the
     * default must therefore name pageNum, as in mainTaskUrgent(pageNum = 2), which sends
     * typeLevel=5.
     */
    fun mainTaskUrgent(typeLevel: Int = 5, pageNum: Int): Flowable<Data<TaskUrgentPage>> =
        httpGet(
            ServerUrl.MAIN_TASK_URGENT,
            listOf("typeLevel" to "$typeLevel", "pageNum" to "$pageNum", "mode" to "false"),
            TaskUrgentPage::class.java
        )


    /**
     * Sends only the page number and mode=false, with no page size.
     */
    fun mainTaskTimer(pageNum: Int): Flowable<Data<TaskTimerPage>> =
        httpGet(
            ServerUrl.MAIN_TASK_TIMER,
            listOf("pageNum" to "$pageNum", "mode" to "false"),
            TaskTimerPage::class.java
        )


    /**
     * Posts a TaskBatch body, a different type from the SpeciesTaskBatch used by
     * speciesTaskStatusProcessing.
     */
    fun mainTaskBatch(taskBatch: TaskBatch): Flowable<Data<Void>> =
        httpPost(ServerUrl.MAIN_TASK_BATCH, taskBatch, Void::class.java)


    fun mainOverviewStatistical(): Flowable<Data<MainStatistical>> =
        httpGet(ServerUrl.MAIN_OVERVIEW_STATISTICAL, emptyList(), MainStatistical::class.java)


    /**
     * Posts the phone number under cellphone.
     */
    fun noteJoin(cellphone: String): Flowable<Data<Void>> =
        httpPost(ServerUrl.NOTE_JOIN, listOf("cellphone" to cellphone), Void::class.java)


    /**
     * Sends no pageSize, as noteLogPage does not either.
     */
    fun noteInvitePage(pageNum: Int): Flowable<Data<NoteInvitePage>> =
        httpGet(
            ServerUrl.NOTE_INVITE_PAGE,
            listOf("pageNum" to "$pageNum", "mode" to "false"), NoteInvitePage::class.java
        )


    fun noteLogPage(pageNum: Int): Flowable<Data<NoteLogPage>> =
        httpGet(
            ServerUrl.NOTE_LOG_PAGE,
            listOf("pageNum" to "$pageNum", "mode" to "false"), NoteLogPage::class.java
        )


    /**
     * Decodes the invited list as an array and keeps the Data wrapper.
     */
    fun noteInvitedList(): Flowable<Data<Array<Invited>>> =
        httpGet(ServerUrl.NOTE_LIST_INVITED, emptyList(), Array<Invited>::class.java)


    /**
     * Decodes an InvitedPage and keeps only its list. Unlike noteInvitedList, code and msg are
     * dropped, and missing data fails through !!.
     */
    fun noteTeamList(): Flowable<List<Invited>> =
        httpGet(ServerUrl.NOTE_LIST_TEAM, emptyList(), InvitedPage::class.java).map {
            it.data!!.list
        }


    /**
     * Sends the integer state as a string together with the id.
     */
    fun noteOperateTeam(id: String, state: Int): Flowable<Data<Void>> =
        httpPut(
            ServerUrl.NOTE_OPERATE_TEAM,
            listOf("id" to id, "state" to "$state"), Void::class.java
        )


    fun noteDelete(id: String): Flowable<Data<Void>> =
        httpDelete(ServerUrl.NOTE_DELETE, listOf("ids" to id), Void::class.java)


    /**
     * Takes no parameters and decodes the reply as Person.
     */
    fun person(): Flowable<Data<Person>> =
        httpGet(ServerUrl.PERSON, emptyList(), Person::class.java)
}
