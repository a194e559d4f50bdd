/*
 * Static HTTP helper for Android activities. It builds request URLs from a shared base URL, port
 * and resource directory, and sends GET and POST requests through clients made from one shared
 * OkHttp builder. Each request method blocks while it runs, so it must be called off the main
 * thread; the loading dialog and alerts are posted to the UI thread instead. Any failure returns
 * null and is passed to notificateError, which shows an alert, appends to a log file or logs the
 * user out. setBaseResourcesURL and setPort must be called before any request, or getCompleteURL
 * throws.
 */
package ado.com.nax.nax_cloud_security;

import ado.com.nax.nax_cloud.LoadingDialog;
import ado.com.nax.nax_cloud.MainActivity;
import ado.com.nax.nax_cloud.Notifications;
import ado.com.nax.nax_cloud.R;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

public class OkHttpHandler {
    /**
     * Scheme-and-host part of every URL; getCompleteURL drops one trailing slash and throws while
     * this is null.
     */
    static String baseResourcesURL;

    public static String getBaseResourcesURL() {
        return baseResourcesURL;
    }

    public static void setBaseResourcesURL(String newBaseResourcesURL) {
        OkHttpHandler.baseResourcesURL = newBaseResourcesURL;
    }

    /**
     * One builder shared by every client that generateDefaultOkHttp makes; it is created lazily,
     * and TLS, protocol and timeout settings are written onto it again on each request, so a
     * builder passed to setBuilder has those settings overwritten.
     */
    static OkHttpClient.Builder builder;

    public static OkHttpClient.Builder getBuilder() {
        return builder;
    }

    public static void setBuilder(OkHttpClient.Builder builder) {
        OkHttpHandler.builder = builder;
    }

    /**
     * Zero counts as unset, so getCompleteURL refuses to build a URL until a nonzero port is
     * stored.
     */
    static int port;

    public static int getPort() {
        return port;
    }

    public static void setPort(int port) {
        OkHttpHandler.port = port;
    }

    /**
     * Path segment placed between host:port and the endpoint; getCompleteURL normalises this field
     * in place, turning null into "" and removing a trailing slash.
     */
    static String resourceDir = "";

    public static String getResourceDir() {
        return resourceDir;
    }

    public static void setResourceDir(String resourceDir) {
        OkHttpHandler.resourceDir = resourceDir;
    }

    public static String getCompleteURL(String endPoint) throws Exception {
        if (baseResourcesURL == null) {
            throw new Exception("Base resources URL not set");
        }

        if (port == 0) {
            throw new Exception("Base resources URL port not set");
        }

        String url;
        if (baseResourcesURL.endsWith("/")) {
            url = baseResourcesURL.substring(0, baseResourcesURL.length() - 1);
        } else {
            url = baseResourcesURL;
        }
        url = url + ":" + String.valueOf(port);
        if (resourceDir == null) {
            resourceDir = "";
        }
        if (resourceDir.endsWith("/")) {
            resourceDir = resourceDir.substring(0, resourceDir.length() - 1);
        }
        // An empty directory adds nothing, a directory that already starts with "/" is appended as
        // is, and any other directory gets a slash in front of it.
        url = resourceDir.isEmpty() || resourceDir.startsWith("/") ? url + resourceDir : url + "/" + resourceDir;
        // An endpoint with a leading slash is appended directly, so "/x" and "x" give the same
        // URL.
        return endPoint.startsWith("/") ? url + endPoint : url + "/" + endPoint;
    }

    /**
     * OkHttp request GET
     * <p>
     * Methodo of get a string from an endpoint
     *
     * @param endPoint endpoint referent to base url
     * @return string resulted from get
     *
     * @throws IOException error in io
     */
    public static String get(String endPoint, final AppCompatActivity activity) throws IOException {
        // Each call builds a new client, but every client comes from the shared builder and so has
        // the same TLS and timeout settings.
        final OkHttpClient client = generateDefaultOkHttp();
        Request.Builder builder = new Request.Builder();
        final LoadingDialog dialog = new LoadingDialog(activity);
        // Showing and dismissing are both posted from the same worker thread, so the UI thread
        // runs them in that order.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                dialog.showDialog();
            }
        });
        try {
            // Set URL relative end point
            builder = builder.url(getCompleteURL(endPoint));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Request request = builder.build();
        Response response = null;
        try {
            // Execute the request
            response = client.newCall(request).execute();
            // A non-2xx status dismisses the dialog, lets notificateError read the body and report
            // it, and returns null, so callers must treat null as failure.
            if (!response.isSuccessful()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.dissmisDialog();
                    }
                });
                notificateError(request, response, activity);
                return null;
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    dialog.dissmisDialog();
                }
            });
            // Return response string body
            return response.body().string();
        } catch (IOException e) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    dialog.dissmisDialog();
                }
            });
            notificateError(request, response, activity);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as get, but the body is decoded into an image; the URL-building failure is caught
     * inside, so only request failures reach the outer handler.
     */
    public static Bitmap getBitmap(String endPoint, final AppCompatActivity activity) throws IOException {
        OkHttpClient client = generateDefaultOkHttp();
        Request request = null;
        Response response = null;
        final LoadingDialog dialog = new LoadingDialog(activity);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                dialog.showDialog();
            }
        });
        try {
            Request.Builder builder = new Request.Builder();
            try {
                builder = builder.url(getCompleteURL(endPoint));
            } catch (Exception e) {
                e.printStackTrace();
            }
            request = builder.build();
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.dissmisDialog();
                    }
                });
                notificateError(request, response, activity);
                return null;
            }
            // BitmapFactory.decodeStream returns null for bytes it cannot decode, so a successful
            // request can still give a null image.
            Bitmap backgroundImage = BitmapFactory.decodeStream(response.body().byteStream());
            // The body was read as a stream rather than as a string, so the response is closed
            // here to release the connection.
            response.close();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    dialog.dissmisDialog();
                }
            });
            return backgroundImage;
        } catch (IOException e) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    dialog.dissmisDialog();
                }
            });
            notificateError(request, response, activity);
            return null;
        }
    }


    /**
     * OkHttp POST request
     * <p>
     * Methodo of post params to an endpoint
     *
     * @param endPoint endpoint referent to base url
     * @param params   params to send
     * @return string resulted from post
     *
     * @throws Exception error in request
     */
    public static String post(String endPoint, Map<String, String> params, final AppCompatActivity activity) throws Exception {
        // Sends the map as form fields and returns the body text, or null on any failure.
        OkHttpClient client = generateDefaultOkHttp();
        FormBody.Builder builder = new FormBody.Builder();
        // Each entry becomes one encoded form field, in the map's iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Add keys and values
            builder = builder.add(entry.getKey(), entry.getValue());
        }

        final LoadingDialog dialog = new LoadingDialog(activity);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                dialog.showDialog();
            }
        });

        RequestBody body = builder.build();

        // getCompleteURL is called outside the try block, so a missing base URL or port is thrown
        // out of post instead of being reported through notificateError.
        Request request = new Request.Builder()
                .addHeader("Content-type", "application/x-www-form-urlencoded")
                .addHeader("Accept", "application/json")
                .url(getCompleteURL(endPoint))
                .post(body)
                .build();

        Response response = null;
        try {
            // Execute the request
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.dissmisDialog();
                    }
                });
                notificateError(request, response, activity);
                return null;
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    dialog.dissmisDialog();
                }
            });
            return response.body().string();
        } catch (Exception ex) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    dialog.dissmisDialog();
                }
            });
            notificateError(request, response, activity);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * JSON variant of post: the string is sent unchanged as a UTF-8 JSON body, and the result and
     * failure handling match the form version.
     */
    public static String post(String endPoint, String jsonString, final AppCompatActivity activity) throws Exception {
        OkHttpClient client = generateDefaultOkHttp();

        final LoadingDialog dialog = new LoadingDialog(activity);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                dialog.showDialog();
            }
        });

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);

        Request request = new Request.Builder()
                .addHeader("Content-type", "application/x-www-form-urlencoded")
                .addHeader("Accept", "application/json")
                .url(getCompleteURL(endPoint))
                .post(body)
                .build();

        Response response = null;
        try {
            // Execute the request
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.dissmisDialog();
                    }
                });
                notificateError(request, response, activity);
                return null;
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    dialog.dissmisDialog();
                }
            });
            return response.body().string();
        } catch (Exception ex) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    dialog.dissmisDialog();
                }
            });
            notificateError(request, response, activity);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * OkHttp get OkHttp client default
     *
     * @return OkHttp client default
     */
    private static OkHttpClient generateDefaultOkHttp() {
        // Creates the shared builder on first use; later calls reuse it, so settings made through
        // setBuilder carry into every client.
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        // Certificates are checked against the certificate authorities that the device trusts.
        final TrustManager[] certs = new TrustManager[]{platformTrustManager()};
        try {
            // A null key-manager argument means no client certificate is offered; server
            // certificates are checked only by the platform trust manager passed in.
            final SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, certs, new SecureRandom());
            final SSLSocketFactory ssf = ctx.getSocketFactory();

            // Restricting the client to HTTP/1.1 keeps it from negotiating HTTP/2.
            builder.protocols(Arrays.asList(Protocol.HTTP_1_1));
            builder.sslSocketFactory(ssf, (X509TrustManager) certs[0]);
            // The certificate must be for the host that was asked for.
            builder.hostnameVerifier(OkHostnameVerifier.INSTANCE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Connect, read and write each time out after 60 seconds, and OkHttp may retry a failed
        // connection on another route.
        builder.connectTimeout(60, TimeUnit.SECONDS).
                readTimeout(60, TimeUnit.SECONDS).
                writeTimeout(60, TimeUnit.SECONDS).
                retryOnConnectionFailure(true);
        return builder.build();
    }

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore loads the device's default certificate
            // authorities; the first manager is cast on the assumption that it handles X.509
            // certificates.
            factory.init((KeyStore) null);
            return (X509TrustManager) factory.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            // Checked security errors are rethrown unchecked, so generateDefaultOkHttp's catch
            // block receives them and only prints them.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the logout request synchronously, so it must not run on the main thread; the result is
     * ignored and the app returns to MainActivity even if the request failed.
     */
    public static void logOut(final AppCompatActivity activity) {
        try {
            get("Auth/LogOut", activity);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(activity, MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // finished instead of stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Logs out on a thread of its own, for callers on the main thread, which may not use the
     * network.
     */
    public static void logOutInBackground(final AppCompatActivity activity) {
        // logOut does network work, so this wrapper lets UI-thread code, such as the alert builder
        // in notificateError, start it.
        new Thread() {
            @Override
            public void run() {
                logOut(activity);
            }
        }.start();
    }

    public static void notificateError(final Request request, final Response response, final AppCompatActivity activity) throws IOException {
        // The body is read here, on the caller's worker thread, since the main thread may not use
        // the network; reading it also closes the response.
        String body = "";
        try {
            // A null response means the request never completed, so there is no body to read.
            body = response == null ? "" : response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final String responseBody = body;
        // Everything from here on touches views, so it runs on the UI thread; the log file below
        // is also written on that thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                dialog.setTitle(R.string.error);
                if (response == null) {
                    dialog.setMessage(activity.getResources().getString(R.string.message_connection_error));
                    final Dialog dialogToShow = dialog.create();
                    // This code already runs on the UI thread, where runOnUiThread executes its
                    // task at once, so the connection-error alert is shown before returning.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            dialogToShow.show();
                        }
                    });
                    return;
                }
                // Java matches case labels regardless of where default is written, so this branch
                // handles every status except 401, 400, 404 and 415.
                switch (response.code()) {
                    default:
                        // The log lives in the app's internal files directory, and the header line
                        // is written only when the file is first created.
                        File logErrorFile = new File(activity.getFilesDir(), "comunitcation-error-log.txt");
                        FileWriter fileWriter = null;
                        if (!logErrorFile.exists()) {
                            try {
                                logErrorFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                fileWriter = new FileWriter(logErrorFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                fileWriter.write("Time|Response status code|RequestURL|RequestParams|ResponseHeader|ResponseBody\n");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                fileWriter.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // Append so earlier entries and the header are kept
                            fileWriter = new FileWriter(logErrorFile, true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Writes one pipe-separated row in the order of the header: time,
                            // status, URL, an empty params column, response headers and body.
                            fileWriter.write(new Date().toString() + "|"
                                    + response.code() + "|"
                                    + request.url().toString() + "|"
                                    + "|" + response.headers() + "|"
                                    + responseBody + "\n");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            fileWriter.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Unlisted status codes get this generic message after the failure has
                        // been logged.
                        dialog.setMessage(activity.getResources().getString(R.string.message_invalid_status_code));
                        break;
                    case 401:
                        // For a 401, the message is split on "::"; the first piece with its first
                        // seven characters dropped picks the level, piece 1 is shown as the error
                        // code in the title, piece 3 becomes the message, and piece 2 is not read.
                        switch (response.message().split("::")[0].substring(7)) {
                            case "1":
                                dialog.setMessage(response.message().split("::")[3]);
                                dialog.setTitle(activity.getResources().getString(R.string.error) + " - Error " + activity.getResources().getString(R.string.message_code) + response.message().split("::")[1]);
                                break;
                            case "2":
                                dialog.setMessage(response.message().split("::")[3]);
                                dialog.setTitle(activity.getResources().getString(R.string.fatal) + " - Error " + activity.getResources().getString(R.string.message_code) + response.message().split("::")[1]);
                                break;
                            case "3":
                                dialog.setMessage(response.message().split("::")[3]);
                                dialog.setTitle(activity.getResources().getString(R.string.information) + " - Error " + activity.getResources().getString(R.string.message_code) + response.message().split("::")[1]);
                                // Level "3" is informational, so the alert icon is swapped from
                                // the warning set at the start.
                                dialog.setIcon(android.R.drawable.ic_dialog_info);
                                break;
                            case "4":
                                dialog.setMessage(response.message().split("::")[3]);
                                dialog.setTitle(activity.getResources().getString(R.string.warning) + " - Error " + activity.getResources().getString(R.string.message_code) + response.message().split("::")[1]);
                                break;
                            default:
                                // Any other level is treated as a lost session: a toast is shown,
                                // a background logout starts, and the method returns without
                                // showing the alert.
                                Notifications.showToastMessage(activity, activity.getResources().getString(R.string.message_unauthorized));
                                logOutInBackground(activity);
                                return;
                        }
                        break;
                    case 400:
                        dialog.setMessage(activity.getResources().getString(R.string.message_bad_request));
                        dialog.setTitle(R.string.error);
                        break;
                    case 404:
                        // A 404 is handled like an unauthorised session: it starts a background
                        // logout and returns before the alert is created.
                        dialog.setMessage(activity.getResources().getString(R.string.message_unauthorized));
                        dialog.setTitle("Error");
                        logOutInBackground(activity);
                        return;
                    case 415:
                        dialog.setMessage(activity.getResources().getString(R.string.message_unsupported_media_type));
                        dialog.setTitle(R.string.error);
                        break;
                }
                // Reached for all paths except those that returned early, meaning the null
                // response, the unrecognised 401 levels and 404.
                dialog.create().show();
            }
        });
    }
}
