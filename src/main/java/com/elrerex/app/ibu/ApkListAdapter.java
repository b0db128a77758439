/*
 * Turns the fragment's package list into list rows and filters that list by text. The adapter
 * keeps no list of its own: count, items and rows are read through getPkgs from the fragment on
 * every call, so the fragment's display list is the shared state. Each row shows name, version,
 * size and icon. In edit mode a tap toggles the row's selection and a checked row gets a tint;
 * otherwise a popup menu offers install, download, send and delete. The filter asks the fragment
 * for matches, gives the result back to the fragment, then refreshes the list.
 */
package com.elrerex.app.ibu;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerex.app.ibu.log.Logger;
import com.elrerex.app.ibu.util.PackageUtil.PInfo;
import com.elrerex.app.ibu.util.Util;
import com.elrerex.app.ibu.util.ViewHolder;
import com.elrerex.app.ibu.view.ForegroundLinearLayout;
import com.mikepenz.iconics.view.IconicsTextView;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuItem;
import com.shehabic.droppy.DroppyMenuPopup;

import java.util.ArrayList;

public class ApkListAdapter extends BaseAdapter implements Filterable {
    private static final String TAG = "ApkListAdapter";
    private ApkListFrag mApkListFrag;
    private ArrayList<PInfo> mpkgs;
    /**
     * ARGB colour with a partial alpha byte, so a checked row still shows through the tint drawn
     * over it.
     */
    private final int mMarkerCheckedBg;
    private Drawable mMarkerBgDrawable;

    public ApkListAdapter(ApkListFrag appListFrag) {
        mApkListFrag = appListFrag;
        mMarkerCheckedBg = Color.parseColor("#550099CC");
        mMarkerBgDrawable = new ColorDrawable(mMarkerCheckedBg);
    }

    /**
     * Read fresh on each call, so a new list set by the fragment, for example after
     * publishFilterResults, shows up on the next refresh.
     */
    private ArrayList<PInfo> getPkgs() {
        return mApkListFrag.getAppsForDisplay();
    }

    @Override
    public int getCount() {
        return getPkgs().size();
    }

    @Override
    public Object getItem(int position) {
        return getPkgs().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable when filtering reorders or removes items.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is given. A recycled row keeps its old
        // listeners and foreground, so the steps below reset them for the current position.
        if (convertView == null)
            convertView = mApkListFrag.getLayoutInflater(null).inflate(R.layout.apklist_app_item, null);
        // A long press selects this row and starts action mode. Returning true consumes the event,
        // so no click follows it.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mApkListFrag.setItemSelected(position, true);
                mApkListFrag.enterActionMode();
                return true;
            }
        });

        final PInfo pinfo = (PInfo) getPkgs().get(position);
        TextView name = ViewHolder.get(convertView, R.id.v_name);
        name.setText(pinfo.appname);

        IconicsTextView version = ViewHolder.get(convertView, R.id.v_version);
        StringBuffer sb = new StringBuffer();
        // The Iconics token is drawn as a glyph by IconicsTextView. For example, an installed
        // package with versionName "1.2" shows the glyph and "V1.2", while "V1.2" is left
        // unchanged. A null versionName leaves only the glyph, or empty text.
        if (pinfo.isInstalled) {
            sb.append("{faw-download} ");
        }
        if (pinfo.versionName != null) {
            if (!pinfo.versionName.startsWith("V")) {
                sb.append("V");
            }
            sb.append(pinfo.versionName);
        }
        version.setText(sb.toString());

        TextView size = ViewHolder.get(convertView, R.id.v_size);
        // A size of zero or less hides the view with GONE, so it takes no space in the row.
        if (pinfo.apkSize > 0) {
            size.setVisibility(View.VISIBLE);
            size.setText(Util.convertSizeLongToString(pinfo.apkSize));
        } else {
            size.setVisibility(View.GONE);
        }

        ImageView icon = ViewHolder.get(convertView, R.id.v_icon);
        icon.setImageDrawable(pinfo.icon);

        // The cast needs the layout's root to be a ForegroundLinearLayout. Passing null clears a
        // tint left on a recycled row.
        boolean isChecked = mApkListFrag.isItemSelected(position);
        ForegroundLinearLayout fll = (ForegroundLinearLayout) convertView;
        fll.setForeground((mApkListFrag.mIsEditModeOn && isChecked) ? mMarkerBgDrawable : null);

        if (mApkListFrag.mIsEditModeOn) {
            // The listener captures this position and flips its current selection each time it is
            // tapped.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // reverse current state
                    mApkListFrag.setItemSelected(position, !mApkListFrag.isItemSelected(position));
                }
            });
        } else {
            // The switch below reads ids 0 to 3 as these items in the order they are added.
            // Reordering the items means changing the cases too.
            DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(mApkListFrag.getActivity(), convertView);
            droppyBuilder.addMenuItem(
                    new DroppyMenuItem(mApkListFrag.getString(R.string.install))
            ).addMenuItem(
                    new DroppyMenuItem(mApkListFrag.getString(R.string.download))
            ).addMenuItem(
                    new DroppyMenuItem(mApkListFrag.getString(R.string.send))
            ).addMenuItem(
                    new DroppyMenuItem(mApkListFrag.getString(R.string.delete))
            );

            droppyBuilder.setOnClick(new DroppyClickCallbackInterface() {
                @Override
                public void call(View v, int id) {
                    Log.d("Clicked on ", String.valueOf(id) + " on " + pinfo.appname);
                    switch (id) {
                        case 0: {
                            Logger.d(TAG, "Backup");
                            mApkListFrag.installApkClicked(pinfo);
                            break;
                        }
                        case 1: {
                            Logger.d(TAG, "Download");
                            mApkListFrag.download(pinfo);
                            break;
                        }
                        case 2: {
                            Util.sendFile(mApkListFrag.getActivity(), pinfo);
                            break;
                        }
                        case 3: {
                            Logger.d(TAG, "Delete");
                            // Deletion runs only from the positive button. The negative button
                            // does nothing beyond closing the dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(mApkListFrag.getActivity())
                                    .setTitle(R.string.ask_for_confirm)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mApkListFrag.deleteApkClicked(pinfo);
                                        }
                                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            builder.show();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            });
            droppyBuilder.build();
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new filter, which keeps the fragment's activity as it was at that
        // moment.
        return new SearchFilter();
    }

    private class SearchFilter extends Filter {
        private Activity mAct;

        public SearchFilter() {
            mAct = mApkListFrag.getActivity();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Logger.v(TAG, "performFiltering " + constraint);
            FilterResults fr = new FilterResults();
            ArrayList<PInfo> plist = mApkListFrag.filterByText(constraint.toString());
            fr.values = plist;
            fr.count = plist.size();
            return fr;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Logger.v(TAG, "publishResults " + constraint + " result:" + results.count);
            mApkListFrag.publishFilterResults((ArrayList<PInfo>) results.values);
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
