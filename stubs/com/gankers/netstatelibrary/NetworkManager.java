// Stand-in for netstatelibrary (com.gankers.netstatelibrary): tells the registered observers about
// connectivity changes (CONNECTIVITY_ACTION receiver registered by init).
package com.gankers.netstatelibrary;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.gankers.netstatelibrary.listener.NetChangeObserver;
import com.gankers.netstatelibrary.type.NetType;
import com.gankers.netstatelibrary.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class NetworkManager {

    private static volatile NetworkManager instance;

    private final List<NetChangeObserver> observers = new ArrayList<>();
    private Application application;

    private NetworkManager() {
    }

    public static NetworkManager getDefault() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public void init(Application application) {
        if (this.application == application) {
            return;
        }
        this.application = application;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifyObservers(NetworkUtil.getNetworkType(context));
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            application.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            application.registerReceiver(receiver, filter);
        }
    }

    public void setListener(NetChangeObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /** Drops every observer; the receiver stays for later setListener calls. */
    public void unRegisterListener() {
        observers.clear();
    }

    private void notifyObservers(NetType type) {
        for (NetChangeObserver observer : new ArrayList<>(observers)) {
            if (type == NetType.NONE) {
                observer.onDisConnect();
            } else {
                observer.onConnect(type);
            }
        }
    }
}
