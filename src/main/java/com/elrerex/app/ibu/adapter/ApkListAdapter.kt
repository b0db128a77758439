/*
 * Binds ApkInfo items into RecyclerView rows for ApkListFragment, diffing lists through
 * ApkDiffCallback and passing taps and long presses back to the fragment. Theme colors are read
 * once at construction and reused on every bind to tint rows whose apkVersionName is set. A
 * SelectionHelper tracks selected positions, updates the fragment's action mode title with the
 * count, and decides which rows get a translucent highlight while the fragment is selecting.
 */
package com.elrerex.app.ibu.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.elrerex.app.ibu.R
import com.elrerex.app.ibu.model.ApkInfo
import com.elrerex.app.ibu.support.SelectionHelper
import com.elrerex.app.ibu.support.ThemeColors
import com.elrerex.app.ibu.view.ForegroundLinearLayout
import com.mikepenz.iconics.view.IconicsTextView
import kotlinx.android.extensions.LayoutContainer

class ApkListAdapter(val fragment: ApkListFragment)
	: ListAdapter<ApkInfo, ApkListAdapter.ViewHolder>(ApkDiffCallback())
{
    /**
     * The -1 values stay if the fragment has no activity at construction, since init reads colors
     * only when a context exists.
     */
    private var accentColor = -1
    private var defaultColor = -1
    private var greyTextColor = -1

    /**
     * The title uses itemCount at the moment of each change, so 3 selected out of 12 items reads
     * "3 / 12".
     */
    val selectionManager = SelectionHelper<ApkInfo, ViewHolder>(this).apply {
        // Shows "selected / total" in the action mode title
        setSelectionListener { selectingCount: Int ->
            fragment.actionMode?.setTitle("$selectingCount / ${this@ApkListAdapter.itemCount}")
        }
    }

	init {
        val ctx: Context? = fragment.activity
        if (ctx != null) {
            this.accentColor = ThemeColors.accentColor(ctx)
            this.defaultColor = ThemeColors.textColor(ctx)
            this.greyTextColor = ContextCompat.getColor(ctx, R.color.grey_text_color)
        }
	}

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = bindItem(holder, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = inflateItemHolder(parent, viewType)

	fun inflateItemHolder(parent: ViewGroup, viewType: Int): ViewHolder =
	        ViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.apklist_app_item, parent, false))

    /**
     * One drawable instance is shared as the foreground of every highlighted row.
     */
    private val highlightDrawable = ColorDrawable(Color.parseColor("#550099CC"))
    fun bindItem(holder: ViewHolder, position: Int) {
        val apk = getItem(position)

        // Listeners are set again on each bind so a recycled holder reports the item it now shows.
        holder.containerView.setOnLongClickListener(
                View.OnLongClickListener { fragment.onItemLongClick(holder, apk) })
		holder.containerView.setOnClickListener(View.OnClickListener { fragment.onItemClick(holder, apk) })

        val latestVerName = apk.apkVersionName
        val versionName = apk.versionName
        // Any apkVersionName counts as an update; sameVersion also needs it to equal versionName
        // ignoring case, so "1.2" against "1.2" tints the version text with the accent color.
        val hasUpdate = (latestVerName != null)
        val sameVersion = ((latestVerName != null) && (latestVerName.equals(versionName, ignoreCase = true)))

        holder.containerView.findViewById<TextView>(R.id.v_name).let {
            it.text = apk.appName
            it.setTextColor(if (hasUpdate) this.accentColor else this.defaultColor)
        }

        holder.containerView.findViewById<IconicsTextView>(R.id.v_version).let {
            val strBuf = StringBuffer()
            if (hasUpdate) {
                // The braces are icon markup that IconicsTextView renders as a glyph before the
                // version.
                strBuf.append("{cmd-download} ")
            }
			if (versionName != null) {
				// The prefix is added only when no uppercase V is present, so "1.0" shows as
				// "V1.0" and "V1.0" stays as is.
				if (!versionName.contains("V"))
					strBuf.append("V")
				strBuf.append(versionName)
			}
            it.text = strBuf.toString()
            it.setTextColor(if (sameVersion) this.accentColor else this.greyTextColor)
        }

        holder.containerView.findViewById<TextView>(R.id.v_size).let {
            // A size of zero or below hides the label.
            if (apk.apkSize > 0L) {
                it.visibility = View.VISIBLE
                it.text = apk.sizeStr
            } else {
                it.visibility = View.GONE
            }
        }

		holder.containerView.findViewById<ImageView>(R.id.v_icon).apply {
			setImageDrawable(apk.icon)
		}

        (holder.containerView as ForegroundLinearLayout).let {
            // The foreground is cleared in the other case so a recycled row does not keep an old
            // highlight.
            it.foreground = if (fragment.selecting && selectionManager.isSelected(position)) {
                highlightDrawable
            } else {
                null
            }
        }
    }

    class ViewHolder (override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
