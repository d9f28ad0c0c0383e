/*
 * Feeds a ListView one row per AppInfo, showing its app name and package name. The adapter reads
 * the caller's list in place, so count and items follow that list, and the ListView must be told
 * of changes through notifyDataSetChanged.
 */
package com.elvavel.keeper.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavel.keeper.R;
import com.elvavel.keeper.model.AppInfo;

import java.util.List;

/**
 * ListView rows of the stored apps: name and package.
 */
public class AppListAdapter extends BaseAdapter {

    private final Context context;
    private final List<AppInfo> apps;

    public AppListAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the row_app_list layout, so only a missing one is inflated;
        // attachToRoot false leaves adding it to the ListView.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_app_list, parent, false);
        AppInfo app = getItem(position);
        ((TextView) row.findViewById(R.id.tvAppName)).setText(app.getAppName());
        ((TextView) row.findViewById(R.id.tvPackageName)).setText(app.getPackageName());
        return row;
    }
}
