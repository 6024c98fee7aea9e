/*
 * Bound service that refreshes the local phone-code base. Binding starts the work: onBind asks
 * ServerKeyAPI for the current base version, then updateBase hands that version to a ServerdbNew
 * loader. The loader's size, progress, completion and failure events are forwarded to the listener
 * the client set through the binder. Unbinding cancels the loader and reports failure to that
 * listener.
 */
package ru.alroro.calldetector.services.basecodes;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import ru.alroro.calldetector.db.DatabaseParams;
import ru.alroro.calldetector.services.api.serverkey.ServerKeyAPI;
import ru.alroro.calldetector.services.serverdb.ServerdbListener;
import ru.alroro.calldetector.services.serverdbnew.ServerdbNew;

/**
 * Сервис для обновления базы номеров
 */


public class ServiceBaseCodesNew extends Service {
    private Binder binder = new ServiceBaseCodesBinder();
    private ServerdbListener listener;
    private ServerdbNew serverdbNew;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind starts a fresh version request and download. Callbacks read the listener
        // field only when they fire, so a listener set through getService after connecting still
        // receives later events.
        getVersionBase();
        return binder;
    }

    /**
     * Получаем текущую версию базы
     * */
    private void getVersionBase() {
        ServerKeyAPI serverKeyAPI = new ServerKeyAPI();
        serverKeyAPI.getUpadteBase(serverKeyModel -> updateBase(serverKeyModel.getValue()));
    }

    /**
     * Запускаем процесс обновления базы
     *
     * @param versionBase текущая версия
     * */
    private void updateBase(String versionBase) {
        // The loader is kept in a field so that onUnbind can cancel it.
        serverdbNew = new ServerdbNew(getContext(), versionBase);
        serverdbNew.setListener(new ServerdbListener() {
            @Override
            public void onComplete() {
                //записываем текущую версию базы
                DatabaseParams databaseParams = new DatabaseParams(getContext());
                ServerKeyAPI serverKeyAPI = new ServerKeyAPI();
                // The version is fetched again and written asynchronously, so listener.onComplete
                // below can run before K_VERSION_BASE has been stored.
                serverKeyAPI.getUpadteBase(serverKeyModel ->
                        databaseParams.setKey("K_VERSION_BASE", serverKeyModel.getValue()));
                if(listener != null){
                    listener.onComplete();
                }
            }

            @Override
            public void onMax(Integer max) {
                //запоминаем размер базы для продолжения загрузки
                new DatabaseParams(getContext()).setKey("K_SIZE_BASE", String.valueOf(max));
                if(listener != null){
                    listener.onMax(max);
                }
            }

            @Override
            public void onProgress(Integer progress) {
                if(listener != null){
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onFailed() {
                if(listener!=null){
                    listener.onFailed();
                }
            }
        });
        serverdbNew.loadCodes();
    }

    /**
     * The service itself serves as the Context for ServerdbNew and DatabaseParams.
     */
    private Context getContext(){
        return this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // onFailed is sent on every unbind while a listener is set, even if onComplete has already
        // fired.
        if(serverdbNew!=null){
            serverdbNew.cancel();
        }
        if(listener != null){
            listener.onFailed();
        }
        return super.onUnbind(intent);
    }

    public void setListener(ServerdbListener listener) {
        this.listener = listener;
    }

    /**
     * Local binder: clients in the same process get the service instance directly.
     */
    public class ServiceBaseCodesBinder extends Binder{
        public ServiceBaseCodesNew getService(){
            return ServiceBaseCodesNew.this;
        }
    }
}
