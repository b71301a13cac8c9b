package cn.belralia.moviefans.model.entity

/** A liked video; [selected] is 1 while it is checked in edit mode. */
class LikeData(val id: Int, val title: String, var selected: Int = 0)
