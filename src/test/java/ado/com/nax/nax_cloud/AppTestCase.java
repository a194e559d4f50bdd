package ado.com.nax.nax_cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.widget.EditText;

import ado.com.nax.nax_cloud_hardware_access.BlueToothHandler;
import ado.com.nax.nax_cloud_hardware_access.GenericPrinter;
import ado.com.nax.nax_cloud_security.OkHttpHandler;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import javax.net.SocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import standin.NaxServer;

/**
 * Runs the app as a user would: from MainActivity, through its screens, against the server's
 * stand-in on a free loopback port, with one paired Bluetooth printer. As on a phone, each test
 * starts with nothing remembered of paired printers, network use on the main thread throws, and a
 * thread of the app that throws fails the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static final String PRINTER_NAME = "RPP02N";
    static final String PRINTER_MAC = "00:11:22:33:44:55";

    MockWebServer server;
    BluetoothDevice printer;
    final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServerAndPrinter() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
        OkHttpHandler.setBuilder(new OkHttpClient.Builder().socketFactory(OFF_MAIN_THREAD));
        forget(BlueToothHandler.class, "pairedDevices");
        forget(GenericPrinter.class, "printingDevice");
        server = NaxServer.start(0, "api");
        printer = ShadowBluetoothDevice.newInstance(PRINTER_MAC);
        shadowOf(printer).setName(PRINTER_NAME);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    @After
    public void stopServer() throws IOException {
        Thread.setDefaultUncaughtExceptionHandler(null);
        server.shutdown();
        if (!crashes.isEmpty()) {
            throw new AssertionError("a thread of the app crashed", crashes.get(0));
        }
    }

    /** Clears what a new process of the app would not remember. */
    static void forget(Class<?> type, String staticField) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    static void offMainThread() {
        if (Looper.getMainLooper().isCurrentThread()) {
            throw new NetworkOnMainThreadException();
        }
    }

    /** Client sockets that, as Android's do, refuse to connect, read or write on the main thread. */
    static final SocketFactory OFF_MAIN_THREAD = new SocketFactory() {
        @Override
        public Socket createSocket() {
            return new Socket() {
                @Override
                public void connect(SocketAddress endpoint, int timeout) throws IOException {
                    offMainThread();
                    super.connect(endpoint, timeout);
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    return new FilterInputStream(super.getInputStream()) {
                        @Override
                        public int read(byte[] buffer, int offset, int length) throws IOException {
                            offMainThread();
                            return super.read(buffer, offset, length);
                        }
                    };
                }

                @Override
                public OutputStream getOutputStream() throws IOException {
                    return new FilterOutputStream(super.getOutputStream()) {
                        @Override
                        public void write(byte[] buffer, int offset, int length) throws IOException {
                            offMainThread();
                            out.write(buffer, offset, length);
                        }
                    };
                }
            };
        }

        Socket connected(SocketAddress endpoint) throws IOException {
            Socket socket = createSocket();
            socket.connect(endpoint);
            return socket;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return connected(new InetSocketAddress(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return connected(new InetSocketAddress(host, port));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return connected(new InetSocketAddress(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return connected(new InetSocketAddress(address, port));
        }
    };

    /**
     * Has the stand-in change its answers on the paths that contain the given text, as a server of
     * another version might. Call it before logging in: the stand-in starts anew.
     */
    void changeAnswers(String path, UnaryOperator<String> change) throws IOException {
        NaxServer nax = new NaxServer("api");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse answer = nax.dispatch(request);
                return request.getPath().contains(path) ? answer.setBody(change.apply(answer.getBody().readUtf8())) : answer;
            }
        });
    }

    /** Idles the main looper until the condition holds, while the app's own threads work. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a call of the app's client off the main thread, as the app does, and waits for its answer. */
    static String answerOf(String what, Callable<String> call) {
        String[] answer = new String[1];
        new Thread(() -> {
            try {
                answer[0] = call.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).start();
        waitUntil(what, () -> answer[0] != null);
        return answer[0];
    }

    /** The activity that the given one started, once it has started it, now created and shown. */
    static <T extends Activity> T nextActivity(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        waitUntil(type.getSimpleName() + " to start", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!started[0].getComponent().getClassName().equals(type.getName())) {
            fail("Started " + started[0].getComponent().getClassName() + " instead of " + type.getName());
        }
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    static AlertDialog latestAlertDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return (AlertDialog) dialog;
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the stand-in's address through MainActivity's server settings dialog. */
    void saveServerSettings(MainActivity main) {
        saveServerSettings(main, "http://" + InetAddress.getLoopbackAddress().getHostAddress(), server.getPort());
    }

    static void saveServerSettings(MainActivity main, String domain, int port) {
        shadowOf(main).clickMenuItem(R.id.action_settings_main);
        AlertDialog settings = latestAlertDialog();
        ((EditText) settings.findViewById(R.id.editTextServerDomain)).setText(domain);
        ((EditText) settings.findViewById(R.id.editTextServerPort)).setText(String.valueOf(port));
        ((EditText) settings.findViewById(R.id.editTextServerResourceDir)).setText("api");
        click(settings, DialogInterface.BUTTON_POSITIVE);
    }

    /** Starts the manifest's launcher activity, as the phone's launcher does. */
    MainActivity startApp() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    void typeCredentials(MainActivity main, String user, String password) {
        ((EditText) main.findViewById(R.id.editTextLoginUser)).setText(user);
        ((EditText) main.findViewById(R.id.editTextLoginPassword)).setText(password);
    }

    /** Starts the app, points it at the stand-in and logs in as the seller of the seed data. */
    PrincipalMenu logIn() {
        MainActivity main = startApp();
        saveServerSettings(main);
        typeCredentials(main, "vendedor1", "clave123");
        main.findViewById(R.id.buttonLogin).performClick();
        PrincipalMenu menu = nextActivity(main, PrincipalMenu.class);
        // The login gave the client a builder of its own, and its connections are pooled.
        OkHttpHandler.getBuilder().socketFactory(OFF_MAIN_THREAD).build().connectionPool().evictAll();
        return menu;
    }

    /** Chooses the saved printer type, as the printer setup dialog does. */
    static void usePrinterType(Activity activity, String type) {
        SettingsHelper.savePrinterName(activity, PRINTER_NAME);
        SettingsHelper.saveBluetoothAddress(activity, PRINTER_MAC);
        SettingsHelper.savePrinterType(activity, type);
    }

    /** Collects what the app writes to the printer's Bluetooth socket until the app closes it. */
    class TicketReader extends Thread {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final InputStream sink;

        TicketReader() throws IOException {
            BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
            sink = shadowOf(socket).getOutputStreamSink();
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            byte[] buffer = new byte[512];
            try {
                for (int read; (read = sink.read(buffer)) != -1; ) {
                    synchronized (bytes) {
                        bytes.write(buffer, 0, read);
                    }
                }
            } catch (IOException closed) {
                // The writer closed the socket or ended.
            }
        }

        String text() {
            synchronized (bytes) {
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        }

        /** The ticket once the text that ends it has arrived. */
        String awaitTicket(String end) {
            waitUntil("the ticket to print", () -> text().contains(end));
            return text();
        }
    }
}
