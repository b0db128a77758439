package com.elrerex.app.ibu.util

import android.app.Activity
import com.elrerex.app.ibu.support.IconUtil
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.mikepenz.community_material_typeface_library.CommunityMaterial

/**
 * blockPositive runs only inside the click listener, never while the dialog is built. title may be
 * null; it is applied only when non-null, after the rest of the chain, just before the dialog shows.
 */
fun Activity.showHelpDialog(msg: CharSequence, title: CharSequence? = null, blockPositive: () -> Unit) {
    val builder = MaterialStyledDialog.Builder(this)
        .setDescription(msg)
        .setIcon(IconUtil.createDefaultIcon(this, CommunityMaterial.Icon2.cmd_help_circle_outline))
        .setCancelable(false)
        .setPositiveText(android.R.string.ok)
        .onPositive { _, _ -> blockPositive() }
        .setNegativeText(android.R.string.cancel)
        .withIconAnimation(true)
    if (title != null) {
        builder.setTitle(title)
    }
    builder.show()
}
