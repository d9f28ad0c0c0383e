/*
 * Checks a link the user types against a remote lookup. The submit handler pulls the URL out of
 * the text, sends it through the MalwareApi Retrofit interface, and fills the URL, type and status
 * rows from the reply. The result rows are hidden at start and whenever the text changes, and
 * shown again once a reply or failure arrives. One progress dialog is shown for each request and
 * dismissed in every callback path and in onDestroy.
 */
package com.elvavel.keeper;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.elvavel.keeper.api.MalwareApi;
import com.elvavel.keeper.classes.ApiClient;
import com.elvavel.keeper.model.LinkScanResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class URLScanActivity extends AppCompatActivity {

    @BindView(R.id.etURL)
    EditText etURL;
    @BindView(R.id.btnSubmitURL)
    Button btnSubmitURL;
    @BindView(R.id.tvURL)
    TextView tvURL;
    @BindView(R.id.tvStatus)
    TextView tvStatus;
    @BindView(R.id.tvType)
    TextView tvType;
    @BindView(R.id.linearLayoutURL)
    LinearLayout linearLayoutURL;
    @BindView(R.id.linearLayoutType)
    LinearLayout linearLayoutType;
    @BindView(R.id.linearLayoutStatus)
    LinearLayout linearLayoutStatus;
    ProgressDialog progressDialog;
    // The request in flight, cancelled when the screen goes.
    Call<LinkScanResult> call;

    public static String extractUrl(String input)

    {
        String output = input;

        // Take the first word starting with "http" and drop its scheme
        if (input.indexOf("http") >= 0)
        {
            output = output.substring(input.indexOf("http"),input.length());
            if (output.indexOf(" ") >= 0)
                output = output.substring(0,output.indexOf(" "));

            // Only arr[1] is kept, so any text after a second "//" in the URL is dropped as well.
            String[] arr = output.split("//");
            if (arr.length > 1)
                output = arr[1];
        }

        return output;

    }

    /**
     * 0 hides the three result rows and any other value shows them. INVISIBLE keeps their space,
     * so the layout does not jump when results appear.
     */
    public void setSectionsVisible(int visible) {

        if (visible == 0) {
            linearLayoutURL.setVisibility(View.INVISIBLE);
            linearLayoutType.setVisibility(View.INVISIBLE);
            linearLayoutStatus.setVisibility(View.INVISIBLE);
        } else {
            linearLayoutURL.setVisibility(View.VISIBLE);
            linearLayoutType.setVisibility(View.VISIBLE);
            linearLayoutStatus.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btnSubmitURL)
    void btnSubmitUrlClick() {
        // Shown before the request is built; each callback path below dismisses it.
        progressDialog.show();

        final String url=extractUrl(etURL.getText().toString());

        MalwareApi api = ApiClient.getRetrofit().create(MalwareApi.class);
        // Each tap replaces call, so onDestroy cancels only the most recent request.
        call = api.checkUrl(url);

        // async call
        call.enqueue(new Callback<LinkScanResult>() {
            @Override
            public void onResponse(Call<LinkScanResult> call, Response<LinkScanResult> response) {

                if (response.isSuccessful()) {
                    progressDialog.dismiss();
                    LinkScanResult result = response.body();
                    // Only the status "found" counts as malicious; a null status or any other
                    // value takes the not-found branch.
                    if (result.status != null && result.status.equals("found")) {
                        // Show malware info
                        tvURL.setText(result.url);
                        tvType.setText(result.description);
                        tvStatus.setText(getString(R.string.malicious_link));
                        tvStatus.setTextColor(Color.RED);
                    } else {
                        // not malware
                        tvURL.setText(url);
                        tvType.setText(getString(R.string.unknown));
                        tvStatus.setText(getString(R.string.link_not_found));
                        // Resets the status colour to the URL row's colours, undoing the red left
                        // by an earlier malicious result.
                        tvStatus.setTextColor(tvURL.getTextColors());
                    }
                    setSectionsVisible(1);
                } else {
                    progressDialog.dismiss();
                    tvStatus.setText(getString(R.string.error_while_scanning));
                    setSectionsVisible(1);
                    Log.e("URLScanActivity", "Error URL Scan: \n Wrong Response\n" + call);
                }
            }

            @Override
            public void onFailure(Call<LinkScanResult> call, Throwable t) {
                progressDialog.dismiss();
                tvStatus.setText(getString(R.string.error_while_scanning));
                tvType.setText(getString(R.string.check_your_internet));
                setSectionsVisible(1);
                Log.e("URLScanActivity", "REST Error: Error URL Call Function" + t + "\n" + call);
            }
        });

    }

    @OnTextChanged(R.id.etURL)
    void etURLChanged() {
        // Hides old results as soon as the text changes, so they never sit beside a different URL.
        setSectionsVisible(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_scan);

        ButterKnife.bind(this);

        // Built once here and reused for every submit. It cannot be cancelled, so it only goes
        // away through the dismiss calls.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.scanning));
        progressDialog.setCancelable(false);

        setSectionsVisible(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (call != null) {
            call.cancel();
        }
        // Dismissed here too so the dialog does not outlive the activity's window.
        progressDialog.dismiss();
    }
}
