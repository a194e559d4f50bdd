/*
 * Tests how OkHttpHandler reacts to failed requests: a plain 401 or a 404 logs the user out back
 * to MainActivity, 400 and 415 each show their own dialog message, and any other status shows a
 * generic message and appends an entry to a log file. Requests run on background threads through
 * getInBackground, so each test polls the UI or the log file with waitUntil. MockWebServer queues
 * one response per status, and successive requests take them in order. The static helpers
 * latestMessage and readLog are also used by the other test classes.
 */
package ado.com.nax.nax_cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ado.com.nax.nax_cloud_security.OkHttpHandler;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** OkHttpHandler.notificateError's answers to each kind of failed request. */
public class OkHttpHandlerErrorsTest extends AppTestCase {

    /**
     * An IOException becomes an AssertionError, but it is thrown on the worker thread, so the test
     * sees the outcome only through the UI state it waits for.
     */
    static void getInBackground(String endPoint, Activity activity) {
        new Thread(() -> {
            try {
                OkHttpHandler.get(endPoint, (androidx.appcompat.app.AppCompatActivity) activity);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }).start();
    }

    /**
     * Returns an empty string when no dialog or message view exists, so polling can start before
     * any dialog is shown.
     */
    static String latestMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void plainUnauthorizedAndNotFoundLogOutToMainActivity() {
        PrincipalMenu menu = logIn();
        // logOut runs off the main thread; nextActivity then expects MainActivity to be started.
        new Thread(() -> OkHttpHandler.logOut(menu)).start();
        nextActivity(menu, MainActivity.class);

        // The session has ended at the server, so the next request gets a plain 401.
        getInBackground("Generals/Branches", menu);
        nextActivity(menu, MainActivity.class);
        assertEquals("Sesión no autorizada o vencida", ShadowToast.getTextOfLatestToast());

        // An endpoint the server does not know answers 404, which must also lead back to
        // MainActivity.
        getInBackground("Generals/NoSuchList", menu);
        nextActivity(menu, MainActivity.class);
    }

    /** A MainActivity pointed at a server that answers with the given statuses. */
    MainActivity againstStatuses(MockWebServer statuses, int... codes) throws IOException {
        // Responses are enqueued first in, first out, so the n-th request receives the n-th code.
        for (int code : codes) {
            // The body comes a little after the status line, as over a slow network.
            statuses.enqueue(new MockResponse().setResponseCode(code).setBody("status " + code).setBodyDelay(100, TimeUnit.MILLISECONDS));
        }
        // The server must be started before getPort is read below.
        statuses.start(InetAddress.getLoopbackAddress(), 0);
        MainActivity main = startApp();
        // These static settings redirect every OkHttpHandler request to this server; the "api"
        // directory appears in the logged URLs as /api/Generals/....
        OkHttpHandler.setBaseResourcesURL("http://" + InetAddress.getLoopbackAddress().getHostAddress());
        OkHttpHandler.setPort(statuses.getPort());
        OkHttpHandler.setResourceDir("api");
        return main;
    }

    @Test
    public void badRequestAndUnsupportedMediaTypeShowTheirMessages() throws IOException {
        MockWebServer statuses = new MockWebServer();
        MainActivity main = againstStatuses(statuses, 400, 415);
        getInBackground("Generals/Branches", main);
        // The first request takes the 400 response and the second takes the 415, following the
        // queue order.
        waitUntil("the bad request dialog", () -> latestMessage().equals("Solicitud incorrecta"));
        getInBackground("Generals/Branches", main);
        waitUntil("the media type dialog", () -> latestMessage().equals("Tipo de contenido no soportado"));
        statuses.shutdown();
    }

    @Test
    public void anyOtherStatusIsShownAndLogged() throws IOException {
        MockWebServer statuses = new MockWebServer();
        MainActivity main = againstStatuses(statuses, 500, 503);
        // The file name is used exactly as the handler writes it in the app's files directory.
        File log = new File(main.getFilesDir(), "comunitcation-error-log.txt");
        getInBackground("Generals/Branches", main);
        waitUntil("the status dialog", () -> latestMessage().equals("El servidor respondió con un estado no válido"));
        getInBackground("Generals/Currencies", main);
        // The test waits for the 503 body because the second entry is written after the first
        // dialog is shown.
        waitUntil("the second log entry", () -> readLog(log).contains("status 503"));

        // Each entry: time, status, URL, an empty parameters field, the headers and the body.
        String entries = readLog(log);
        // The file opens with one header line naming the pipe-separated fields.
        assertTrue(entries, entries.startsWith("Time|Response status code|RequestURL|RequestParams|ResponseHeader|ResponseBody\n"));
        // (?s) lets . cross newlines; the 500 entry may be followed by more text, while the 503
        // pattern must reach the end of the file.
        assertTrue(entries, entries.matches("(?s).*\\|500\\|http://[^|]*/api/Generals/Branches\\|\\|.*\\|status 500\n.*"));
        assertTrue(entries, entries.matches("(?s).*\\|503\\|http://[^|]*/api/Generals/Currencies\\|\\|.*\\|status 503\n"));
        statuses.shutdown();
    }

    /**
     * Returns an empty string while the file does not exist, so polling can begin before the first
     * write.
     */
    static String readLog(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
