package com.privebex.beetles.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import com.privebex.beetles.R
import com.privebex.beetles.cache.Cache
import com.privebex.beetles.server.Server
import com.privebex.beetles.support.Phone
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

/** Numbers of the people in the profile and team tests, one new person each time. */
object People {
    private var n = (System.nanoTime() / 1000 % 5000).toInt()
    fun next() = "1369%07d".format(++n)
}

/** The profile screen, opened from the avatar in the home screen's drawer. */
fun openMine(main: MainActivity): MineActivity {
    Phone.tap(com.privebex.beetles.support.Home.drawer(main).findViewById(R.id.header_ic))
    return Phone.follow(main, MineActivity::class.java).get()
}

@RunWith(RobolectricTestRunner::class)
class MineTest {

    /** J18: long-press the name, type a new one, tap beside it: the server keeps it and the drawer shows it. */
    @Test
    fun renameMyself() {
        val main = Phone.signIn(People.next()).get()
        val mine = openMine(main)
        val name = mine.findViewById<EditText>(R.id.name_edt)
        name.performLongClick()
        Phone.type(name, "甲虫王")
        Phone.tap(mine.findViewById(R.id.content_layout))
        Phone.until { main.mNavigateNameTv.text.toString() == "甲虫王" }
        assertEquals("甲虫王", Server.person().blockingFirst().data!!.name)
    }

    /** J19: the album hands over a picture, uCrop crops it square, the crop is uploaded and becomes the avatar. */
    @Test
    fun changeAvatar() {
        val main = Phone.signIn(People.next()).get()
        val mine = openMine(main)
        val cropped = crop(mine) { input, output -> ImageIO.write(ImageIO.read(input).getSubimage(0, 0, 60, 60), "jpg", output) }
        Phone.until { !cropped.exists() }
        val url = Server.person().blockingFirst().data!!.avatarUrl
        assertTrue(url, url.startsWith(Phone.backend.url() + "/beetles/"))
        assertNotNull(ImageIO.read(URL(url)))
        assertEquals(url, Cache.cachePerson.avatarUrl)
    }

    /** J19 after the session expired meanwhile: the server refuses the new avatar, a warning shows, and the avatar stays. */
    @Test
    fun changeAvatarRefusedWhenSessionExpired() {
        val main = Phone.signIn(People.next()).get()
        val mine = openMine(main)
        val before = Cache.cachePerson.avatarUrl
        crop(mine) { input, output ->
            ImageIO.write(ImageIO.read(input).getSubimage(0, 0, 60, 60), "jpg", output)
            com.privebex.beetles.tool.net.setToken("0123456789abcdef0123456789abcdef")
        }
        Phone.until { Phone.lastToast() == "登录已失效，请重新登录" }
        assertEquals(before, Cache.cachePerson.avatarUrl)
    }

    /** Picks a picture in the album and plays uCrop's part: [write] makes the crop where MineActivity asked; returns it. */
    private fun crop(mine: MineActivity, write: (File, File) -> Unit): File {
        val picture = File.createTempFile("album", ".png")
        ImageIO.write(BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().run { color = Color.GREEN; fillRect(10, 10, 40, 30) }
        }, "png", picture)
        System.setProperty("easyphotos.file", picture.path)
        Phone.tap(mine.findViewById(R.id.header_ic))

        // the system starts uCrop; here it plays uCrop's part: a 60x60 crop written where MineActivity asked
        var crop: Intent? = null
        Phone.until { crop = shadowOf(mine).nextStartedActivityForResult?.intent; crop != null }
        assertEquals(UCropActivity::class.java.name, crop!!.component!!.className)
        val input = crop!!.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)!!
        val output = crop!!.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        val cropped = File(output.path!!)
        write(File(input.path!!), cropped)
        shadowOf(mine).receiveResult(crop, Activity.RESULT_OK, Intent()
            .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
            .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, 1f)
            .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 60)
            .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, 60))
        return cropped
    }
}
