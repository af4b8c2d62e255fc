// Stand-in for the Facebook SDK's CallbackManager: hands activity results to the handler that
// registered for their request code (the login screen's result goes to LoginManager).
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager
{
    /** What a registered party does with a result for its request code. */
    public interface ResultHandler
    {
        void onActivityResult(int resultCode, Intent data);
    }

    public static class Factory
    {
        public static CallbackManager create()
        {
            return new CallbackManager();
        }
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

    private CallbackManager()
    {
    }

    public synchronized void registerHandler(int requestCode, ResultHandler handler)
    {
        handlers.put(requestCode, handler);
    }

    public synchronized void unregisterHandler(int requestCode)
    {
        handlers.remove(requestCode);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        ResultHandler handler;
        synchronized (this)
        {
            handler = handlers.get(requestCode);
        }
        if (handler == null)
            return false;
        handler.onActivityResult(resultCode, data);
        return true;
    }
}
