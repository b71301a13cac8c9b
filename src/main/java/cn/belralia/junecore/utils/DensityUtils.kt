/*
 * Converts dp to whole pixels with the system density, rounded to nearest.
 */
package cn.belralia.junecore.utils

import android.content.res.Resources

object DensityUtils {
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
