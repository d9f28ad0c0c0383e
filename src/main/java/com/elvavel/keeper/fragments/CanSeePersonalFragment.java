/*
 * When the view is created, reads the JSON string stored in the private appShare preferences,
 * deserializes it with Gson into AppInfo objects and attaches them to the list view through a
 * CriticalPermsAdapter. The value is read only at this point, so later changes appear after the
 * view is rebuilt. The back button starts CriticalPermissionActivity.
 */
package com.elvavel.keeper.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavel.keeper.CriticalPermissionActivity;
import com.elvavel.keeper.R;
import com.elvavel.keeper.adapters.CriticalPermsAdapter;
import com.elvavel.keeper.model.AppInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Lists the apps stored under can_see_personel_info_json, spelled as the stored key: a JSON array
 * of AppInfo, empty while none is stored.
 */
public class CanSeePersonalFragment extends Fragment {

    /**
     * Assigned during ButterKnife.bind by the binding class; before that call it is null.
     */
    @BindView(R.id.lvAppList)
    ListView lvAppList;

    @OnClick(R.id.imgBtnBack) void backBtnClick() {
        Intent intent = new Intent(requireContext(), CriticalPermissionActivity.class);
        // CLEAR_TOP finishes the activities above an existing CriticalPermissionActivity instead
        // of adding a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false since the fragment manager attaches the returned view.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_can_see_personal, container, false);
        ButterKnife.bind(this,root);
        String list = requireContext().getSharedPreferences("appShare", Context.MODE_PRIVATE).getString("can_see_personel_info_json","[]");
        // The anonymous TypeToken carries the generic type at run time, so Gson yields AppInfo
        // objects rather than maps.
        Type appListType = new TypeToken<ArrayList<AppInfo>>(){}.getType();
        ArrayList<AppInfo> arrList = new Gson().fromJson(list, appListType);
        CriticalPermsAdapter adapter = new CriticalPermsAdapter(root.getContext(),arrList);

        lvAppList.setAdapter(adapter);
        return root;
    }
}
