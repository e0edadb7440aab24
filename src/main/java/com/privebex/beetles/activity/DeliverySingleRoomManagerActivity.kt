package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.RecyclerView
import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.R
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.DeliveryRoom
import com.privebex.beetles.server.DeliveryRoomPage
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.bus.Receiver
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.warningToast
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import retrofit2.Response

@ActivityCommonOptions(
    title = "正在单间产房",
    layoutId = R.layout.activity_delivery_single_room_manager
)
class DeliverySingleRoomManagerActivity : ManagerActivity() {
    override fun bindAutoRefresh(): Receiver<Any>? = AutoRefreshReceiver(this)

    override fun setupRPAdapter(): RecyclerView.Adapter<DeliveryRoomVH>? {
        return RPAdapter(this)
    }

    override fun doRefresh(
        targetPageNum: Int,
        success: (response: Response<Data<DeliveryRoomPage>>) -> Unit,
        failure: () -> Unit
    ) {
        initDoRefresh(
            Server.getDeliverySingleRooms(targetPageNum),
            DoRefreshMapper,
            success,
            failure
        )
    }

    override fun autoRefresh(
        targetPageNum: Int,
        success: (response: Response<Data<DeliveryRoomPage>>) -> Unit,
        failure: () -> Unit
    ) {
        initAutoRefresh(
            Server.getDeliverySingleRooms(targetPageNum),
            AutoRefreshMapper,
            success,
            failure
        )
    }

    object DoRefreshMapper : Function<Data<DeliveryRoomPage>, List<DeliveryRoom>> {
        /**
         * The `!!` throws when the response has no data, so an empty body becomes an error instead
         * of an empty list.
         */
        override fun apply(it: Data<DeliveryRoomPage>): List<DeliveryRoom> = it.data!!.list
    }

    object AutoRefreshMapper : Function<Data<DeliveryRoomPage>, List<DeliveryRoom>> {
        override fun apply(it: Data<DeliveryRoomPage>): List<DeliveryRoom> = it.data!!.list
    }


    /**
     * 任务界面的头像被点击时
     */
    override fun taskItemAvatarClick(dh: DeliveryRoomVH, data: DeliveryRoom) {

    }


    /**
     * 产房事件的“单间产房”产房点击时
     *  - 开挖
     *  - 结束
     */
    override fun eventItemRoomTypeClick(dh: DeliveryRoomVH, data: DeliveryRoom) {
        // Only state 1 (start options) and state 2 (end options) have a menu; any other state
        // returns without disabling the row.
        val menuRes: Int
        when (data.state) {
            1 -> menuRes = R.menu.menu_delivery_room_item_single_selection
            2 -> menuRes = R.menu.menu_delivery_room_item_single_end
            else -> return
        }
        val parent = dh.eventRow.singleRoomTv.parent as View
        // The row holding singleRoomTv is disabled before the menu opens, and it is not enabled
        // again in this method.
        parent.isEnabled = false
        activity.showMenu(data, menuRes, parent, null, null)
    }


    /**
     * “情况”界面的选项点击时
     */
    override fun checkStatusFragmentActionClick(data: DeliveryRoom, actionId: Int) {
        val root = checkStatusFragment.root

        when (actionId) {
            /*新生儿*/
            R.id.action_baby -> {
                activity.showAdapterableDialog(
                    BabyCheckStatusSelectActivity.ADAPTER_ID,
                    checkStatusFragmentAutoDismissConsumer(root)
                ) {
                    // A null dialog result, or one Fastjson cannot turn into a Baby list, ends the
                    // flow without showing the newborn dialog.
                    if (it != null) {
                        val babies = Fastjson.toList<Baby>(it)
                        if (babies != null) {
                            // The three nulls are left unset; only the mother id and the selected
                            // babies are filled in.
                            val babyInfo = BabyInfo(data.motherId, babies, null, null, null)
                            showNewbornEditDialog(
                                SaveNewbornActionListener(),
                                babyInfo,
                                activity,
                                root,
                                data,
                                checkStatusFragmentAutoDismissConsumer(root)
                            )
                        }
                    }
                }
            }
        /*其它*/
            R.id.action_other -> activity.showChoiceInput(
                root,
                "录入其他情况",
                "如「免费检测」",
                checkStatusFragment.input, {
                    checkStatusFragment.updateCheckStatus(data)
                },
                checkStatusFragmentAutoDismissConsumer(root)
            )
        }
    }

    /**
     * 产房任务界面的选项：开挖ITEM的点击时
     */
    override fun roomTaskActionStartItemClick(data: DeliveryRoom) {
        // The task may have left the list since the menu was opened; in that case the error is
        // only logged and no state update is sent.
        val target = taskFragment.findTaskByAdapterPosition(data.adapterPosition)
        if (target == null) {
            Log.e(TAG, "bug: data removed,what? -> ${data.roomName} -> ${data.adapterPosition}")
        } else {
            // roomTv is disabled and a progress view is shown before the request.
            // RoomTaskActionStartItemClickConsumer receives both, along with target.
            target.roomTv.isEnabled = false
            val progress = context.showProcessView(target.item)
            mRxRequestCommon.common(
                Server.deliveryRoomStateUpdate(data.id, 2),
                RoomTaskActionStartItemClickConsumer(
                    data,
                    progress,
                    target
                )
            )
        }
    }

    private val mDspEventRefreshWaiter = DoSomePageRefreshWaiter(
        refreshAction = {
            assert(mainThread)
            initEventRefresh(
                Server.getDeliveryRoomEvents(null, it),
                EventRefreshMapper,
                {
                    // The old list is cleared and the new page is added before
                    // notifyDataSetChanged, so the adapter never sees a half-filled list.
                    // Scrolling to 0 afterwards shows the first event of the new page.
                    eventFragment.data.clear()
                    eventFragment.eventRecycleView.stopScroll()//列表快速滚动中，中止
                    val success = it.data!!.list.toMutableList()
                    eventFragment.data.addAll(success)
                    eventFragment.eventRecycleView.adapter.notifyDataSetChanged()
                    eventFragment.eventRecycleView.scrollToPosition(0)
                    // Both branches end the refresh themselves, which is why finishRefreshAction
                    // below does nothing.
                    eventFragment.refreshLayout.finishRefresh(true)
                },
                {
                    eventFragment.refreshLayout.finishRefresh(false)
                }
            )
        },
        finishRefreshAction = { _: DeliveryRoomPage?, _: Boolean -> }
    )

    /**
     * 产房事件界面被打开时（ON_SHOW强制刷新）
     */
    override fun eventOnBeforeShow() {
        mDspEventRefreshWaiter.manualRefresh()
    }

    /**
     * 产房任务界面被打开时（ON_SHOW强制刷新）
     */
    override fun taskOnBeforeShow() {
        mDspRefreshWaiter.manualRefresh()
    }

    class StateUpdateOnBeforeShow2Result(private val owner: StateUpdateOnBeforeShow2) :
        Consumer<Data<Void>> {
        override fun accept(it: Data<Void>) {
            val context = owner.content.context
            toast(context, "当前产房状态：待开挖")
            // refreshData gets the new state 2 before cb is told, so the row already shows the new
            // state when onAction runs.
            owner.callback.refreshData(owner.content, 2)
            owner.callback.cb.onAction(2)
        }
    }

    class StateUpdateOnBeforeShow2(
        val callback: StateUpdateCallback,
        val content: View
    ) : Consumer<Unit> {
        override fun accept(t: Unit) {

            // Returning early when the room is already in state 2 skips the request, so there is
            // no toast, no refreshData and no onAction(2) call.
            if (callback.data.state == 2) {
                /*已经是 2*/
                return
            }
            // mRxCommon is nullable; when it is null nothing is sent and
            // StateUpdateOnBeforeShow2Result never runs.
            callback.mRxCommon?.request(
                Server.deliveryRoomStateUpdate(callback.data.id, 2),
                StateUpdateOnBeforeShow2Result(this)
            )
        }
    }

    override fun stateUpdateOnBeforeShow2(
        callback: StateUpdateCallback,
        content: View
    ): Consumer<Unit> =
        StateUpdateOnBeforeShow2(
            callback,
            content
        )

    class StateUpdateOnBeforeShow3Result(private val owner: StateUpdateOnBeforeShow3) :
        Consumer<Data<Void>> {
        override fun accept(it: Data<Void>) {
            val context = owner.content.context
            toast(context, "当前产房状态：繁殖结束")
            owner.callback.refreshData(owner.content, 3)
            owner.callback.cb.onAction(3)
        }
    }

    class StateUpdateOnBeforeShow3(
        val callback: StateUpdateCallback,
        val content: View
    ) : Consumer<Unit> {
        override fun accept(t: Unit) {

            // Same guard for state 3: a room already in state 3 gets no request and no callbacks.
            if (callback.data.state == 3) {
                /*已经是 3*/
                return
            }
            callback.mRxCommon?.request(
                Server.deliveryRoomStateUpdate(callback.data.id, 3),
                StateUpdateOnBeforeShow3Result(this)
            )
        }
    }

    override fun stateUpdateOnBeforeShow3(
        callback: StateUpdateCallback,
        content: View
    ): Consumer<Unit> =
        StateUpdateOnBeforeShow3(
            callback,
            content
        )

    class AutoRefreshConsumer(private val owner: AutoRefreshReceiver) : Consumer<Any> {
        // Every item on the bus triggers an auto refresh of the task list, whatever its payload.
        override fun accept(t: Any) = owner.activity.mDspRefreshWaiter.autoRefresh()
    }
    class AutoRefreshReceiver(val activity: DeliverySingleRoomManagerActivity) :
        Receiver<Any> {
        override fun receive(flowable: Flowable<Any>) {
            flowable.subscribe(AutoRefreshConsumer(this))
        }
    }

    class AddNoteDismissListener(private val rxCommon: RxRequestCommon) :
        DialogInterface.OnDismissListener {
        /**
         * 弹出框结束时
         */
        override fun onDismiss(di: DialogInterface) {
            // Each dialog creates its own RxRequestCommon, so clearing it on dismiss affects only
            // the requests made from that dialog.
            rxCommon.clear()
        }
    }

    class AddRoomNoteConfirmConsumer(
        private val operateEdt: AppCompatEditText,
        private val activity: ToneActivity,
        private val listener: RoomNoteActionListener,
        private val dialog: MaterialDialog,
        private val rxCommon: RxRequestCommon,
        private val containerEdt: AppCompatEditText,
        private val placeEdt: AppCompatEditText,
        private val remarkEdt: AppCompatEditText,
        private val mediumEdt: AppCompatEditText,
        private val reproductionEdt: AppCompatEditText
    ) : Consumer<Unit> {
        override fun accept(t: Unit) {
            // Only the operate field is required; every other field may be sent as an empty
            // string.
            if (operateEdt.editableText.isBlank()) {
                warningToast(activity, "请输入操作内容")
                return
            }
            val container = containerEdt.editableText.toString()
            val roomPlace = placeEdt.editableText.toString()
            val roomRemark = remarkEdt.editableText.toString()
            val operateType = operateEdt.editableText.toString()
            val medium = mediumEdt.editableText.toString()
            val reproduction = reproductionEdt.editableText.toString()
            listener.onAction(
                dialog, rxCommon,
                RoomNoteInfo(
                    null,
                    container,
                    roomPlace,
                    roomRemark,
                    operateType,
                    medium,
                    reproduction
                )
            )
        }

    }

    override fun showAddRoomNoteDialog(activity: ToneActivity, listener: RoomNoteActionListener) {
        val rxCommon = RxRequestCommon()
        val dialog = MaterialDialog.Builder(activity)
            .customView(R.layout.dialog_add_room_note, true)
            .dismissListener(AddNoteDismissListener(rxCommon))
            .build()
        // Each `!!` throws if dialog_add_room_note lacks that id, so the layout and these ids must
        // change together.
        val containerEdt = dialog.getCustomView<AppCompatEditText>(R.id.container_edt)!!
        val placeEdt = dialog.getCustomView<AppCompatEditText>(R.id.place_edt)!!
        val remarkEdt = dialog.getCustomView<AppCompatEditText>(R.id.remark_edt)!!

        val operateEdt = dialog.getCustomView<AppCompatEditText>(R.id.operate_edt)!!

        val mediumEdt = dialog.getCustomView<AppCompatEditText>(R.id.medium_edt)!!

        val reproductionEdt = dialog.getCustomView<AppCompatEditText>(R.id.reproduction_edt)!!


        dialog.onPositive(
            AddRoomNoteConfirmConsumer(
                operateEdt,
                activity,
                listener,
                dialog,
                rxCommon,
                containerEdt,
                placeEdt,
                remarkEdt,
                mediumEdt,
                reproductionEdt
            )
        )

        dialog.show()
    }

    class SelectionCheckedListener(private val operatingEdt: AppCompatEditText) :
        CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(p0: CompoundButton?, checked: Boolean) {
            // While the record option is checked, the operating field is disabled and emptied, so
            // the type 1 request carries an empty string.
            operatingEdt.isEnabled = !checked
            if (checked) {
                operatingEdt.setText("")
            }
        }
    }

    class SelectionSyncNoteConsumer(private val owner: SelectionConfirmConsumer) :
        Consumer<Data<Void>> {
        override fun accept(t: Data<Void>) = owner.listener.onAction(owner.dialog)
    }

    class SelectionEditNoteConsumer(private val owner: SelectionConfirmConsumer) :
        Consumer<Data<Void>> {
        override fun accept(t: Data<Void>) = owner.listener.onAction(owner.dialog)
    }

    class SelectionNoteActionListener(private val owner: SelectionConfirmConsumer) :
        RoomNoteActionListener {
        override fun onAction(
            dialog: MaterialDialog,
            rxCommon: RxRequestCommon,
            noteInfo: RoomNoteInfo
        ) {
            rxCommon.common(
                Server.completeDeliveryRoomBatch(
                    owner.ids,
                    owner.operatingEdt.editableText.toString(),
                    2,
                    noteInfo.container,
                    noteInfo.roomPlace,
                    noteInfo.roomRemark,
                    noteInfo.operateType,
                    noteInfo.medium,
                    noteInfo.reproduction
                ),
                Consumer<Data<Void>> {
                    // The note dialog is closed first, then the listener is called with the
                    // selection dialog, not with this note dialog.
                    dialog.dismiss()
                    owner.listener.onAction(owner.dialog)
                }
            )
        }

    }

    class SelectionConfirmConsumer(
        private val activity: DeliverySingleRoomManagerActivity,
        private val syncNoteRadioBtn: AppCompatRadioButton,
        private val rxCommon: RxRequestCommon,
        val ids: List<*>,
        val operatingEdt: AppCompatEditText,
        val listener: TaskActionListener,
        val dialog: MaterialDialog,
        private val syncNoteEditRadioBtn: AppCompatRadioButton,
        private val toneActivity: ToneActivity
    ) : Consumer<Unit> {
        override fun accept(t: Unit) {

            // Exactly one of three paths runs. syncNote completes the batch with type 2 and no
            // note fields. syncNoteEdit defers completion to the note dialog, which also sends
            // type 2. If neither is checked, the record option is assumed and type 1 is sent.
            if (syncNoteRadioBtn.isChecked) {
                rxCommon.common(
                    Server.completeDeliveryRoomBatch(
                        ids,
                        operatingEdt.editableText.toString(),
                        2
                    ),
                    SelectionSyncNoteConsumer(this)
                )
                return
            }
            if (syncNoteEditRadioBtn.isChecked) {
                // Nothing is sent here; SelectionNoteActionListener sends the batch only after the
                // note dialog passes its own check on the operate field.
                activity.showAddRoomNoteDialog(toneActivity, SelectionNoteActionListener(this))
                return
            }
            rxCommon.common(
                Server.completeDeliveryRoomBatch(
                    ids,
                    operatingEdt.editableText.toString(),
                    1
                ),
                SelectionEditNoteConsumer(this)
            )
        }

    }

    class SelectionDismissListener(private val rxCommon: RxRequestCommon) :
        DialogInterface.OnDismissListener {
        /**
         * 弹出框结束时
         */
        override fun onDismiss(di: DialogInterface) {
            rxCommon.clear()
        }
    }

    override fun showSelectionDialog(activity: ToneActivity, listener: TaskActionListener) {
        val rxCommon = RxRequestCommon()
        val dialog = MaterialDialog.Builder(activity)
            .customView(R.layout.dialog_delivery_room_confirm, true)
            .dismissListener(SelectionDismissListener(rxCommon))
            .build()
        // The adapter's selected values become the ids for every completeDeliveryRoomBatch call
        // made from this dialog.
        val list = mRPAdapter.getSelectorValues()

        val recordRadioBtn =
            dialog.getCustomView<AppCompatRadioButton>(R.id.dialog_delivery_room_ok_btn_1)!!

        val syncNoteRadioBtn =
            dialog.getCustomView<AppCompatRadioButton>(R.id.dialog_delivery_room_ok_btn_2)!!
        val operatingEdt =
            dialog.getCustomView<AppCompatEditText>(R.id.dialog_delivery_room_ok_edt)!!
        recordRadioBtn.setOnCheckedChangeListener(SelectionCheckedListener(operatingEdt))
        val syncNoteEditRadioBtn =
            dialog.getCustomView<AppCompatRadioButton>(R.id.dialog_delivery_room_ok_btn_3)!!

        dialog.onPositive(
            SelectionConfirmConsumer(
                this,
                syncNoteRadioBtn,
                rxCommon,
                list,
                operatingEdt,
                listener,
                dialog,
                syncNoteEditRadioBtn,
                activity
            )
        )

        dialog.show()
    }


}
