/*
 * Shows a vertical list of ten entries, one for each screen, and opens the matching activity when
 * an entry is tapped. onCreate runs initView, which builds the RecyclerView, its adapter and the
 * touch listener, and then initData, which fills the adapter. Each entry carries an id that the
 * click handler maps to an activity class, and two colours that the adapter turns into the row's
 * gradient background.
 */
package com.privebex.beetles.activity

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.privebex.beetles.R
import com.privebex.beetles.base.OnItemHolderTouchListener
import com.privebex.beetles.base.ToneAdapter
import com.privebex.beetles.base.ToneHolder
import com.privebex.beetles.tool.dip2px
import com.privebex.beetles.tool.navigateTo

import java.util.Random

import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : AppCompatActivity(){

    // Null until initView creates it. The click handler and initData both dereference it with !!,
    // so initView has to run first.
    private var mAdapter: GuideAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        initView()
        initData()
    }

    protected fun initView() {

        recycler_view.setHasFixedSize(true)
        recycler_view.layoutManager = LinearLayoutManager(this)
        mAdapter = GuideAdapter(this)
        recycler_view.adapter = mAdapter

        recycler_view.addOnItemTouchListener(object : OnItemHolderTouchListener<GuideHolder>(recycler_view){
            override fun onClick(rv: RecyclerView, guideHolder: GuideHolder) {
                val position = guideHolder.adapterPosition
                // The switch uses the model's id, not the list position, so reordering the list
                // keeps each entry tied to its activity. An id outside 0 to 9 matches no branch,
                // and the tap does nothing.
                when(mAdapter!!.getItem(position).id){
                    0 -> navigateTo(LoadingActivity::class.java)
                    1 -> navigateTo(LoginActivity::class.java)
                    2 -> navigateTo(BindingPhoneActivity::class.java)
                    3 -> navigateTo(BeetleErrorActivity::class.java)
                    4 -> navigateTo(MainActivity::class.java)
                    5 -> navigateTo(SpeciesActivity::class.java)
                    6 -> navigateTo(DeliveryRoomManagerActivity::class.java)
                    7 -> navigateTo(SpeciesModifyActivity::class.java)
                    8 -> navigateTo(AddBeetleParentActivity::class.java)
                    9 -> navigateTo(AddNoteActivity::class.java)
                }
            }
        })
    }

    protected fun initData() {
        // These are the eight candidate colours. Both ends of every entry's gradient are drawn
        // from this array.
        val colors = arrayOf(Color.parseColor("#7EDCFD"),
                Color.parseColor("#FDBDD9"),
                Color.parseColor("#FFA894"),
                Color.parseColor("#88FEE5"),
                Color.parseColor("#E089F9"),
                Color.parseColor("#FFD452"),
                Color.parseColor("#888AF2"),
                Color.parseColor("#62FAD7"))
        // r.nextInt(colors.size) yields 0 to 7, so the two ends are picked independently. They
        // coincide with probability 1 in 8, which gives a flat colour. The colours change on every
        // launch.
        val r = Random()
        // The ids 0 to 9 here must match the branches in the click handler. Every entry uses the
        // same placeholder description.
        mAdapter!!.setData(mutableListOf(
                GuideModel(0, "加载页", "。。。", colors[r.nextInt(colors.size)], colors[r.nextInt(colors.size)]),
                GuideModel(1, "登录页", "。。。", colors[r.nextInt(colors.size)], colors[r.nextInt(colors.size)]),
                GuideModel(2, "绑定手机页", "。。。", colors[r.nextInt(colors.size)], colors[r.nextInt(colors.size)]),
                GuideModel(3, "绑定失败页", "。。。", colors[r.nextInt(colors.size)], colors[r.nextInt(colors.size)]),
                GuideModel(4, "首页", "。。。", colors[r.nextInt(colors.size)], colors[r.nextInt(colors.size)]),
                GuideModel(5, "物种饲育页", "。。。", colors[r.nextInt(colors.size)], colors[r.nextInt(colors.size)]),
                GuideModel(6, "产房页", "。。。", colors[r.nextInt(colors.size)], colors[r.nextInt(colors.size)]),
                GuideModel(7, "新增物种分类", "。。。", colors[r.nextInt(colors.size)], colors[r.nextInt(colors.size)]),
                GuideModel(8, "新增亲代信息", "。。。", colors[r.nextInt(colors.size)], colors[r.nextInt(colors.size)]),
                GuideModel(9, "新增饲育笔记", "。。。", colors[r.nextInt(colors.size)], colors[r.nextInt(colors.size)])
        ))
    }

    // Holds one row: id selects the target activity, title and desc fill the two text views, and
    // startColor and endColor are colour ints for the gradient.
    class GuideModel(val id: Int, val title: String, val desc: String, val startColor: Int, val endColor: Int)

    private inner class GuideAdapter(context: Context) : ToneAdapter<GuideModel, GuideHolder>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuideHolder {
            return GuideHolder(inflateItemView(R.layout.item_guide_style_01, parent))
        }

        override fun onBindViewHolder(holder: GuideHolder, position: Int) {
            val item = getItem(position)
            holder.titleTv.text = item.title
            holder.descTv.text = item.desc
            // A new drawable is built on every bind, so a recycled view never keeps the previous
            // row's colours. The gradient runs from startColor at the left edge to endColor at the
            // right.
            val drawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    intArrayOf(item.startColor, item.endColor))
            drawable.cornerRadius = context.dip2px(12).toFloat()
            holder.itemView.background = drawable
        }
    }

    class GuideHolder(itemView: View) : ToneHolder(itemView) {
        val titleTv: AppCompatTextView = itemView.findViewById(R.id.title_tv)
        val descTv: AppCompatTextView = itemView.findViewById(R.id.desc_tv)
    }
}
