/*
 * Shows a list of ApkInfo entries as rows of a RecyclerView, with ListAdapter diffing each new
 * list through AppDiffCallback. Theme colors are read once at construction from the fragment's
 * activity, and each bind uses them to color the name and version text. SelectionHelper tracks the
 * selected rows, and its listener writes the selected count into the fragment's action mode title.
 * When the fragment is in selection mode, a selected row gets a highlight foreground; every other
 * row has its foreground set to null. Taps and long presses go back to the fragment with the
 * holder and the bound item.
 */
package com.elrerex.app.ibu.apps

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.elrerex.app.ibu.R
import com.elrerex.app.ibu.model.ApkInfo
import com.elrerex.app.ibu.support.SelectionHelper
import com.elrerex.app.ibu.support.ThemeColors
import com.elrerex.app.ibu.view.ForegroundLinearLayout
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.app_item.*

class AppListAdapter(val fragment: AppsFragment) : ListAdapter<ApkInfo, AppListAdapter.AppViewHolder>(AppDiffCallback()) {

    val selectionTracker = SelectionHelper<ApkInfo, AppViewHolder>(this)

    // A single drawable instance is shared by every highlighted row.
    private val highlightDrawable = ColorDrawable(Color.parseColor("#550099CC"))

    private var accentColor = Color.WHITE
    // These keep their initial values only if the fragment has no activity when the adapter is
    // built, because the init block then skips the theme lookup.
    private var textColor = -1
    private var greyColor = -1

    init {
        fragment.activity?.let { activity ->
            accentColor = ThemeColors.accentColor(activity)
            textColor = ThemeColors.textColor(activity)
            greyColor = ContextCompat.getColor(activity, R.color.grey_text_color)
        }
        // The title takes the selected count over the current list size, for example 3 selected of
        // 12 rows gives "3 / 12".
        selectionTracker.setSelectionListener { size ->
            fragment.actionMode?.setTitle("$size / $itemCount")
        }
    }

    // LayoutContainer lets the synthetic view accessors such as v_name resolve against
    // containerView.
    class AppViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.app_item, parent, false)
        return AppViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val apk = getItem(position)

        // The name is accented whenever an APK version is known. The version is accented only when
        // it equals the installed version, ignoring case: "1.2" against "1.2" gives accent, "1.3"
        // against "1.2" gives grey, and a null APK version gives grey.
        val hasApkVersion = apk.apkVersionName != null
        val isSameVersion = apk.apkVersionName?.equals(apk.versionName, true) ?: false

        with(holder.v_name) {
            text = apk.appName
            setTextColor(if (hasApkVersion) accentColor else textColor)
        }
        with(holder.v_version) {
            text = "V${apk.versionName}"
            setTextColor(if (isSameVersion) accentColor else greyColor)
        }
        holder.v_icon.setImageDrawable(apk.icon)

        // The else branch hides the size view again, so a recycled row never keeps the previous
        // item's size.
        if (!apk.sizeStr.isNullOrBlank()) {
            holder.v_size.visibility = View.VISIBLE
            holder.v_size.text = apk.sizeStr ?: ""
        } else {
            holder.v_size.visibility = View.GONE
        }

        (holder.containerView as ForegroundLinearLayout).foreground = if (fragment.selectionMode && selectionTracker.isSelected(position)) highlightDrawable else null
        // The listeners are reset on every bind so that they capture the item now shown in this
        // holder.
        holder.containerView.setOnLongClickListener { fragment.onItemLongClick(holder, apk) }
        holder.containerView.setOnClickListener { fragment.onItemClick(holder, apk) }
    }
}
