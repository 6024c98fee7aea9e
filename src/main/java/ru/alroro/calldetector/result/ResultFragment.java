/*
 * Shows lookup results for one phone number in one of three modes chosen by a TypeSearch argument:
 * GOOGLE, YANDEX or NAMES. newInstance stores the phone and the mode's ordinal, onCreate reads
 * them back, onCreateView inflates and binds the layout, and onStart builds a fresh list and
 * adapter and starts the mode's lookup. In GOOGLE and YANDEX mode the lookup reports failure at
 * once, so the list is hidden and a search page is loaded in the web view. NAMES mode fills the
 * list from an InfoNumberPhone query that needs READ_PHONE_STATE; onStop cancels that query.
 */
package ru.alroro.calldetector.result;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import ru.alroro.calldetector.R;
import ru.alroro.calldetector.TypeSearch;
import ru.alroro.calldetector.Utils;
import ru.alroro.calldetector.result.rv.AdapterResult;
import ru.alroro.calldetector.result.rv.ResultModel;
import ru.alroro.calldetector.services.api.info.InfoModel;
import ru.alroro.calldetector.services.api.info.InfoNumberPhone;
import ru.alroro.calldetector.services.google.GoogleResult;
import ru.alroro.calldetector.services.yandex.YandexResult;
import ru.alroro.calldetector.subscribe.SubscribeActivity;

public class ResultFragment extends Fragment {

    private final String TAG = "ResultFragment_tag";
    private static final String ARG_PHONE = "ARG_PHONE";
    private static final String ARG_SEARCH = "ARG_SEARCH";

    /**
     * Stays null when the fragment has no arguments; every mode test then fails and onStart takes
     * the names branch.
     */
    private TypeSearch mParamSearch;
    private String mParamPhone;

    @BindView(R.id.message) TextView message;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.webLayout) LinearLayout webLayout;
    @BindView(R.id.web) WebView web;
    @BindView(R.id.main) Button main;

    private View viewFragment;
    private Unbinder unbinder;
    private YandexResult yandexResult;
    private GoogleResult googleResult;
    private InfoNumberPhone infoNumberPhone;
    private AdapterResult adapterResult;
    private OnListener listenerNames;
    /**
     * Package-private so ResultListener and ResultEmptyListener can append to it; replaced with a
     * new list on every onStart.
     */
    List<ResultModel> resultModels;


    public static ResultFragment newInstance(String phone, TypeSearch typeSearch) {
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PHONE, phone);
        // Stores the ordinal, not the enum, so reordering TypeSearch constants changes which mode
        // saved arguments map to.
        args.putInt(ARG_SEARCH, typeSearch.ordinal());
        Log.d("ResultFragment_tag", "newInstance: " + typeSearch);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so parameters must
     * travel through the arguments set in newInstance.
     */
    public ResultFragment() {

    }

    public interface OnListener{
        void OnFailed();
    }

    // Falls back to showing the search page in the web view
    OnListener listener = () -> {

        // The mode tests only pick the log text; each path ends in showWeb, which returns at once
        // in NAMES mode.
        if (mParamSearch == TypeSearch.GOOGLE) {
            Log.d(TAG, "google failed: ");
        } else if (mParamSearch == TypeSearch.YANDEX) {
            Log.d(TAG, "Yandex failed: ");
        } else {
            Log.d(TAG, "Names failed: ");
        }
        showWeb();
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParamPhone = getArguments().getString(ARG_PHONE);
            // Maps the stored ordinal back to a mode; any value matching neither GOOGLE's nor
            // YANDEX's ordinal becomes NAMES.
            if (getArguments().getInt(ARG_SEARCH) == TypeSearch.GOOGLE.ordinal())
                mParamSearch = TypeSearch.GOOGLE;
            else if (getArguments().getInt(ARG_SEARCH) == TypeSearch.YANDEX.ordinal())
                mParamSearch = TypeSearch.YANDEX;
            else
                mParamSearch = TypeSearch.NAMES;

            Log.d(TAG, "onCreate: "+ mParamSearch +" = "+getArguments().getInt(ARG_SEARCH)+" = "+TypeSearch.GOOGLE.ordinal());
        }
    }

    @NonNull
    @Override
    public View getView() {
        // When the framework reports no view, for example after onDestroyView, this falls back to
        // the last inflated view, so showMessage can still find the message TextView.
        if (super.getView() != null)
            return super.getView();
        else
            return viewFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_result, container, false);
        // The Unbinder is kept so onDestroyView can null the bound fields.
        unbinder = ButterKnife.bind(this, viewFragment);
        return viewFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new list and adapter on each start discard rows from an earlier start before the
        // lookup runs again.
        resultModels = new ArrayList<>();
        showMessage(null);

        adapterResult = new AdapterResult(resultModels);
        // By default a row tap opens the search page; getNamesResult replaces this listener.
        adapterResult.setListener(pos -> {
            showWeb();
        });

        recyclerView.setAdapter(adapterResult);

        if (mParamSearch == TypeSearch.GOOGLE) {
            getGoogleResult();
        } else if (mParamSearch == TypeSearch.YANDEX) {
            getYandexResult();
        } else {
            getNamesResult();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // infoNumberPhone is set only by a names lookup that had permission. Its listener is
        // cleared before cancel so a late callback cannot touch the stopped fragment.
        if (infoNumberPhone != null) {
            infoNumberPhone.setListener(null);
            infoNumberPhone.cancel();
        }
    }

    /**
     * Reports failure immediately, so Google mode always ends in the web view showing the search
     * page; the Yandex method below does the same.
     */
    private void getGoogleResult() {
        if (listener != null)
            listener.OnFailed();
    }

    private void getYandexResult(){
        if (listener != null)
            listener.OnFailed();
    }

    private void getNamesResult(){
        // Clears any rows and refreshes the adapter before the query starts.
        resultModels.clear();
        adapterResult.notifyDataSetChanged();

        // In names mode a row tap opens SubscribeActivity instead of the web view.
        adapterResult.setListener(pos -> {
            Intent intent = new Intent(getContext(), SubscribeActivity.class);
            startActivity(intent);
        });

        // getContext is null once the fragment is detached, so that case takes the no-permission
        // branch as well.
        if (getContext() != null && ActivityCompat
                .checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Removes spaces and plus signs before the query, e.g. "+1 234 567" becomes "1234567".
            infoNumberPhone = new InfoNumberPhone(mParamPhone.replace(" ", "").replace("+", ""));
            infoNumberPhone.setListener(new InfoNumberPhone.Listener() {
                @Override
                public void onSuccess(List<InfoModel> infoModels) {
                    showMessage(null);
                    for (InfoModel im : infoModels){
                        // Entries without a name are skipped, so the list can stay empty even
                        // though onSuccess was called.
                        if (im.getName() != null){
                            resultModels.add(new ResultModel(im.getName(), im.getProvider(), im.getType()));
                            Log.d("qweqweqwe", "onSuccess: "+im.getType());
                        }
                    }
                    // recyclerView is null after the bindings are cleared, so a result that
                    // arrives late is added to the list but not displayed.
                    if (recyclerView != null &&
                            recyclerView.getAdapter() != null)
                        recyclerView.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void onFailed() {
                    // Failure here notifies listenerNames, not listener, so names mode shows a
                    // message instead of a web page.
                    showMessage(getString(R.string.no_results));
                    if (listenerNames != null)
                        listenerNames.OnFailed();
                }
            });
            infoNumberPhone.getInfo(getContext());

        } else {
            if (listenerNames != null)
                listenerNames.OnFailed();
            showMessage(getString(R.string.no_permission_get_contact_list));
        }
    }

    private void showMessage(String mess){
        // Looked up again on each call, through the getView fallback, instead of relying on the
        // bound field, which unbind nulls.
        message = getView().findViewById(R.id.message);
        if (mess != null) {
            message.setVisibility(View.VISIBLE);
            message.setText(mess);
        } else
            message.setVisibility(View.GONE);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void showWeb() {
        if (mParamSearch == TypeSearch.NAMES)
            return;
        // Only shows a toast; the page is still loaded without a connection.
        if (!Utils.checkInternetConnection(getContext()))
            Toast.makeText(getContext(), "No connection", Toast.LENGTH_SHORT).show();

        // The main button reloads the search page.
        main.setOnClickListener(view -> {
            showWeb();
        });

        webLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // WebViewClient keeps link navigation inside this WebView instead of handing it to an
        // external browser.
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        if (mParamSearch == TypeSearch.GOOGLE) {
            // Uri.encode escapes the plus sign and spaces, so "+1 234" is sent as "%2B1%20234" in
            // a single query value.
            web.loadUrl("https://www.google.com/search?q="+Uri.encode(mParamPhone));
        } else if (mParamSearch == TypeSearch.YANDEX) {
            web.loadUrl("https://www.yandex.com/search/?text="+Uri.encode(mParamPhone));
        } else {
            web.loadUrl("");
        }

    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (googleResult != null) {
            googleResult.cancel();
        }
        if (yandexResult != null) {
            yandexResult.cancel();
        }

        // Guarded because onCreateView may never have run; unbind nulls every @BindView field.
        if (unbinder != null)
            unbinder.unbind();
    }


    /**
     * Reads the arguments directly instead of mParamSearch, so tab titles work before onCreate.
     * GOOGLE and YANDEX return the enum name, any other ordinal returns the localized names
     * string, and a fragment without arguments returns "unknown".
     */
    public String getName(Context context) {
        if (getArguments() != null) {
            int argSearch = getArguments().getInt(ARG_SEARCH);
            if (argSearch == TypeSearch.GOOGLE.ordinal()) {
                return TypeSearch.GOOGLE.name();
            } else if (argSearch == TypeSearch.YANDEX.ordinal()) {
                return TypeSearch.YANDEX.name();
            } else {
                return context.getString(R.string.names);
            }
        }
        return "unknown";
    }
    
    /**
     * Separate from listener: only names-mode failures, including a missing permission, call it.
     */
    public void setListenerNames(OnListener listenerNames) {
        this.listenerNames = listenerNames;
    }
}
