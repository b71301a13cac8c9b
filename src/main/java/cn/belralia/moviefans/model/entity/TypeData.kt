package cn.belralia.moviefans.model.entity

/** A video category of the home page with the names of its sub-categories. */
class TypeData(val id: Int, val name: String, val categories: ArrayList<String>)
