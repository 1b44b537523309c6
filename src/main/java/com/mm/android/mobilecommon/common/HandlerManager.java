/*
 * Wraps each registered handler in a WeakHandler that forwards messages to it and then drops
 * itself from the manager's list. The list therefore holds only wrappers that have not yet handled
 * a message. Each wrapper reaches the list through a weak reference. unregisterAll releases any
 * BaseHandler targets still listed and empties the list.
 */
package com.mm.android.mobilecommon.common;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.mm.android.mobilecommon.base.BaseHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HandlerManager {
    private List<WeakHandler> handlers = new ArrayList<>();

    private WeakHandler createWeakHandler(@NonNull Handler handler) {
        return new WeakHandler(handler, new WeakReference<>(handlers));
    }

    public Handler register(@NonNull Handler handler) {
        WeakHandler weakHandler = createWeakHandler(handler);
        handlers.add(weakHandler);
        return weakHandler;
    }

    public void unregisterAll() {
        for (WeakHandler handler : handlers) {
            if(handler.getTarget() instanceof BaseHandler){
                ((BaseHandler)handler.getTarget()).release();
            }
        }
        handlers.clear();
    }

    /**
     * The implicit no-argument Handler constructor binds to the calling thread's Looper, so
     * register must be called on a thread that has one.
     */
    public static class WeakHandler extends Handler{
        private Handler target;
        private WeakReference<List<WeakHandler>> handlersRef;

        public WeakHandler(Handler target,
            WeakReference<List<WeakHandler>> handlersRef) {
            this.target = target;
            this.handlersRef = handlersRef;
        }

        public Handler getTarget() {
            return target;
        }

        @Override
        public void handleMessage(Message msg) {
            if(target != null){
                target.handleMessage(msg);
            }
            List<WeakHandler> handlersImpl = handlersRef.get();
            if (handlersImpl != null) {
                // After its first message the wrapper leaves the list, so a later unregisterAll no
                // longer releases its target.
                handlersImpl.remove(WeakHandler.this);
            }
        }
    }
}
