/*
 * Main screen for looking up a phone number and for refreshing the local code base. A search
 * starts a background lookup that fills the region and operator card, and it rebuilds a tabbed
 * pager with one result page per search type. An update starts a country request and binds the
 * base-codes service, whose listener moves the progress bar. Completion, failure and service loss
 * all go through endUpdateBase, and the baseBound flag keeps unbinding to one call per binding.
 */
package ru.alroro.calldetector.main;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import ru.alroro.calldetector.R;
import ru.alroro.calldetector.TypeSearch;
import ru.alroro.calldetector.calllog.CallLogActivity;
import ru.alroro.calldetector.main.tasks.InfoNumber;
import ru.alroro.calldetector.main.vp.ViewPagerAdapter;
import ru.alroro.calldetector.result.ResultFragment;
import ru.alroro.calldetector.services.FloatService;
import ru.alroro.calldetector.services.basecodes.ServiceBaseCodesNew;
import ru.alroro.calldetector.services.countries.CountryRequest;
import ru.alroro.calldetector.services.serverdb.InfoCodes;
import ru.alroro.calldetector.services.serverdb.ServerdbListener;
import ru.alroro.calldetector.services.serverdb.ServerdbModel;

/**
 * Главный экран: поиск информации по номеру и обновление базы кодов
 */
public class MainActivity extends AppCompatActivity {
    private final int PER_START = 1;
    private final int REQUEST_CALL_LOG = 2;

    @BindView(R.id.bg) ImageView bg;
    @BindView(R.id.numberPhone) EditText numberPhone;
    @BindView(R.id.search) ImageButton search;
    @BindView(R.id.calllog) ImageButton calllog;
    @BindView(R.id.viewPager) ViewPager viewPager;
    @BindView(R.id.tabLayout) TabLayout tabLayout;
    @BindView(R.id.logo) LinearLayout logo;
    @BindView(R.id.close) Button close;
    @BindView(R.id.message) TextView message;
    @BindView(R.id.loading) ProgressBar loading;
    @BindView(R.id.info) LinearLayout info;
    @BindView(R.id.region) TextView region;
    @BindView(R.id.operator) TextView operator;
    @BindView(R.id.baseInfo) TextView baseInfo;
    @BindView(R.id.updateProgress) ProgressBar updateProgress;
    @BindView(R.id.updateBase) Button updateBase;
    @BindView(R.id.updateBaseCancel) Button updateBaseCancel;

    /**
     * Created in onCreate and shared by the base size label and every number lookup.
     */
    private InfoCodes infoCodes;
    /**
     * The last number passed to search; it is sent to the floating service when the info card is
     * tapped, and is null until a search has run.
     */
    private String searchedNumber;
    /**
     * True only after bindService has succeeded and before unbindService has been called for that
     * binding.
     */
    private boolean baseBound = false;

    /**
     * Прогресс обновления базы от сервиса
     */
    private final ServerdbListener serverdbListener = new ServerdbListener() {
        @Override
        public void onMax(Integer max) {
            updateProgress.setMax(max);
        }

        @Override
        public void onProgress(Integer progress) {
            updateProgress.setProgress(progress);
        }

        // Success and failure are handled the same way: the service is unbound, the buttons are
        // restored and the base size is shown again.
        @Override
        public void onComplete() {
            endUpdateBase();
        }

        @Override
        public void onFailed() {
            endUpdateBase();
        }
    };

    private final ServiceConnection baseConnection = new ServiceConnection() {
        // Gives the service this activity's progress listener once it is bound; the cast expects
        // the binder of ServiceBaseCodesNew.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((ServiceBaseCodesNew.ServiceBaseCodesBinder) service).getService().setListener(serverdbListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service was lost, so the update controls are reset as if the update had ended.
            endUpdateBase();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        infoCodes = new InfoCodes(this);

        search.setOnClickListener(v -> search(numberPhone.getText().toString()));
        calllog.setOnClickListener(v ->
                startActivityForResult(new Intent(this, CallLogActivity.class), REQUEST_CALL_LOG));
        close.setOnClickListener(v -> showMessage(null));

        requestPermissions();
        startService(new Intent(this, FloatService.class));
        showBaseInfo();

        // номер из уведомления или плавающего окна
        String phone = getIntent().getStringExtra("phone");
        // A number passed in the launching intent is searched at once, as if the user had typed
        // it.
        if (phone != null) {
            numberPhone.setText(phone);
            search(phone);
        }
    }

    /**
     * Asks in a single dialog for whichever of the phone state and contacts permissions are not
     * yet granted; if both are granted, no dialog is shown.
     */
    private void requestPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS})
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        if (!missing.isEmpty())
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PER_START);
    }

    private void showBaseInfo() {
        baseInfo.setText(getString(R.string.base_info, infoCodes.size()));
    }

    private void showMessage(String mess) {
        message.setText(mess);
        // A null message hides both the text and its close button; the close button calls this
        // with null.
        message.setVisibility(mess == null ? View.GONE : View.VISIBLE);
        close.setVisibility(mess == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Информация о номере из базы кодов и страница на каждый тип поиска
     */
    private void search(String number) {
        // Blank input only shows a prompt and returns, so the previous results stay on screen.
        if (number.trim().isEmpty()) {
            showMessage(getString(R.string.enter_number));
            return;
        }
        showMessage(null);
        searchedNumber = number;
        loading.setVisibility(View.VISIBLE);
        // The lookup runs asynchronously and reports to showInfo, which hides the loading spinner
        // shown above.
        InfoNumber infoNumber = new InfoNumber(infoCodes, number);
        infoNumber.setListener(this::showInfo);
        infoNumber.execute();

        logo.setVisibility(View.GONE);
        List<Fragment> fragments = new ArrayList<>();
        for (TypeSearch typeSearch : TypeSearch.values()) {
            ResultFragment fragment = ResultFragment.newInstance(number, typeSearch);
            // без имен показываем страницу Google
            fragment.setListenerNames(() -> viewPager.post(() -> viewPager.setCurrentItem(TypeSearch.GOOGLE.ordinal())));
            fragments.add(fragment);
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), this, fragments);
        viewPager.setAdapter(adapter);
        // The pager opens on the names page each time a new adapter is set.
        viewPager.setCurrentItem(TypeSearch.NAMES.ordinal());
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager builds the tabs from the adapter, so custom tab views can only be set
        // after it has run.
        for (int i = 0; i < tabLayout.getTabCount(); i++)
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Как FloatService.showInfoView: "страна регион" и оператор
     */
    private void showInfo(String res, ServerdbModel sm) {
        loading.setVisibility(View.GONE);
        info.setVisibility(View.VISIBLE);
        // A null text result is treated as empty, so it can be formatted and tested.
        if (res == null)
            res = "";

        if (sm != null) {
            region.setVisibility(View.VISIBLE);
            operator.setVisibility(View.VISIBLE);
            // For example, res "Country" and region "North" give "Country North"; with an empty
            // res, trim removes the leading space and leaves "North".
            region.setText(String.format("%s %s", res, sm.getRegion()).trim());
            operator.setText(sm.getOperator());
        } else {
            // Without a code match only the text result is shown, and the region line is hidden
            // when that text is empty.
            region.setVisibility(res.isEmpty() ? View.GONE : View.VISIBLE);
            region.setText(res);
            operator.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.info)
    void OnClickInfo() {
        // Sends the searched number and this app's package to the floating service; the number is
        // null if no search has run yet.
        Intent intent = new Intent(this, FloatService.class);
        intent.putExtra("phone", searchedNumber);
        intent.putExtra("appPackage", getPackageName());
        startService(intent);
    }

    @OnClick(R.id.updateBase)
    void onClickUpdateBase(View view) {
        updateBase.setVisibility(View.GONE);
        updateBaseCancel.setVisibility(View.VISIBLE);
        updateProgress.setProgress(0);
        updateProgress.setVisibility(View.VISIBLE);

        new CountryRequest(this).start();
        // bindService returns false if the service cannot be bound; keeping that result lets
        // unbindBase skip a binding that never existed.
        baseBound = bindService(new Intent(this, ServiceBaseCodesNew.class), baseConnection, BIND_AUTO_CREATE);
    }

    @OnClick(R.id.updateBaseCancel)
    void onClickUpdateCancel(View view) {
        unbindBase();
    }

    /**
     * Shared end path for completion, failure and service loss; it also refreshes the base size
     * after the update.
     */
    private void endUpdateBase() {
        unbindBase();
        updateProgress.setVisibility(View.GONE);
        updateBaseCancel.setVisibility(View.GONE);
        updateBase.setVisibility(View.VISIBLE);
        showBaseInfo();
    }

    private void unbindBase() {
        // Because the flag is cleared first, a second call, such as from onDestroy after a
        // finished update, does nothing.
        if (baseBound) {
            baseBound = false;
            unbindService(baseConnection);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data from the call log screen starts a search on the
        // returned number.
        if (requestCode == REQUEST_CALL_LOG && resultCode == RESULT_OK && data != null) {
            String phone = data.getStringExtra("phone");
            numberPhone.setText(phone);
            search(phone);
        }
    }

    @Override
    protected void onDestroy() {
        unbindBase();
        super.onDestroy();
    }
}
