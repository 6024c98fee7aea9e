/*
 * Shows the device call log as a list and returns the chosen number to the activity that started
 * it. On each start it asks for READ_CALL_LOG if it is missing. Once the permission is granted, it
 * builds the adapter over a shared list and starts CallList, which loads up to a hundred entries
 * in the background while progress is shown as a percentage. After loading, and whenever scrolling
 * comes to rest, CallInfoTask fills lookup info for the visible rows; any other scroll state
 * cancels that task. Tapping a row finishes with RESULT_OK and the number in extra "phone", Back
 * finishes with RESULT_CANCELED, and onStop cancels both background loaders.
 */
package ru.alroro.calldetector.calllog;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import ru.alroro.calldetector.R;
import ru.alroro.calldetector.calllog.rv.CallAdapter;
import ru.alroro.calldetector.calllog.rv.CallModel;
import ru.alroro.calldetector.calllog.tasks.CallInfoTask;
import ru.alroro.calldetector.calllog.tasks.CallList;
import ru.alroro.calldetector.calllog.tasks.CallListListener;
import ru.alroro.calldetector.services.serverdb.InfoCodes;

public class CallLogActivity extends AppCompatActivity {

    @BindView(R.id.updateProgress)
    ProgressBar updateProgress;
    @BindView(R.id.updateProgressText)
    TextView updateProgressText;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Kept so that onStop can cancel the background load it started.
     */
    private CallList callList;
    /**
     * At most one lookup task runs at a time, because startInfoTask cancels the previous one
     * before creating the next.
     */
    private CallInfoTask callInfoTask;

    /**
     * The same instance is handed to the adapter and to CallInfoTask, which changes entries in
     * place, so a row shows new info once it is notified.
     */
    List<CallModel> callModelList;
    CallAdapter callAdapter;

    /**
     * Request code that onRequestPermissionsResult matches to rerun setRecyclerView.
     */
    private final int PER_READ_CALL_LOG = 1;

    private boolean loadListComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_log);

        // Must run before onStart touches the bound views.
        ButterKnife.bind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the activity reloads the log from scratch after
        // onStop has cancelled the earlier loaders.
        setRecyclerView();
    }

    private void setRecyclerView() {
        // A fresh list on each run keeps a restart from duplicating rows.
        callModelList = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG}, PER_READ_CALL_LOG);
            // Nothing loads yet; onRequestPermissionsResult calls this method again once the
            // permission is granted.
            return;
        }
        //Открываем список звонков
        updateProgress.setVisibility(View.VISIBLE);
        updateProgressText.setVisibility(View.VISIBLE);
        callAdapter = new CallAdapter(callModelList);
        // pos is the adapter position, which is also the index into callModelList.
        callAdapter.setListener(pos -> {
            Intent data = new Intent();
            data.putExtra("phone",callModelList.get(pos).getNumber());
            CallLogActivity.this.setResult(RESULT_OK, data);
            CallLogActivity.this.finish();
        });
        recyclerView.setAdapter(callAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("qweqweqwe", "onScrollStateChanged: "+newState);
                // Lookups restart for the rows visible at rest, and any dragging or settling
                // cancels them, so no lookups run for rows being scrolled past.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) startInfoTask();
                else if (callInfoTask != null) callInfoTask.cancel(true);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        updateProgressText.setText("");
        callList = new CallList(this);
        callList.setListener(new CallListListener() {
            @Override
            public void onComplete(List<CallModel> list) {
                // Rows are appended to the list the adapter already holds, so one
                // notifyDataSetChanged is enough.
                callModelList.addAll(list);
                callAdapter.notifyDataSetChanged();
                recyclerView.scheduleLayoutAnimation();
                updateProgress.setVisibility(View.GONE);
                updateProgressText.setVisibility(View.GONE);
                // The lookup starts one second later on a Handler of the current thread;
                // startInfoTask reads the visible positions at that moment.
                new Handler().postDelayed(()->{startInfoTask();},1000);
            }

            @Override
            public void onMax(Integer maxValue) {
                // Progress is reset before the new maximum is set, because one run's value must
                // not carry into the next.
                updateProgress.setProgress(0);
                updateProgress.setMax(maxValue);
            }

            @Override
            public void onProgress(Integer progress) {
                updateProgress.setIndeterminate(false);
                updateProgress.setProgress(progress);
                // Integer percentage, e.g. progress 10 of max 40 gives 10*100/40 = 25 and the text
                // "25%"; max is at least 1, because CallList only starts the task for a non-empty
                // cursor.
                updateProgressText.setText(
                        String.format("%s%%",
                                updateProgress.getProgress() * 100 / updateProgress.getMax()
                        )
                );
            }

            @Override
            public void onFailed() {
                Toast.makeText(CallLogActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });
        callList.getCallLog();
        // The list is still empty here, so the visible positions are -1 and CallInfoTask does no
        // work; the real lookup comes from onComplete.
        startInfoTask();
    }

    final void startInfoTask() {
        // The cast requires a LinearLayoutManager; the value is null when no layout manager is
        // attached.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (linearLayoutManager != null) {
            // Both positions are -1 (RecyclerView.NO_POSITION) when no rows are laid out.
            Integer first = linearLayoutManager.findFirstVisibleItemPosition();
            Integer last = linearLayoutManager.findLastVisibleItemPosition();
            Log.d("qweqweqwe", "startInfoTask: linearLayoutManager first last"+first+" "+last);
            if (callInfoTask != null) callInfoTask.cancel(true);
            InfoCodes infoCodes = new InfoCodes(this);
            callInfoTask = new CallInfoTask(callModelList, infoCodes);
            // onUpdate arrives through onProgressUpdate on the main thread, so one row is redrawn
            // per finished lookup.
            callInfoTask.setListener(pos -> callAdapter.notifyItemChanged(pos));
            // first and last arrive in doInBackground as value[0] and value[1].
            callInfoTask.execute(first, last);
        }
        else Log.d("qweqweqwe", "startInfoTask: linearLayoutManager null");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both tasks are cancelled so that no background work writes to this list after the
        // activity stops.
        if(callList != null) callList.cancel();
        if (callInfoTask != null ) callInfoTask.cancel(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PER_READ_CALL_LOG: {
                // An interrupted request delivers an empty result array
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Rebuilds the list now that the permission is present.
                    setRecyclerView();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back returns RESULT_CANCELED, so the caller gets no "phone" extra.
            CallLogActivity.this.setResult(RESULT_CANCELED);
            CallLogActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
