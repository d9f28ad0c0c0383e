/*
 * Asks for read and write external storage at run time when its button is tapped, then handles the
 * answer. Once a result arrives, onRequestPermissionsResult moves the host ConfirmationActivity to
 * page 2: after a toast if the first permission was refused, or, for another request code, after
 * asking again if both are still missing.
 */
package com.elvavel.keeper.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvavel.keeper.ConfirmationActivity;
import com.elvavel.keeper.R;

public class StoragePermissionFragment extends Fragment {

    public StoragePermissionFragment() {
    }

    private void requestStoragePermission(){
        // Runtime permission requests start at API 23; below that nothing is requested and no
        // result callback follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            // 1000 is the request code that onRequestPermissionsResult checks to recognise this
            // request.
            requestPermissions(PERMISSIONS, 1000 );
        }
    }


    @OnClick(R.id.btnPermission1) void agreeBtnClick(){
        requestStoragePermission();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_storage_permission, container, false);
        ButterKnife.bind(this,root);
        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the request was cancelled, which counts as not granted
        if (requestCode == 1000
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            // Only grantResults[0], for the read permission listed first, is checked; a refused
            // write alone shows no toast.
            Toast.makeText(requireContext(),getString(R.string.storage_permission_not_granted),Toast.LENGTH_LONG).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && requireContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && requireContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // For code 1000 this branch is reached only when read was granted, which makes the
            // condition false, so the repeat request fires only for other codes.
            requestStoragePermission();
        }
        ((ConfirmationActivity)getActivity()).navigateToPage(2,true);
    }
}
