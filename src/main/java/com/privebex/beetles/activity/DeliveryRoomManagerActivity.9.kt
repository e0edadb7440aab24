package com.privebex.beetles.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v7.widget.AppCompatButton
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.renderer.RoundRectHoriBarChartRenderer
import razerdp.basepopup.BasePopupWindow

@SuppressLint("SetTextI18n")
class DeliveryRoomManagerActivity : ToneActivity() {

    companion object


    class DataOverviewCallback(private val selectView: AppCompatButton) : BasePopupWindow.OnDismissListener(),
        BasePopupWindow.OnBeforeShowCallback {
        var mRxCommon: RxRequestCommon? = null
        override fun onDismiss() {
            mRxCommon?.clear()
            selectView.isSelected = false
        }

        fun setData(
            chart: HorizontalBarChart,
            values: List<BarEntry>,
            color: Int,
            xvMap: Map<Float, String>
        ) {
            // An empty list clears the chart and returns before any formatter or data set is
            // built, so stale bars are not left showing.
            if (values.isEmpty()) {
                chart.clear()
                return
            }

            // 设置x轴的显示数据值
            val xAxis = chart.xAxis
            xAxis.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    // Labels match only on exact float keys. An x value missing from xvMap gets a
                    // blank label.
                    return xvMap[value] ?: ""
                }
            }

            val set1 = BarDataSet(values, "")
            set1.setDrawIcons(false)
            set1.color = color
            set1.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    // The shown count is 60% of the bar value, truncated toward zero. For example,
                    // 10 becomes "6人" and 7 becomes "4人", since 7 × 0.6 = 4.2.
                    val min: Int = (value * 0.6).toInt()
                    return min.toString() + "人"
                }
            }
            set1.valueTextColor = color

            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add(set1)
            val data = BarData(dataSets)
            data.valueTextSize = 8f
            data.setDrawValues(true)
            data.barWidth = 4f

            chart.data = data
            // The chart recalculates its bounds only after this call; without it the new data is
            // drawn with the old axis range.
            chart.notifyDataSetChanged()
            chart.animateY(2500)
        }

        /**
         * 按钮选中状态
         */
        fun selectBtn(type: Int, btns: Array<AppCompatButton>) {
            for (btn in btns) {
                // Each tag must be an integer string. A missing or non-numeric tag throws
                // NumberFormatException.
                btn.isSelected = btn.tag.toString().toInt() == type
            }
        }

        /**
         * 初始化图标信息
         */
        private fun initBar(barChart: HorizontalBarChart) {
            barChart.setDrawBarShadow(false)
            barChart.setDrawValueAboveBar(true)
            barChart.setTouchEnabled(false)
            barChart.description.isEnabled = false
            barChart.setMaxVisibleValueCount(6)
            barChart.setPinchZoom(false)
            barChart.setDrawGridBackground(false)

            val xAxis = barChart.xAxis
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setDrawAxisLine(false)
            xAxis.setDrawGridLines(false)
            // Axis labels step by at least 8 x-units, so xvMap keys are expected on that spacing.
            xAxis.granularity = 8f
            xAxis.labelCount = 6
            xAxis.textSize = 8f
            xAxis.textColor = Color.parseColor("#a0a0a0")

            val leftAxis = barChart.axisLeft
            leftAxis.axisMinimum = 0f
            leftAxis.isEnabled = false

            val rightAxis = barChart.axisRight
            rightAxis.isEnabled = false

            barChart.setFitBars(true)
            barChart.animateY(2500)

            val l = barChart.legend
            l.isEnabled = false

            // This custom renderer replaces the default one; the bar height is set on it before it
            // is attached.
            val selectRenderer = RoundRectHoriBarChartRenderer(
                barChart,
                barChart.animator,
                barChart.viewPortHandler, true
            )
            selectRenderer.setBarHeight(16)
            barChart.renderer = selectRenderer
        }
    }
}
