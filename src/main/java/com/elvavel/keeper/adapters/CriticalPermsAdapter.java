/*
 * Renders each app of one critical group as a row with its name, its package and its matched
 * permissions, one per line; the ArrayAdapter base keeps the list and supplies count and items,
 * and only getView is replaced.
 */
package com.elvavel.keeper.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvavel.keeper.R;
import com.elvavel.keeper.model.AppInfo;

import java.util.List;

/**
 * ListView rows of one critical-permission group: the app and the permissions that put it there.
 */
public class CriticalPermsAdapter extends ArrayAdapter<AppInfo> {

    public CriticalPermsAdapter(Context context, List<AppInfo> apps) {
        // Resource 0 is passed because getView below inflates row_critical_perms itself, so the
        // base class's own row view is never used.
        super(context, 0, apps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_critical_perms, parent, false);
        AppInfo app = getItem(position);
        ((TextView) row.findViewById(R.id.tvAppName)).setText(app.getAppName());
        ((TextView) row.findViewById(R.id.tvPackageName)).setText(app.getPackageName());
        ((TextView) row.findViewById(R.id.tvPermissions)).setText(TextUtils.join("\n", app.permissions));
        return row;
    }
}
