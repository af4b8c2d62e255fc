// Stand-in for the Facebook SDK's GraphRequest: sends a Graph API call over HTTP to the base
// address set by setGraphBaseUrl (tests and runs point it at a local server), off the main thread,
// and hands the parsed JSON body or the error to the callback on the main looper.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class GraphRequest
{
    public interface Callback
    {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONArrayCallback
    {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private static volatile String graphBaseUrl = "https://graph.facebook.com";
    private static volatile Executor executor = Executors.newCachedThreadPool(new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable r)
        {
            Thread t = new Thread(r, "GraphRequest");
            t.setDaemon(true);
            return t;
        }
    });

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    /** Points every later request at this Graph base address (default https://graph.facebook.com). */
    public static void setGraphBaseUrl(String url)
    {
        graphBaseUrl = url;
    }

    /** Runs later requests on this executor (default: background threads). */
    public static void setExecutor(Executor requestExecutor)
    {
        executor = requestExecutor;
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
    {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback)
    {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, new Callback()
        {
            @Override
            public void onCompleted(GraphResponse response)
            {
                JSONObject body = response.getJSONObject();
                if (callback != null)
                    callback.onCompleted(body == null ? null : body.optJSONArray("data"), response);
            }
        });
    }

    public void setParameters(Bundle parameters)
    {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, whereas the SDK's executeAsync returns a GraphRequestAsyncTask the caller
     * can keep.
     */
    public void executeAsync()
    {
        final String baseUrl = graphBaseUrl;
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final GraphResponse response = execute(baseUrl);
                if (callback == null)
                    return;
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onCompleted(response);
                    }
                });
            }
        });
    }

    private GraphResponse execute(String baseUrl)
    {
        Uri.Builder query = new Uri.Builder();
        if (parameters != null)
            for (String key : parameters.keySet())
                query.appendQueryParameter(key, String.valueOf(parameters.get(key)));
        if (accessToken != null)
            query.appendQueryParameter("access_token", accessToken.getToken());
        String encoded = query.build().getEncodedQuery();

        // The path is joined straight onto the base address with no Graph API version segment,
        // which the SDK adds before the path.
        String url = baseUrl.replaceAll("/+$", "") + "/" + graphPath.replaceAll("^/+", "");
        if (httpMethod != HttpMethod.POST && encoded != null)
            url += (url.contains("?") ? "&" : "?") + encoded;

        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection)new URL(url).openConnection();
            conn.setRequestMethod(httpMethod.name());
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (httpMethod == HttpMethod.POST)
            {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write((encoded == null ? "" : encoded).getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            String body = readAll(ok ? conn.getInputStream() : conn.getErrorStream());
            if (!ok)
            {
                Log.d("FacebookStub", httpMethod + " " + graphPath + " failed: " + status + " " + body);
                // The error keeps the raw response text, whereas the SDK parses the body's JSON
                // error into separate code, type and message fields.
                return new GraphResponse(null, new FacebookRequestError(status, body));
            }
            Object value = new JSONTokener(body).nextValue();
            return new GraphResponse(value instanceof JSONObject ? (JSONObject)value : null, null);
        }
        catch (IOException | JSONException e)
        {
            Log.d("FacebookStub", httpMethod + " " + graphPath + " failed: " + e);
            return new GraphResponse(null, new FacebookRequestError(-1, e.toString()));
        }
        finally
        {
            if (conn != null)
                conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException
    {
        if (in == null)
            return "";
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; )
            buf.write(chunk, 0, n);
        in.close();
        return buf.toString("UTF-8");
    }
}
