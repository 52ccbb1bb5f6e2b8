package org.pritara;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.pritara.settings.straboPrefs;

/**
 * Shared by the tests: starts the JavaFX toolkit once, runs code on its thread, finds the windows
 * that the program opens (modal dialogs run their own nested event loop, so they are driven from
 * the test thread), and starts the project server's stand-in of stubs/ on a free loopback port.
 */
public final class FxTestSupport {

    private static boolean started = false;
    private static Process server = null;
    private static String endpoint = null;

    private FxTestSupport() { }

    public interface FxAction { void run() throws Exception; }

    public static synchronized void startFx() {
        if (!started) {
            Platform.startup(() -> { });
            Platform.setImplicitExit(false);
            started = true;
        }
    }

    /** Runs on the FX thread and waits for the result; an exception is rethrown here. */
    public static <T> T onFx(Callable<T> action) {
        if (Platform.isFxApplicationThread()) {
            try { return action.call(); } catch (Exception e) { throw new RuntimeException(e); }
        }
        CompletableFuture<T> future = new CompletableFuture<>();
        Platform.runLater(() -> {
            try { future.complete(action.call()); } catch (Throwable t) { future.completeExceptionally(t); }
        });
        try {
            return future.get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        }
    }

    public static void fx(FxAction action) {
        onFx(() -> { action.run(); return null; });
    }

    /** Posts an action that may open a modal window (showAndWait), without waiting for it. */
    public static void later(FxAction action) {
        Platform.runLater(() -> {
            try { action.run(); } catch (Exception e) { throw new RuntimeException(e); }
        });
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            if (onFx(condition::getAsBoolean)) { return; }
            sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The showing window whose scene holds a node with this fx:id. */
    public static Stage waitForWindowWith(String fxId) {
        return waitForWindow("a window with #" + fxId, w -> w.getScene() != null && w.getScene().lookup("#" + fxId) != null);
    }

    public static Stage waitForWindow(String what, Predicate<Window> test) {
        Stage[] found = new Stage[1];
        waitUntil(what, () -> {
            for (Window w : new ArrayList<>(Window.getWindows())) {
                if (w.isShowing() && w instanceof Stage && test.test(w)) { found[0] = (Stage) w; return true; }
            }
            return false;
        });
        return found[0];
    }

    /** The dialog pane (Alert) showing now whose header holds this text. */
    public static DialogPane waitForAlert(String headerPart) {
        Stage stage = waitForWindow("an alert saying " + headerPart, w -> w.getScene() != null
                && w.getScene().getRoot() instanceof DialogPane
                && String.valueOf(((DialogPane) w.getScene().getRoot()).getHeaderText()).contains(headerPart));
        return (DialogPane) stage.getScene().getRoot();
    }

    public static void press(DialogPane pane, ButtonType type) {
        fx(() -> ((ButtonBase) pane.lookupButton(type)).fire());
    }

    /** Presses the button of the alert whose text is this (for the program's own ButtonTypes). */
    public static void press(DialogPane pane, String buttonText) {
        fx(() -> {
            for (ButtonType type : pane.getButtonTypes()) {
                if (type.getText().equals(buttonText)) { ((ButtonBase) pane.lookupButton(type)).fire(); return; }
            }
            throw new AssertionError("no button " + buttonText);
        });
    }

    @SuppressWarnings("unchecked")
    public static <N extends Node> N node(Window window, String fxId) {
        return onFx(() -> (N) window.getScene().lookup("#" + fxId));
    }

    public static void fire(Window window, String fxId) {
        fx(() -> ((ButtonBase) window.getScene().lookup("#" + fxId)).fire());
    }

    /** Fires the button, hyperlink or menu-less control of that window that shows this text. */
    public static void fireText(Window window, String text) {
        fx(() -> {
            ButtonBase button = findText(window.getScene().getRoot(), text);
            if (button == null) { throw new AssertionError("no button " + text); }
            button.fire();
        });
    }

    private static ButtonBase findText(Node node, String text) {
        if (node instanceof ButtonBase && text.equals(((ButtonBase) node).getText())) { return (ButtonBase) node; }
        if (node instanceof javafx.scene.Parent) {
            for (Node child : ((javafx.scene.Parent) node).getChildrenUnmodifiable()) {
                ButtonBase found = findText(child, text);
                if (found != null) { return found; }
            }
        }
        if (node instanceof javafx.scene.control.ScrollPane && ((javafx.scene.control.ScrollPane) node).getContent() != null) {
            return findText(((javafx.scene.control.ScrollPane) node).getContent(), text);
        }
        return null;
    }

    /** Closes every window but the given ones. */
    public static void closeOtherWindows(Window... keep) {
        fx(() -> {
            List<Window> kept = List.of(keep);
            for (Window w : new ArrayList<>(Window.getWindows())) {
                if (!kept.contains(w) && w instanceof Stage) { ((Stage) w).close(); }
            }
        });
    }

    public static void sleep(long millis) {
        try { Thread.sleep(millis); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    /** Clears the stored preferences and the program's folders under the test user.home. */
    public static void resetUser() throws Exception {
        straboPrefs.clearPrefs();
        File documents = new File(System.getProperty("user.home"), "Documents");
        if (documents.exists()) {
            try (var walk = Files.walk(documents.toPath())) {
                walk.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
            }
        }
    }

    /**
     * Starts stubs/pritara_server.py once on a free loopback port, and returns its DB endpoint
     * (http://127.0.0.1:port/db).
     */
    public static synchronized String serverEndpoint() throws IOException {
        if (endpoint == null) {
            File state = Files.createTempDirectory("pritara-server").toFile();
            server = new ProcessBuilder("python3", "stubs/pritara_server.py", "--port", "0", "--state-dir", state.getPath())
                    .redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
            Matcher m = Pattern.compile("(http://127\\.0\\.0\\.1:\\d+/db)").matcher(out.readLine());
            if (!m.find()) { throw new IOException("the server stand-in did not start"); }
            endpoint = m.group(1);
            Thread drain = new Thread(() -> { try { while (out.readLine() != null) { } } catch (IOException e) { } });
            drain.setDaemon(true);
            drain.start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        }
        return endpoint;
    }

    /** Signs in as the stand-in's account, as the login page stores it. */
    public static void signIn() throws IOException {
        straboPrefs.setString("dbEndpointURL", serverEndpoint());
        straboPrefs.setString("username", "geologist@pritara.example");
        straboPrefs.setString("password", "schist-2024");
    }

    /** The stand-in's state directory (stored uploads and logs), read off its command line. */
    public static synchronized File serverStateDir() throws IOException {
        serverEndpoint();
        List<String> args = List.of(server.info().arguments().orElseThrow());
        return new File(args.get(args.indexOf("--state-dir") + 1));
    }

    /** A DB endpoint on a loopback port where nothing listens: the server is down. */
    public static String deadEndpoint() throws IOException {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/db";
        }
    }

    /** Starts the program as its launcher does (App.start on a new stage) and returns that stage. */
    public static Stage startApp() {
        Stage stage = onFx(Stage::new);
        App app = onFx(App::new);
        fx(() -> app.start(stage));
        return stage;
    }

    /** Fires the item with this text of the window's menu bar (posted: it may open a modal window). */
    public static void fireMenuItem(Window window, String text) {
        javafx.scene.control.MenuItem item = onFx(() -> {
            for (javafx.scene.control.Menu menu : ((javafx.scene.control.MenuBar) window.getScene().lookup(".menu-bar")).getMenus()) {
                for (javafx.scene.control.MenuItem i : menu.getItems()) { if (text.equals(i.getText())) { return i; } }
            }
            throw new AssertionError("no menu item " + text);
        });
        later(item::fire);
    }

    /** Clicks the label (or other labeled node) of that window that shows this text (posted). */
    public static void clickText(Window window, String text) {
        Node target = onFx(() -> window.getScene().getRoot().lookupAll(".label").stream()
                .filter(n -> text.equals(((javafx.scene.control.Labeled) n).getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no label " + text)));
        later(() -> javafx.event.Event.fireEvent(target, new javafx.scene.input.MouseEvent(javafx.scene.input.MouseEvent.MOUSE_CLICKED,
                1, 1, 1, 1, javafx.scene.input.MouseButton.PRIMARY, 1, false, false, false, false, false, false, false, false, false, true, null)));
    }

    /**
     * Starts another stand-in that serves the data files of dataDir (a copy of stubs/data, e.g.
     * with another version.json), and returns its DB endpoint. It is stopped when the tests end.
     */
    public static String startServer(File dataDir) throws IOException {
        File state = Files.createTempDirectory("pritara-server").toFile();
        Process other = new ProcessBuilder("python3", "stubs/pritara_server.py", "--port", "0", "--state-dir", state.getPath(),
                "--data-dir", dataDir.getPath()).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(other::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(other.getInputStream(), StandardCharsets.UTF_8));
        Matcher m = Pattern.compile("(http://127\\.0\\.0\\.1:\\d+/db)").matcher(String.valueOf(out.readLine()));
        if (!m.find()) { throw new IOException("the server stand-in did not start"); }
        Thread drain = new Thread(() -> { try { while (out.readLine() != null) { } } catch (IOException e) { } });
        drain.setDaemon(true);
        drain.start();
        return m.group(1);
    }
}
