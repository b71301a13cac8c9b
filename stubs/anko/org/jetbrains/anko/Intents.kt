// Stand-in for Anko, which no registry here serves: the one member this app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * This stub takes no extras, unlike Anko's, which accepts vararg key-value pairs.
 */
inline fun <reified T : Activity> Context.startActivity() = startActivity(Intent(this, T::class.java))
