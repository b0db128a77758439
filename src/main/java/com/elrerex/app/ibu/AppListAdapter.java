/*
 * Feeds the app grid from the fragment's display list and builds one row per app, showing its
 * name, version, icon and an optional APK size. It keeps no list of its own. Count, items and rows
 * are read from the fragment on each call, so a reload or search there shows up after a notify.
 * Each row takes its selection overlay and click behaviour from the fragment's edit mode; outside
 * edit mode, each row gets a three-item popup that calls back into the fragment. Search text runs
 * through the nested filter, which asks the fragment to do the matching and then hands the result
 * back to it.
 */
package com.elrerex.app.ibu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerex.app.ibu.log.Logger;
import com.elrerex.app.ibu.util.PackageUtil;
import com.elrerex.app.ibu.util.Util;
import com.elrerex.app.ibu.util.ViewHolder;
import com.elrerex.app.ibu.view.ForegroundLinearLayout;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuItem;
import com.shehabic.droppy.DroppyMenuPopup;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = "AppListAdapter";

    private Drawable mMarkerBgDrawable;
    /**
     * Selection color, parsed once and also wrapped in the drawable that is used as the row
     * foreground.
     */
    private final int mMarkerCheckedBg  ;

    private AppListFrag mAppListFrag;

    private ArrayList<PackageUtil.PInfo> mpkgs;

    public AppListAdapter(AppListFrag appListFrag) {
        mAppListFrag = appListFrag;
        mMarkerCheckedBg = Color.parseColor("#550099CC");
        mMarkerBgDrawable = new ColorDrawable(mMarkerCheckedBg);
    }

    /**
     * Asks the fragment on every call, so this is whatever it currently shows: the search matches
     * if there are any, otherwise all apps.
     */
    private ArrayList<PackageUtil.PInfo> getPkgs(){
        return mAppListFrag.getAppsForDisplay();
    }

    public int getCount() {
        return getPkgs().size();
    }

    public Object getItem(int position) {
        return getPkgs().get(position);
    }

    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is reloaded or filtered.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row keeps its old contents, so the fields below are set on each call to
            // show this app's data.
            convertView = mAppListFrag.getLayoutInflater(null).inflate(R.layout.app_item, null);
        }
        
        final int finalPosition = position;
        final PackageUtil.PInfo pinfo = getPkgs().get(position);

        TextView name = ViewHolder.get(convertView, R.id.v_name);
        name.setText(pinfo.appname );

        TextView version = ViewHolder.get(convertView, R.id.v_version);
        version.setText("V" + pinfo.versionName);
        
        ImageView icon = ViewHolder.get(convertView, R.id.v_icon);
        icon.setImageDrawable(pinfo.icon);
        
        TextView size = ViewHolder.get(convertView, R.id.v_size);
        // A size of zero or less hides the label rather than showing an empty size.
        if(pinfo.apkSize > 0) {
        	size.setVisibility(View.VISIBLE);
        	size.setText(Util.convertSizeLongToString(pinfo.apkSize));
        } else {
        	size.setVisibility(View.GONE);
        }


        boolean isChecked = mAppListFrag.isItemSelected(position);

        ForegroundLinearLayout fll = (ForegroundLinearLayout) convertView;
        // The overlay is drawn only when edit mode is on and this position is selected; null
        // clears any overlay left on a recycled row.
        fll.setForeground(mAppListFrag.mIsEditModeOn && isChecked ? mMarkerBgDrawable:null);

        // A long press selects this row and starts the action mode, whether or not edit mode is
        // already on.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAppListFrag.setItemSelected(finalPosition, true);
                mAppListFrag.enterActionMode();
                return true;
            }
        });

        if(mAppListFrag.mIsEditModeOn) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles this position in the fragment's selection, which also redraws the
                    // grid.
                    mAppListFrag.setItemSelected(finalPosition, !mAppListFrag.isItemSelected(finalPosition));
                }
            });
        } else {
            // The row view is passed to the builder as its anchor.
            DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(mAppListFrag.getActivity(), convertView);
            droppyBuilder.addMenuItem(
                    new DroppyMenuItem(mAppListFrag.getString(R.string.backup_install_file))
                ).addMenuItem(
                    new DroppyMenuItem(mAppListFrag.getString(R.string.uninstall))
                ).addMenuItem(
                    new DroppyMenuItem(mAppListFrag.getString(R.string.backup_and_uninstall))
                );
            droppyBuilder.setOnClick(new DroppyClickCallbackInterface() {
                @Override
                public void call(View v, int id) {
                    Log.d("Clicked on ", String.valueOf(id) + " on " + pinfo.appname);
                    // Ids 0, 1 and 2 are matched to the three items in the order they were added
                    // above; any other id does nothing.
                    switch (id) {
                        case 0:
                            mAppListFrag.backupClicked(pinfo);
                            break;
                        case 1:
                            mAppListFrag.uninstallClicked(pinfo);
                            break;
                        case 2:
                            mAppListFrag.backupAndUninstallClicked(pinfo);
                            break;
                    }
                }
            });
            droppyBuilder.build();
        }

        return convertView;
    }


    @Override
    public Filter getFilter() {
        // A new filter instance is returned on each call.
        return new SearchFilter();
    }


    private class SearchFilter extends Filter {

        private Activity mAct;

        public SearchFilter() {
            this.mAct = mAppListFrag.getActivity();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the filter's worker thread; the fragment matches the text against its full
            // app list and returns a new list.
            Logger.v(TAG, "performFiltering " + constraint);
            FilterResults fr = new FilterResults();

            ArrayList<PackageUtil.PInfo> plist = mAppListFrag.filterByText(constraint.toString());

            fr.values = plist;
            fr.count = plist.size();
            return fr;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {
            Logger.v(TAG, "publishResults " + constraint + " result:" + results.count);
            // The matches are stored in the fragment before notifying, because getCount and
            // getItem read them from there. With no matches the fragment falls back to its full
            // list, so the invalidate below still draws every app.
            mAppListFrag.publishFilterResults((ArrayList<PackageUtil.PInfo>) results.values);
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
