/*
 * Shows the cached person's avatar, cropped to a circle, and wires click handlers that open team
 * management, open the operation log, open the invite dialog, or close the screen. The invite
 * dialog holds a phone field. Its contact button launches the system contact picker, and
 * onActivityResult fills the field with a phone number found for the picked contact. The invite
 * button checks the number, sends it through Server.noteJoin via common, and on success dismisses
 * the dialog with a toast. mPhoneEdt is the state shared between the dialog and the picker result,
 * so a result only lands after the dialog has been built.
 */
package com.privebex.beetles.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.view.LayoutInflater

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.privebex.beetles.GlideApp
import com.privebex.beetles.R
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.cache.Cache
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.checkPhone
import com.privebex.beetles.tool.navigateTo
import com.privebex.beetles.tool.throttleClick
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.warningToast

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_mine_note.*

class MineNoteActivity : ToneActivity() {

    // Replaced each time the invite dialog is inflated and stays null until the first one, so a
    // contact result arriving earlier is dropped.
    private var mPhoneEdt: AppCompatEditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_note)
    }

    /**
     * 创建完成（View全部设置好之后）就被调用
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val cachePerson = Cache.getCachePerson()

        GlideApp.with(this)
            .load(cachePerson.avatarUrl)
            .placeholder(R.mipmap.ic_header)
            .transform(CircleCrop())
            .into(header_ic)

        add(invite_layout.throttleClick().subscribe {
            showInvitePersonDialog()
        })
        add(team_manager_layout.throttleClick().subscribe { navigateTo(TeamManagerActivity::class.java) })
        add(operate_layout.throttleClick().subscribe { navigateTo(OperateLogActivity::class.java) })

        add(close_iv.throttleClick().subscribe { finish() })
    }

    private fun showInvitePersonDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_select_invite_person, null)
        val contactBtn = view.findViewById<AppCompatButton>(R.id.contact_btn)
        mPhoneEdt = view.findViewById<AppCompatEditText>(R.id.phone_edt)

        // The picked contact comes back as a URI under REQUEST_CONTACTS_CODE and is handled in
        // onActivityResult.
        add(contactBtn.throttleClick().subscribe {
            val contentUri = ContactsContract.Contacts.CONTENT_URI
            val intent = Intent(Intent.ACTION_PICK, contentUri)
            startActivityForResult(intent, REQUEST_CONTACTS_CODE)
        })
        val dialog = MaterialDialog.Builder(this)
            .customView(view, false)
            .show()
        // Looked up after show() so its handler can capture dialog and dismiss it.
        val inviteBtn = view.findViewById<AppCompatButton>(R.id.btn)
        add(inviteBtn.throttleClick().subscribe {
            // An invalid number shows a warning and keeps the dialog open.
            val phone = mPhoneEdt!!.editableText.toString()
            if (!phone.checkPhone()) {
                warningToast("请输入正确的手机号")
                return@subscribe
            }
            // The dialog is dismissed only inside this success consumer.
            common(Server.noteJoin(phone), Consumer<Data<Void>> { // 发送邀请成功
                dialog.dismiss()
                toast("邀请已发送")
            })
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick gives null data, and a missing URI returns early, so the field is left
        // unchanged in both cases.
        if (requestCode == REQUEST_CONTACTS_CODE && data != null) {
            val uri = data.data ?: return
            mPhoneEdt?.let {
                // If the contact query yields no cursor, contacts is null, and setText(null)
                // clears the field.
                val contacts = getPhoneContacts(uri)
                it.setText(contacts?.phone)
            }
        }
    }

    /**
     * 获取联系人的姓名和电话
     */
    private fun getPhoneContacts(uri: Uri): Contacts? {
        // 得到ContentResolver对象
        val cr = contentResolver
        // 取得电话本中开始一项的光标
        val cursor = cr.query(uri, null, null, null, null)
        if (cursor != null) {
            cursor.moveToFirst()

            // 取得联系人姓名
            val nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
            val contactName = cursor.getString(nameIndex)

            // 取得联系人ID
            val contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
            // Queries phone data rows whose CONTACT_ID matches. Only the first row is read, so a
            // contact with several numbers yields whichever comes first.
            val cursorPhone = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null
            )
            // 取得电话号码(可能存在多个号码)
            var phoneNumber = ""
            if (cursorPhone != null && cursorPhone.moveToFirst()) {
                val phoneIndex = cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                // A missing number becomes an empty string, which the invite button then rejects
                // through checkPhone.
                phoneNumber = cursorPhone.getString(phoneIndex) ?: ""
            }
            // Both cursors are closed before the result is built.
            cursorPhone?.close()
            cursor.close()
            return Contacts(contactName, phoneNumber)
        }
        return null
    }

    // Only phone is read by onActivityResult; name is carried along unused there.
    data class Contacts(val name: String, val phone: String)

    companion object {
        /**
         * The request code that onActivityResult matches to recognise the contact picker's reply.
         */
        const val REQUEST_CONTACTS_CODE = 100
        const val TAG = "com.privebex.beetles.activity.MineNoteActivity"
    }
}
