package cn.belralia.junecore.util

/** The older name of [cn.belralia.junecore.utils.DensityUtils]. */
typealias DensityUtil = cn.belralia.junecore.utils.DensityUtils
