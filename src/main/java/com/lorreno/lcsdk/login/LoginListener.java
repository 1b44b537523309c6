/*
 * Fans the P2P login layer's callbacks out to observers. One shared instance holds a copy-on-write
 * list, and each on* method calls the same method on every observer on the calling thread, in the
 * order the observers were added.
 */
package com.lorreno.lcsdk.login;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the P2P login layer's events to every observer.
 */
public class LoginListener {
    public interface ILoginObserver {
        void onLoginResult(int error, String msg, int type);

        void onNetSDKDisconnect(String deviceSn);

        void onP2PLogInfo(String msg);

        void onP2PICELogInfo(String msg);
    }

    private static final LoginListener instance = new LoginListener();
    /**
     * The list is copy-on-write so an observer may add or remove observers while an event is being
     * delivered; each loop walks the list as it stood when the loop began.
     */
    private final List<ILoginObserver> observers = new CopyOnWriteArrayList<>();

    public static LoginListener getInstance() {
        return instance;
    }

    /**
     * Duplicates are not rejected: an observer added twice hears each event twice, and one
     * deleteObserver removes only one of its entries.
     */
    public void addObserver(ILoginObserver observer) {
        observers.add(observer);
    }

    public void deleteObserver(ILoginObserver observer) {
        observers.remove(observer);
    }

    public void onLoginResult(int error, String msg, int type) {
        for (ILoginObserver observer : observers) {
            observer.onLoginResult(error, msg, type);
        }
    }

    public void onNetSDKDisconnect(String deviceSn) {
        for (ILoginObserver observer : observers) {
            observer.onNetSDKDisconnect(deviceSn);
        }
    }

    public void onP2PLogInfo(String msg) {
        for (ILoginObserver observer : observers) {
            observer.onP2PLogInfo(msg);
        }
    }

    public void onP2PICELogInfo(String msg) {
        for (ILoginObserver observer : observers) {
            observer.onP2PICELogInfo(msg);
        }
    }
}
