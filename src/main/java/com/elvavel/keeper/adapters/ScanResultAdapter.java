/*
 * Binds scan-result apps to RecyclerView rows: onCreateViewHolder inflates row_scan_result and
 * caches its three views in a ResultHolder, and onBindViewHolder fills them for one position, with
 * the package name as the second line. Icon and row colour are applied only when their resource
 * ids are non-zero.
 */
package com.elvavel.keeper.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvavel.keeper.R;
import com.elvavel.keeper.model.AppInfo;

import java.util.List;

/**
 * Rows of the scan result: name, text, icon, on the colour that backgroundRes names.
 */
public class ScanResultAdapter extends RecyclerView.Adapter<ScanResultAdapter.ResultHolder> {

    /**
     * Looks the views up once when the row is made, so binding a row does no findViewById.
     */
    static class ResultHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView text;
        final ImageView icon;

        ResultHolder(View row) {
            super(row);
            name = row.findViewById(R.id.tvResultName);
            text = row.findViewById(R.id.tvResultText);
            icon = row.findViewById(R.id.imgResultIcon);
        }
    }

    private final Context context;
    /**
     * Held by reference, so changes to the caller's list must be reported through the RecyclerView
     * notify methods.
     */
    private final List<AppInfo> results;

    public ScanResultAdapter(Context context, List<AppInfo> results) {
        this.context = context;
        this.results = results;
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultHolder(LayoutInflater.from(context).inflate(R.layout.row_scan_result, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultHolder holder, int position) {
        AppInfo result = results.get(position);
        holder.name.setText(result.getAppName());
        holder.text.setText(result.getPackageName());
        // 0 is never a valid resource id and marks an app without an icon, so setImageResource is
        // skipped.
        if (result.getIconRes() != 0) {
            holder.icon.setImageResource(result.getIconRes());
        }
        if (result.getBackgroundRes() != 0) {
            // ContextCompat.getColor turns the colour resource id into the ARGB value
            // setBackgroundColor needs; passing the id itself would paint an unrelated colour.
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, result.getBackgroundRes()));
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }
}
