/*
 * Watches the call state and shows a floating search window for incoming numbers that are not in
 * the contacts. onStartCommand posts the pinned notification, creates Contacts and ServerAPI and
 * registers the phone-state listener, so it must run before any call is handled. On RINGING the
 * number is stored and the server is queried. Either server callback checks the contacts and adds
 * the overlay if the number is absent. OFFHOOK and IDLE remove the overlay, and IDLE also opens
 * MainActivity when the user chose that in the offline prompt.
 */
package ru.alroro.calldetector.services;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import ru.alroro.calldetector.R;
import ru.alroro.calldetector.Utils;
import ru.alroro.calldetector.main.MainActivity;
import ru.alroro.calldetector.services.api.ServerAPI;
import ru.alroro.calldetector.services.api.ServerAPIListener;
import ru.alroro.calldetector.services.contacts.Contacts;

/**
 * Задача класса обнаружения в информации телефона и уведомлении об этом
 */
public class CallDetectService extends Service {
    private final String TAG = "CallDetectService_tag";  // тэг для логов
    /** Элементы из плавающей разметки */
    @BindView(R.id.web) WebView webView;
    @BindView(R.id.google) Button google;
    @BindView(R.id.yandex) Button yandex;
    @BindView(R.id.close) Button close;
    @BindView(R.id.full) LinearLayout full;
    @BindView(R.id.message) FrameLayout message;
    @BindView(R.id.yes) TextView yes;
    @BindView(R.id.no) TextView no;
    /**
     * Set in onCreate and used to add, move and remove the overlay views.
     */
    WindowManager windowManager;  // окно для отображения информации

    // список View-контейнеров для размещения на экране
    List<View> viewList = new ArrayList<>();
    // класс для создания соединения с активити (в нашем случае), как с сервисом
    Binder binder = new CDSBinder();
    // для запуска активити
    PackageManager packageManager;
    // для доступа к настройкам приложения
    SharedPreferences mPreferences;
    // флаг открытия приложения после завершения вызова
    private boolean openAppToEndCall = false;
    // для поиска глобальной информации
    private ServerAPI serverAPI;
    // для хранения номера телефона
    private String incomingNumber;
    // для поиска информации на телефоне
    private Contacts contacts;

    /**
     * Слушатель информации, получаемый из интернета через API
     */
    private ServerAPIListener serverAPIListener = new ServerAPIListener() {
        // Runs once the server answers the RINGING request; the code is not examined, and only the
        // contacts decide whether the overlay appears.
        @Override
        public void OnPermission(Integer code) { // номер не найден в контактах - показываем плавающее окно
            if (!contacts.findContact(getContext(), incomingNumber))
                floatView(getPackageName(), incomingNumber);
        }

        @Override
        public void OnInfo(Integer code) { // информация с сервера пока не нужна

        }

        // A failed request falls back to the same contacts check, so an unknown number still gets
        // the overlay without a server answer.
        @Override
        public void OnFailed(String error) {
            if (!contacts.findContact(getContext(), incomingNumber))
                floatView(getPackageName(), incomingNumber);
        }
    };

    /**
     * Слушатель состояния телефона
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        // The parameter incomingNumber shadows the field, so the field is reached through
        // CallDetectService.this.
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:  // при простое удаляем плавающую информацию
                    Log.d(TAG, "IDLE");
                    // The app is opened before the overlay is removed, and the flag is cleared
                    // afterwards, so one yes in the offline prompt opens MainActivity once, for
                    // the number stored at RINGING.
                    if (openAppToEndCall) // если нажали открыть приложение (завершить вызов), то запускаем приложение
                        openApplication (CallDetectService.this.incomingNumber);
                    removeFromScreen(); // удаляем плавающую информацию с экрана телефона
                    openAppToEndCall = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // если вызов пошел, то пока убираем информацию с экрана
                    Log.d(TAG, "OFFHOOK");
                    removeFromScreen();
                    break;
                case TelephonyManager.CALL_STATE_RINGING: // пошел вызов, выполняем поиск информации
                    Log.d(TAG, "RINGING " + incomingNumber);
                    CallDetectService.this.incomingNumber = incomingNumber; // сохраняем номер телефона
                    // serverAPI is null if onStartCommand has not run or READ_PHONE_STATE was
                    // missing. Then no query is sent, and since the overlay is added only from the
                    // server callbacks, nothing is shown.
                    if (serverAPI != null)
                        serverAPI.getPermission(); // запрашиваем у сервера
                    openAppToEndCall = false;
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // получаем доступ к функционалу окон через сервис
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        packageManager = getPackageManager();   // для запуска активити
        mPreferences = getSharedPreferences("appfloat.prefs", MODE_PRIVATE); // доступ к настройкам приложения
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get CDSBinder and, through it, this service instance.
        return binder;  // возвращаем Binder для связи сервиса с активити
    }

    /**
     * Отображение уведомлений в шторке
     */
    public void notification(String number) {
        notification(number, false);
    }
    /**
     * With pin set, the text is a fixed status line, the notification is ongoing and its id is 1.
     * Otherwise the text is the number and the id comes from its digits. Tapping opens
     * MainActivity over its parent stack with the number in the phone extra.
     */
    public void notification(String number, boolean pin) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "call_detector_service")
                        .setSmallIcon(R.drawable.ic_launcher_foreground)
                        .setContentTitle(getString(R.string.app_name))
                        .setAutoCancel(true)
                        .setContentText(pin? "Детектор номеров работает" : number);

        if (pin){
            mBuilder.setOngoing(true);
        }

        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("phone", number);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification here share one
        // PendingIntent, whose phone extra is replaced by the latest one.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);


        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        Integer mId;
        // Id 1 belongs to the pinned notification, which onDestroy cancels by that id.
        if (pin)
            mId = 1;
        else {
            // The id is taken from the last digits, so a repeat call from the same number replaces
            // its notification. Example: "+79161234567" gives startSym 11-7=4 and substring(4) of
            // "79161234567", so id 1234567. A number without digits (hidden) gets id 2.
            String digits = number.replaceAll("[^0-9]", "");
            int startSym = digits.length() - 7;
            // At most seven digits are parsed, so the value is at most 9999999 and always fits an
            // int.
            mId = digits.isEmpty() ? 2 : Integer.valueOf(digits.substring(startSym >= 0 ? startSym : 0));
        }
        Log.d(TAG, "notification: " + mId);
        if (mNotificationManager != null) {
            mNotificationManager.notify(mId, mBuilder.build());
        }
    }

    private void notificationCancel(int notificationId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Toast.makeText(this, "onStartCommand", Toast.LENGTH_SHORT).show();
        // An empty number with pin set posts the ongoing status notification with id 1.
        notification("", true);
        // Each start command makes a new Contacts and, below, a new ServerAPI, replacing earlier
        // ones.
        contacts = new Contacts();

        TelephonyManager telephony = (TelephonyManager)
                getSystemService(TELEPHONY_SERVICE);
        if (telephony != null) {
            // Registers for call-state changes; onDestroy unregisters the same listener.
            telephony.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);

            // Without READ_PHONE_STATE no ServerAPI is made here, so serverAPI keeps its earlier
            // value or stays null. API 26 and later use getImei; older versions use getDeviceId.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    serverAPI = new ServerAPI(telephony.getImei());
                else
                    serverAPI = new ServerAPI(telephony.getDeviceId());
        }else{
            // The ANDROID_ID setting is used as the identifier only when there is no telephony
            // service.
            serverAPI = new ServerAPI(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        }
        // The listener is attached right after construction, so answers to the RINGING query reach
        // serverAPIListener.
        if (serverAPI != null)
            serverAPI.setListener(serverAPIListener);

        Log.d(TAG, "onBind: run");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Открытие главной активити для завершения вызова
     */
    private void openApplication(String phone) {
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("phone", phone);
        // Needed to start an activity from a Service context rather than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Запуск активити с помощью запуска d системе
     */
    private void startAppActivity(String packageName) {
        // Asks the package manager for the app package's launcher intent; does nothing if there is
        // none.
        final Intent intent = packageManager.getLaunchIntentForPackage("ru.alroro.calldetector");
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Добавление создаваемых элементов для плавающей разметки из разметки
     */
    private void addToScreen(final String packageName, String phone, int x, int y) {
        Log.d(TAG, "addToScreen: start");
        // Only one overlay at a time: while one is shown, later calls return at once and the first
        // number's window stays.
        if (viewList.size() >= 1) // только один view
            return;

        View v = View.inflate(getContext(), R.layout.view_web, null);
        initViewWeb(v, phone);
        // The view joins the list before setWindowParams, which uses the list size for the default
        // y offset. With one view at density 2.0, that is (int)(100 * 2.0 + 0.5) = 200 px below
        // the top.
        viewList.add(v);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        setWindowParams(params, x, y);
        //Windows Flags
        params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        // The keyguard flags are OR-ed in after setWindowParams because it assigns flags outright;
        // the window then shows over the lock screen and still takes no focus.
        windowManager.addView(v, params);

        ViewConfiguration.get(v.getContext());
        final int mLongPressTimeOut = ViewConfiguration.getLongPressTimeout();
        final int mTapTimeOut  = ViewConfiguration.getTapTimeout();

        // Dragging moves the window; a short touch that barely moves opens the app.
        v.setOnTouchListener(new View.OnTouchListener() {//TouchListener to move and set onclick listener

            private float initialTouchX;
            private float initialTouchY;
            private int initialX;
            private int initialY;
            private WindowManager.LayoutParams paramsF = params;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: //when the user clicks
                        Log.d("AppFloat", "Action Down");
                        // Stores the window position and raw finger position at the start of the
                        // gesture as the base for MOVE.
                        initialX = paramsF.x;
                        initialY = paramsF.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return false;
                    case MotionEvent.ACTION_UP:
                        Log.d("AppFloat", "Action Up");
                        Log.d("AppFloat", "DistanceX: " + Math.abs(initialTouchX - event.getRawX()));
                        Log.d("AppFloat", "DistanceY: " + Math.abs(initialTouchY - event.getRawY()));
                        Log.d("AppFloat", "elapsed gesture time: " + (event.getEventTime() - event.getDownTime()));
                        // A release counts as a click only if the finger moved at most 20 px on
                        // each axis and the gesture was shorter than the tap timeout. A long press
                        // is only logged, and durations between the two do nothing.
                        if ((Math.abs(initialTouchX - event.getRawX()) <= 20) &&
                                (Math.abs(initialTouchY - event.getRawY()) <= 20)) {
                            if ((event.getEventTime() - event.getDownTime()) < mTapTimeOut) {
                                Log.d("AppFloat", "Click Detected");
                                startAppActivity(packageName);
                            } else if ((event.getEventTime() - event.getDownTime()) >= mLongPressTimeOut) {
                                Log.d("AppFloat", "Long Click Detected");
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.d("AppFloat", "Action Move");
                        // The window follows the finger's movement. Starting at x 0, y 200 with
                        // the finger at (100, 300) and moving to (130, 340) gives x 30, y 240.
                        // With TOP | CENTER_HORIZONTAL gravity, x is an offset from the horizontal
                        // centre.
                        paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
                        paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(v, paramsF);
                        return false;
                    default:
                        break;
                }
                Log.d("AppFloat", "Action Default");
                // Returning false in every case lets the view's own touch handling also see each
                // event.
                return false;
            }
        });
        Log.d(TAG, "addToScreen: created");
    }

    private void initViewWeb(View v, String phone){
        // Fills the service's @BindView fields from this overlay view, so they refer to the latest
        // overlay.
        ButterKnife.bind(this, v);

        message.setVisibility(View.GONE);
        // When online, the WebView opens a Google search for the number with JavaScript on, and
        // the client keeps followed links inside the WebView. When offline, the message panel
        // appears and a notification for the number is posted.
        if (Utils.checkInternetConnection(getContext())) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl("https://www.google.com/search?q=" + phone);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }else {
            message.setVisibility(View.VISIBLE);
            // Yes sets openAppToEndCall, so the IDLE state after the call opens MainActivity; no
            // clears it. Both close the overlay.
            yes.setOnClickListener(view -> {
                removeFromScreen();
                openAppToEndCall = true;
            });
            no.setOnClickListener(view -> {
                removeFromScreen();
                openAppToEndCall = false;
            });
            notification(phone);
        }
        google.setOnClickListener(view -> {
            webView.loadUrl("https://www.google.com/search?q=" + phone);
        });
        yandex.setOnClickListener(view -> {
            webView.loadUrl("https://www.yandex.com/search/?text=" + phone);
        });
        close.setOnClickListener(view -> removeFromScreen());
        // Closes the overlay before opening MainActivity with the number.
        full.setOnClickListener(view -> {
            removeFromScreen();
            openApplication(phone);
        });
    }

    /**
     * Отображение окна с поиском информации через браузер по ключу
     */
    public void floatView(final String packageName, String phone) {
        // Passing -1 for both coordinates makes setWindowParams use its default placement.
        addToScreen(packageName, phone, -1, -1);
    }

    private Context getContext() {
        return this;
    }

    /**
     * Созданные элементы для плавающей разметки удаляем
     */
    public void removeFromScreen() {
        // Removes every attached overlay and empties the list; on an empty list it does nothing,
        // so OFFHOOK and IDLE can both call it.
        for (View view : viewList) {
            windowManager.removeView(view);
        }
        viewList.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pinned notification posted in onStartCommand and stops watching calls.
        notificationCancel(1);
        TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephony != null)
            telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        Log.d(TAG, "onDestroy: complete");
    }

    /**
     * Класс для создания соединения с сервисом
     */
    public class CDSBinder extends Binder {
        /**
         * Returns the running instance, so a bound client in the same process can call public
         * methods such as floatView and removeFromScreen.
         */
        public CallDetectService getService() {
            return CallDetectService.this; //возвращаем контекст для управления сервисом
        }
    }

    private void setWindowParams(WindowManager.LayoutParams params, int x, int y) {
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // TYPE_PHONE makes a system overlay window, which needs the overlay permission;
        // FLAG_NOT_FOCUSABLE leaves key input with the window behind.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // The coordinates are used only when both are zero or more; otherwise y is 100 dp for each
        // view already in the list and x stays 0.
        if (x >= 0 && y >= 0) {
            params.x = x;
            params.y = y;
        } else {
            params.y = dpToPx(100) * viewList.size();
        }
    }

    private int dpToPx(int dps) {
        // Rounds to the nearest pixel: 100 dp at density 2.625 gives 262.5 + 0.5, so 263 px.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dps * scale + 0.5f);
    }
}
