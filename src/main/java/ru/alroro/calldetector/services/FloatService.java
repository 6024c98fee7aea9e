/*
 * Runs as a sticky started service that watches the phone's call state and, for a ringing number,
 * shows a draggable overlay card with the number's country, region and operator, plus a web view
 * that lists names or runs a web search. Each start posts a pinned notification, registers the
 * call-state listener and builds a ServerAPI from a device identifier. A ringing call stores the
 * number in incomingNumber and asks ServerAPI for permission. Its listener callbacks then show the
 * card only when Contacts does not find the number. Going off-hook or idle removes the card, and
 * idle may open MainActivity if the user chose that on the offline prompt.
 */
package ru.alroro.calldetector.services;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import ru.alroro.calldetector.R;
import ru.alroro.calldetector.Utils;
import ru.alroro.calldetector.main.MainActivity;
import ru.alroro.calldetector.main.tasks.InfoNumber;
import ru.alroro.calldetector.services.api.ServerAPI;
import ru.alroro.calldetector.services.api.ServerAPIListener;
import ru.alroro.calldetector.services.api.info.InfoNumberPhone;
import ru.alroro.calldetector.services.contacts.Contacts;
import ru.alroro.calldetector.services.serverdb.InfoCodes;
import ru.alroro.calldetector.services.serverdb.ServerdbModel;

public class FloatService extends Service {
    final private String TAG = "FloatService_tag";

    /**
     * ButterKnife fills these fields from the card layout each time a card is inflated, so they
     * always refer to the most recently bound card.
     */
    @BindView(R.id.region)
    TextView region;
    @BindView(R.id.operator)
    TextView operator;
    @BindView(R.id.web)
    WebView webView;
    @BindView(R.id.google)
    RadioButton google;
    @BindView(R.id.yandex)
    RadioButton yandex;
    @BindView(R.id.names)
    RadioButton names;
    @BindView(R.id.close)
    Button close;
    @BindView(R.id.full)
    LinearLayout full;
    @BindView(R.id.message)
    FrameLayout message;
    @BindView(R.id.yes)
    TextView yes;
    @BindView(R.id.no)
    TextView no;

    /**
     * Cards currently attached to windowManager; addIconToScreen refuses a new card while this
     * holds one, and removeIconsFromScreen detaches and clears them all.
     */
    List<View> viewList = new ArrayList<>();
    WindowManager windowManager;
    PackageManager packageManager;
    SharedPreferences mPreferences;
    /**
     * Returned from onBind so a bound client can reach this instance through getService.
     */
    Binder binder = new FloatBinder();

    private Contacts contacts;
    private InfoNumberPhone infoNumberPhone;
    private ServerAPI serverAPI;
    /**
     * Receives ServerAPI results after a ringing call: OnPermission and OnFailed both show the
     * card for incomingNumber unless it is in the contacts, so the card appears whether the server
     * request succeeds or fails, while OnInfo only logs.
     */
    private ServerAPIListener serverAPIListener = new ServerAPIListener() {
        @Override
        public void OnPermission(Integer status) {
            // contacts is created in startCommand before the call-state listener is registered, so
            // it is set by the time a ring leads here.
            if (!contacts.findContact(getContext(), incomingNumber))
                floatApp(incomingNumber);
            Log.d(TAG, "OnPermission: ");
        }

        @Override
        public void OnInfo(Integer type) {
            Log.d(TAG, "OnInfo: ");
        }

        @Override
        public void OnFailed(String status) {
            if (!contacts.findContact(getContext(), incomingNumber))
                floatApp(incomingNumber);
            Log.d(TAG, "OnFailed: ");
        }

    };

    /**
     * Set by the yes answer on the offline prompt; read and reset when the call goes idle, and
     * reset again on each new ring.
     */
    private boolean openAppToEndCall = false;
    /**
     * Number from the latest RINGING event; the server callbacks and the idle handler read it
     * because they receive no number themselves.
     */
    private String incomingNumber;

    public class FloatBinder extends Binder {
        public FloatService getService() {
            return FloatService.this;
        }
    }

    /**
     * Posts a plain per-number notification rather than the pinned one.
     */
    public void notification(String phone) {
        notification(phone, false);
    }

    /**
     * With pin true it posts the ongoing service notification with fixed id 1 and fixed text;
     * otherwise the text is the number and the id comes from its digits, so different numbers get
     * separate notifications while a repeat of one number replaces its earlier one. Tapping opens
     * MainActivity with the number as the "phone" extra.
     */
    public void notification(String phone, boolean pin) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        final String CHANNEL_ID = "my_channel_01";
        // Channels exist only from Android O; creating the same channel id again on later calls
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notification_of_call);
            String description = "";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setShowBadge(false);

            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID).
                        setSmallIcon(R.drawable.ic_notification_phone).
                        setContentTitle(getString((R.string.app_name))).
                        setAutoCancel(true).
                        setContentText(pin ? getString(R.string.num_detect_work) : phone);
        if (pin)
            mBuilder.setOngoing(true);

        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("phone", phone);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent instead of
        // keeping the old ones.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        Integer mId;

        // Ids are 1 for the pinned notification, 2 for a null number or one without digits
        // (hidden), and otherwise the trailing digits of the number.
        if (pin)
            mId = 1;
        else {
            // notification id is built from the trailing digits of the number
            int startSym = 0;
            // A null number becomes an empty digit string, so it falls through to id 2.
            String digits = phone != null ? phone.replaceAll("[^0-9]", "") : "";
            if (phone != null)
                startSym = digits.length() - 7;

            // Numbers of seven digits or fewer use all their digits because a negative start is
            // clamped to 0; keeping at most seven digits holds the id below Integer.MAX_VALUE, so
            // parseInt cannot overflow.
            if (!digits.isEmpty()) {
                // For "+79161234567" the digits are 11, so startSym is 4, giving id 1234567.
                mId = Integer.parseInt(digits.substring(startSym >= 0 ? startSym : 0));
            } else
                mId = 2;
        }


        Log.d(TAG, "notification: " + mId);

        if (mNotificationManager != null) {
            mNotificationManager.notify(mId, mBuilder.build());
        }
    }

    /**
     * Fallback used when overlays are not permitted: it looks up country and operator/region
     * through InfoCodes and shows them in a long toast, or a fixed not-found message when neither
     * lookup returns anything.
     */
    private void showInfo(String phone) {
        InfoCodes infoCodes = new InfoCodes(this);
        ServerdbModel sm = infoCodes.getInfo(phone);
        String country = infoCodes.getCountry(phone);
        String info = "";

        if (country != null) info = country;

        if (sm != null) {
            if (!info.isEmpty())
                info += "\n";

            // Operator and region follow the country on separate lines, giving up to three lines
            // in all.
            info += sm.getOperator() + "\n" + sm.getRegion();
        }


        if (info.isEmpty())
            Toast.makeText(this, "Информации по номеру не найдено.", Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this, info, Toast.LENGTH_LONG).show();
    }

    private void openApplication(String phone) {
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("phone", phone);
        // NEW_TASK is required because a service has no activity task to start the activity into.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public FloatService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // windowManager must be set here, before any card is added or removed.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        packageManager = getPackageManager();
        mPreferences = getSharedPreferences("appfloat.prefs", MODE_PRIVATE);
        Log.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand flags = " + flags + " startId = " + startId);

        startCommand(intent);
        // START_STICKY lets the system recreate the service after it is killed; that restart
        // passes a null intent, which startCommand handles by only re-registering.
        return START_STICKY;
    }

    private void startCommand() {
        startCommand(null);
    }

    private void startCommand(Intent intent) {

        // Each start reposts the pinned notification and creates a fresh Contacts and ServerAPI.
        notification("", true);

        contacts = new Contacts();

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            // Registered before the permission check, so call states arrive even when no ServerAPI
            // can be built.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            // The device id needs READ_PHONE_STATE; without it serverAPI keeps its previous value
            // (null on a first start), and RINGING then skips the server request.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // getImei exists from Android O; older versions use getDeviceId.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    serverAPI = new ServerAPI(telephonyManager.getImei());
                else
                    serverAPI = new ServerAPI(telephonyManager.getDeviceId());
            }
        } else {
            // ANDROID_ID is the identifier only when no TelephonyManager is available.
            serverAPI = new ServerAPI(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
        }

        if (serverAPI != null)
            serverAPI.setListener(serverAPIListener);
        else {
            Log.d(TAG, "startCommand: serverAPI");
        }

        if (intent == null) {
            Log.d(TAG, "Service started with null intent");
        } else {
            Log.d(TAG, "Service started with intent");
            Bundle extras = intent.getExtras();

            // An intent carrying a "phone" extra shows the card for that number at once, without
            // the contact or server check.
            if (extras != null) {
                extras.getString("appPackage");
                String phone = extras.getString("phone");
                floatApp(phone);
            }
        }
    }

    /**
     * Inflates the card and binds its views. If overlays are allowed it attaches the card at x, y
     * and makes it draggable; negative x, y mean the stacked default from setWindowParams.
     * Otherwise it falls back to a toast.
     */
    private void addIconToScreen(String phone, int x, int y) {

        // Only one card at a time: a second ring or intent while a card is shown is ignored until
        // removeIconsFromScreen runs.
        if (viewList.size() >= 1) return;

        View viewWeb = View.inflate(getContext(), R.layout.view_web, null);

        initViewWeb(viewWeb, phone);
        // Added before setWindowParams, so the stacking offset there sees a size of 1 and places
        // the card 100 dp below the top.
        viewList.add(viewWeb);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        setWindowParams(params, x, y);

        Log.d(TAG, "addIconToScreen: run");

        // Before Android M the overlay permission is granted at install, so drawing is assumed
        // allowed.
        boolean canDrawOverlay = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            canDrawOverlay = Settings.canDrawOverlays(this);

        if (canDrawOverlay) {
            windowManager.addView(viewWeb, params);

            // Drag handler: on down it remembers the window position and the raw touch point, and
            // on each move it shifts the window by the finger's travel. Returning false leaves
            // every event unconsumed for the view's own handling.
            viewWeb.setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            Log.d("AppFloat", "Action Down");
                            this.initialX = params.x;
                            this.initialY = params.y;

                            this.initialTouchX = motionEvent.getRawX();
                            this.initialTouchY = motionEvent.getRawY();
                            return false;

                        case MotionEvent.ACTION_UP:

                            Log.d("AppFloat", "Action Up");

                            Log.d("AppFloat", "DistanceX: " + Math.abs(this.initialTouchX - motionEvent.getRawX()));
                            Log.d("AppFloat", "DistanceY: " + Math.abs(this.initialTouchY - motionEvent.getRawY()));
                            Log.d("AppFloat", "WindowX: " + viewWeb.getLeft());
                            Log.d("AppFloat", "WindowY: " + viewWeb.getTop());

                            // Up only logs distance and duration; the position was already applied
                            // during the moves.
                            long gestureDuration = motionEvent.getEventTime() - motionEvent.getDownTime();
                            Log.d("AppFloat", "elapsed gesture time: " + gestureDuration);


                            break;

                        case MotionEvent.ACTION_MOVE:

                            Log.d("AppFloat", "Action Move");
                            // Example: window at x=0, y=200, finger down at raw (300, 500) and
                            // moved to (340, 450) gives x=40, y=150; x is an offset from the
                            // centre because of the horizontal-centre gravity.
                            params.x = this.initialX + (int) (motionEvent.getRawX() - this.initialTouchX);
                            params.y = this.initialY + (int) (motionEvent.getRawY() - this.initialTouchY);

                            windowManager.updateViewLayout(viewWeb, params);

                            return false;
                    }

                    Log.d("AppFloat", "Action Default");
                    return false;
                }
            });

        } else {
            // The card was never added, so it leaves the list and the next call can show again.
            viewList.remove(viewWeb);
            showInfo(phone);
        }
    }

    /**
     * Lets lambdas and anonymous classes use the service as a Context without qualifying this.
     */
    final Context getContext() {
        return this;
    }

    /**
     * Must run on a freshly inflated card: binds the ButterKnife fields to it, starts the region
     * lookup and wires the buttons. Online it loads names at once; offline it shows the yes/no
     * prompt and posts a per-number notification.
     */
    private void initViewWeb(View viewWeb, String phone) {
        ButterKnife.bind(this, viewWeb);

        showInfoView(phone);

        // The offline prompt starts hidden and is shown only in the no-connection branch.
        message.setVisibility(FrameLayout.GONE);

        google.setOnClickListener(view -> {
            // A pending names lookup is cancelled first so its result cannot overwrite the search
            // page.
            if (infoNumberPhone != null)
                infoNumberPhone.cancel();
            webView.loadUrl("https://www.google.com/search?q=" + phone);
        });

        yandex.setOnClickListener(view -> {
            if (infoNumberPhone != null)
                infoNumberPhone.cancel();
            webView.loadUrl("https://www.yandex.com/search/?text=" + phone);
        });

        names.setOnClickListener(view -> {
            // The names lookup is tried only with READ_PHONE_STATE; without it the card switches
            // to a Google search and hides the names option.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                webView.loadData(String.format("%s...", getString(R.string.data_loading)), "text/html; charset=UTF-8", null);

                // Spaces and the plus sign are stripped, e.g. "+7 916 123" becomes "7916123".
                infoNumberPhone = new InfoNumberPhone(phone.replace(" ", "").replace("+", ""));
                // The result arrives in NamesListener, which writes into this service's webView or
                // falls back to Google.
                infoNumberPhone.setListener(new NamesListener(FloatService.this));
                infoNumberPhone.getInfo(getContext());

            } else {
                Toast.makeText(getContext(), getString(R.string.no_permission_get_contact_list), Toast.LENGTH_SHORT).show();
                google.performClick();
                names.setVisibility(View.GONE);
            }
        });


        if (Utils.checkInternetConnection(getContext())) {
            webView.getSettings().setJavaScriptEnabled(true);
            // performClick runs the names handler above, so the lookup starts as soon as the card
            // is shown.
            names.performClick();
            // Links open inside the card's web view instead of being handed to a browser app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String request) {
                    view.loadUrl(request);
                    return true;
                }
            });
        } else {
            // Offline, the prompt asks whether to open the app when the call ends; both answers
            // close the card, and only yes sets the flag the idle handler reads.
            message.setVisibility(FrameLayout.VISIBLE);

            yes.setOnClickListener(v -> {
                removeIconsFromScreen();
                openAppToEndCall = true;
            });
            no.setOnClickListener(v -> {
                removeIconsFromScreen();
                openAppToEndCall = false;
            });

            notification(phone);
        }

        close.setOnClickListener(v -> {
            if (infoNumberPhone != null)
                infoNumberPhone.cancel();
            removeIconsFromScreen();
        });

        // Tapping the card body closes the card and opens MainActivity with the number.
        full.setOnClickListener(v -> {
            removeIconsFromScreen();
            openApplication(phone);
        });
    }

    /**
     * Clears both labels and hides the operator, then fills them when the InfoNumber task reports.
     * With a model it shows the res text plus region, and the operator; with only res it shows
     * res; with neither it hides the region too.
     */
    private void showInfoView(String phoneNumber) {
        InfoCodes infoCodes = new InfoCodes(this);
        region.setText("");
        operator.setText("");
        operator.setVisibility(TextView.GONE);

        InfoNumber infoNumber = new InfoNumber(infoCodes, phoneNumber);
        infoNumber.setListener((res, sm) -> {
            if (res == null)
                res = "";

            if (sm != null) {
                region.setVisibility(TextView.VISIBLE);
                operator.setVisibility(TextView.VISIBLE);
                // trim drops the leading space when res is empty, e.g. "" and "Moscow" give
                // "Moscow".
                region.setText(String.format("%s %s", res, sm.getRegion()).trim());
                operator.setText(sm.getOperator());
            } else {
                if (!res.isEmpty()) {
                    region.setVisibility(TextView.VISIBLE);
                    region.setText(res);
                } else {
                    region.setVisibility(TextView.GONE);
                }

                operator.setVisibility(TextView.GONE);
            }
        });
        infoNumber.execute();
    }

    /**
     * Overlay window setup: wraps its content, uses an overlay window type allowed on each Android
     * version, and takes no focus. Because it takes no focus and is not touch-modal, touches
     * outside the card pass to the windows behind it.
     */
    private void setWindowParams(WindowManager.LayoutParams params, int x, int y) {
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        // From Android O, TYPE_APPLICATION_OVERLAY is the type allowed for app overlays; older
        // versions use a system type that draws above other apps.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        else
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        // Negative coordinates select the default: y steps down by 100 dp per card in viewList,
        // and x stays 0, which is centred by the gravity.
        if (x >= 0 && y >= 0) {
            params.x = x;
            params.y = y;
        } else
            params.y = dpToPx(100) * viewList.size();
    }

    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 100 dp at density 2.625 is 262.5 + 0.5, giving 263 px.
        return (int) (dp * density + 0.5f);
    }

    public void floatApp(String phone) {
        // Shows the card at the default stacked position; the server callbacks and startCommand
        // call this.
        addIconToScreen(phone, -1, -1);
    }

    /**
     * With an empty list this does nothing, so each call-state change can call it unconditionally.
     */
    public void removeIconsFromScreen() {

        for (View view : viewList)
            windowManager.removeView(view);

        viewList.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops watching calls and removes a card still shown; a new start registers again.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        removeIconsFromScreen();
    }

    /**
     * Drives the card from the call state: ringing starts the server check, and answering or
     * ending the call closes the card.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phone) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:

                    Log.d(TAG, "IDLE");
                    // Opens the app only when yes was chosen on the offline prompt during this
                    // call.
                    if (openAppToEndCall)
                        openApplication(incomingNumber);

                    removeIconsFromScreen();
                    openAppToEndCall = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:

                    Log.d(TAG, "OFFHOOK");
                    removeIconsFromScreen();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:

                    Log.d(TAG, "RINGING " + phone);
                    // Stored before getPermission because the server callbacks read incomingNumber
                    // instead of receiving the number.
                    incomingNumber = phone;
                    if (serverAPI != null)
                        serverAPI.getPermission();
                    openAppToEndCall = false;
                    break;
            }
        }
    };

}
