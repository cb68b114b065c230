/*
 * Sends HTTP requests to a service base URL read from R.string.serviceURL and reports results to a
 * Handler. The six-argument constructor starts a thread that calls openURL and sends one Message
 * whose Bundle holds "finished" (1 or -1), "Stream", "URL" and sometimes "error". Both
 * constructors first make sure SharedPreferences "UID" holds a random per-install UUID and its
 * hash, which setHeaders sends with every request. openURL adds a query string for GET or writes a
 * multipart body for POST, and cancel sets a flag it checks between steps.
 */
package com.sydato.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

public class ServiceRequest {
    /**
     * Static, so the first instance reads it from resources and later ones share it;
     * getGBServiceURL returns null until some instance has been built.
     */
    private static String gbServiceURL = null;
    private Thread mThread;
    private boolean cancelled = false;
    private android.os.Message message;
    private String UID;
    private String UIDHash;
    private Context context;

    /**
     * Sets up UID, UIDHash and context without starting a request, so callers can run setHeaders
     * or openURL on their own thread.
     */
    public ServiceRequest(Context c) {
        if(gbServiceURL == null) {
            gbServiceURL = c.getString(R.string.serviceURL);
        }
        SharedPreferences prefs = c.getSharedPreferences("UID", Context.MODE_PRIVATE);

        // Runs once per install: both values go on one editor and are saved by the single commit.
        // The hash is the UUID's int hashCode in decimal, so it may start with a minus sign.
        if(!prefs.contains("UID")) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            UUID myUID = UUID.randomUUID();
            String uidHash = ""+myUID.hashCode();
            prefsEditor.putString("UIDhash", uidHash);
            prefsEditor.putString("UID", myUID.toString()).commit();
        }

        UID = prefs.getString("UID", null);
        UIDHash = prefs.getString("UIDhash", null);
        context = c;
    }

    /**
     * Returns right after starting the thread; the result reaches finishedHandler on the thread
     * whose Looper that Handler uses.
     */
    public ServiceRequest(String path, final Bundle params, Context c, final String httpMethod, String tag, final Handler finishedHandler) {
        if(gbServiceURL == null) {
            gbServiceURL = c.getString(R.string.serviceURL);
        }
        SharedPreferences prefs = c.getSharedPreferences("UID", Context.MODE_PRIVATE);

        if(!prefs.contains("UID")) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            UUID myUID = UUID.randomUUID();
            String uidHash = ""+myUID.hashCode();
            prefsEditor.putString("UIDhash", uidHash);
            prefsEditor.putString("UID", myUID.toString()).commit();
        }

        UID = prefs.getString("UID", null);
        UIDHash = prefs.getString("UIDhash", null);
        context = c;
        final String url = gbServiceURL + path;

        mThread = new Thread() {
            public void run() {
                // Created inside run, so getMessage returns null until the thread has started.
                message = new android.os.Message();
                Bundle b = new Bundle();
                try {
                    if(!cancelled) {
                        Log.d("Guidebook", "serviceRequest for url: "+url);
                        String resp = openURL(url, params, httpMethod);
                        // openURL gives null only on a refused connection or a cancel; a non-200
                        // response gives an empty string, which still reports finished 1 with an
                        // empty Stream.
                        if(resp != null ){
                            b.putInt("finished", 1);
                        }else{
                            b.putInt("finished", -1);
                            b.putString("error", "Error no internet connection found.");
                        }
                        b.putString("Stream", resp);
                        b.putString("URL", url);
                    } else {
                        // Cancelled before the thread ran: finished -1 with no Stream and no error
                        // text.
                        b.putInt("finished", -1);
                    }
                } catch (MalformedURLException e) {
                    b.putInt("finished", -1);
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    b.putInt("finished", -1);
                    e.printStackTrace();
                } catch (IOException e) {
                    // Only I/O failures add error text; a runtime exception other than
                    // NullPointerException ends the thread without sending any message.
                    b.putInt("finished", -1);
                    b.putString("error", "Error no internet connection available.");
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    b.putInt("finished", -1);
                    e.printStackTrace();
                }

                message.setData(b);
                if(finishedHandler != null) finishedHandler.sendMessage(message);
            }
        };
        mThread.start();
    }

    public android.os.Message getMessage() {
        return message;
    }

    /**
     * Checked before connecting, before a POST body is sent and after the response is read, so a
     * read already under way still finishes but its body is dropped.
     */
    public void cancel() {
        cancelled = true;
    }

    public static String getGBServiceURL() {
        return gbServiceURL;
    }
    /**
     * Joins entries as key=value with '&', each side URL-encoded: {code: "A B"} gives "code=A+B".
     * A null Bundle gives "", so a GET URL then ends in "?".
     */
    public static String encodeUrl(Bundle parameters) {
        if (parameters == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : parameters.keySet()) {
            if (first) first = false; else sb.append("&");
            sb.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(parameters.getString(key)));
        }
        return sb.toString();
    }    
    /**
     * Writes only entries without a byte array, each as a form-data header line, a blank line, the
     * value and then the next boundary line; openURL writes the opening boundary before it. For
     * {a: "1"} and boundary X the text is the header naming "a", CRLF CRLF, 1, CRLF, --X, CRLF.
     */
    public static String encodePostBody(Bundle parameters, String boundary) {
        if (parameters == null) return "";
        StringBuilder sb = new StringBuilder();

        for (String key : parameters.keySet()) {
            if(parameters.getByteArray(key) == null){
                sb.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + parameters.getString(key));
                sb.append("\r\n" + "--" + boundary + "\r\n");
            }
        }
        return sb.toString();
    }

    /**
     * The User-Agent joins the app's versionName, the gb_version integer, the device model, the
     * Android release and the default locale; NameNotFoundException from the package lookup
     * propagates to the request thread.
     */
    public HttpURLConnection setHeaders(HttpURLConnection conn) throws PackageManager.NameNotFoundException {
        PackageInfo myInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        String userAgent = "Guidebook/"+myInfo.versionName + "_" + context.getResources().getInteger(R.integer.gb_version) + " (" + android.os.Build.MODEL + "; Android " + android.os.Build.VERSION.RELEASE + "; " + Locale.getDefault().toString() + ")";

        conn.setRequestProperty("Accept", "*/*");
        conn.setRequestProperty("Accept-Language", "en-us");
        conn.setRequestProperty("User-Agent", userAgent);
        conn.setRequestProperty("X-GB-UID", UID);
        conn.setRequestProperty("X-GB-SUID", UIDHash);
        conn.setRequestProperty("Connection", "close");
        return conn;
    }
    public String openURL(String url, Bundle params, String httpMethod) throws MalformedURLException, IOException, PackageManager.NameNotFoundException {
        String strBoundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
        String endLine = "\r\n";
        HttpURLConnection conn;

        // Any method other than POST sends no body and keeps HttpURLConnection's default GET, and
        // only "GET" gets the query string.
        if (httpMethod.equals("GET")) {
            url = url + "?" + encodeUrl(params);
        }
        if(cancelled) return null;

        conn = (HttpURLConnection) new URL(url).openConnection();

        conn = setHeaders(conn);
        if (httpMethod.equals("POST")) {
                try {
                        conn.setRequestMethod("POST");
                } catch(ProtocolException e) {
                        e.printStackTrace();
                }

                // Byte-array entries are split off here and written after the text parts as file
                // parts.
                Bundle dataparams = new Bundle();
                for (String key : params.keySet()) {
                    if(params.getByteArray(key) != null){
                        dataparams.putByteArray(key, params.getByteArray(key));
                    }
                }
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + strBoundary);

                conn.setDoOutput(true);
                conn.setDoInput(true);

                if (cancelled) {
                    return null;
                }

                // start connection
                conn.connect();

                OutputStream os = new BufferedOutputStream(conn.getOutputStream());
                // write first boundary
                os.write(("--" + strBoundary + endLine).getBytes());

                //write text content
                os.write(encodePostBody(params, strBoundary).getBytes());
                os.write((endLine + "--" + strBoundary + endLine).getBytes());

                // write images to stream
                if(!dataparams.isEmpty()){
                    for (String key : dataparams.keySet()) {

                        // Every file part is named by its key, with filename "file" and type
                        // image/jpg.
                        os.write(("Content-Disposition: form-data; name=\"" +  key + "\"; filename=\"" + "file" + "\"" + endLine).getBytes());
                        os.write(("Content-Type: image/jpg" + endLine + endLine).getBytes());
                        // write the image to stream
                        os.write(dataparams.getByteArray(key));
                        // write end line and the start new boundary
                        os.write((endLine + "--" + strBoundary + endLine).getBytes());
                    }
                }

                // write the closing delimiter
                os.write((endLine + "--" + strBoundary + "--" + endLine).getBytes());
                os.flush();
        }

        // Stays empty unless the status is 200 OK, so other status codes come back as "" rather
        // than null.
        String response = "";
        try {
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                Log.d("Guidebook", "Reading response from http request");
                response = read(conn.getInputStream());
            }
        } catch (ConnectException e) {
            // there is no gb connection
            Log.e("Guidebook", "Cound not connect to guidebook");
            // Only a refused connection maps to null here; other IOExceptions propagate to the
            // thread, which reports finished -1 with error text.
            return null;
        }

        conn.disconnect();
        // A cancel that arrives while the response was being read discards the body.
        if (cancelled) {
            response = null;
        }
        return response;
    }

    /**
     * Line breaks are dropped: a body "a\nb" comes back as "ab". Bytes are decoded as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        r.close();
        in.close();
        return sb.toString();
    }
}
