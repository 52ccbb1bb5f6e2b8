/*
 * Starts the app on a new Stage and checks each page a user passes through on the way in and out.
 * These are the splash, the login page with its blank and wrong-password alerts, and the front
 * page after signing in. It also checks a start with a stored login, the server address dialog,
 * and logging out. Before each test the user is reset and "dbEndpointURL" is set to
 * serverEndpoint(), and after each test the other windows are closed, so no test relies on
 * another's leftovers.
 */
package org.pritara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pritara.FxTestSupport.*;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.pritara.settings.straboPrefs;

/**
 * The program starts with its splash, shows the login page when no login is stored,
 * refuses a blank field and a wrong password with its own messages, and opens the front page
 * after signing in against the server stand-in. With a stored login it goes straight to the front
 * page at the stored size; the login page's server address dialog changes the DB endpoint (and
 * resets it to the default); Log Out returns to the login page.
 */
public class StartAndLoginTest {

    @BeforeAll
    static void setUp() throws Exception {
        startFx();
        resetUser();
        // The same endpoint is set again before each test, because one test saves the default
        // address into this preference.
        straboPrefs.setString("dbEndpointURL", serverEndpoint());
    }

    @BeforeEach
    void newUser() throws Exception {
        resetUser();
        straboPrefs.setString("dbEndpointURL", serverEndpoint());
    }

    @AfterEach
    void closeWindows() {
        closeOtherWindows();
    }

    @Test
    void startShowsLoginAndSignsIn() {
        // The Stage and App are built on the FX thread, as JavaFX requires for a Stage.
        Stage stage = onFx(Stage::new);
        App app = onFx(App::new);
        fx(() -> app.start(stage));

        // The splash shows first; the login page that follows reuses the stage passed to start.
        Stage splash = waitForWindowWith("versionLabel");
        assertEquals("VERSION 1.0.0", ((Label) node(splash, "versionLabel")).getText());

        Stage login = waitForWindowWith("emailTF");
        assertTrue(login == stage);

        // Posted because the button opens an alert, which the next line waits for and dismisses.
        later(() -> fireText(login, "Log In"));
        press(waitForAlert("Username and Password Cannot be blank."), ButtonType.OK);

        fx(() -> {
            ((TextField) node(login, "emailTF")).setText("geologist@pritara.example");
            ((TextField) node(login, "passwordTF")).setText("wrong");
        });
        later(() -> fireText(login, "Log In"));
        press(waitForAlert("Incorrect username or password entered."), ButtonType.OK);
        // A refused password empties the password field.
        assertEquals("", onFx(() -> ((TextField) node(login, "passwordTF")).getText()));

        fx(() -> ((TextField) node(login, "passwordTF")).setText("schist-2024"));
        later(() -> fireText(login, "Log In"));
        waitForWindowWith("loggedInLabel");
        assertEquals("Logged in as geologist@pritara.example", onFx(() -> ((Label) node(stage, "loggedInLabel")).getText()));
        // A successful login stores the password in the preferences.
        assertEquals("schist-2024", straboPrefs.getString("password"));
        closeOtherWindows();
    }

    @Test
    void startWithStoredLoginOpensFrontPageAtStoredSize() throws Exception {
        signIn();
        // The stored window size is kept as text.
        straboPrefs.setString("stageWidth", "1000.0");
        straboPrefs.setString("stageHeight", "700.0");
        Stage stage = startApp();
        waitForWindowWith("versionLabel");
        // With a stored login the front page opens in the same stage, at the stored width and
        // height.
        assertSame(stage, waitForWindowWith("loggedInLabel"));
        assertEquals("Logged in as geologist@pritara.example", onFx(() -> ((Label) node(stage, "loggedInLabel")).getText()));
        assertEquals(1000.0, onFx(stage::getWidth));
        assertEquals(700.0, onFx(stage::getHeight));
    }

    @Test
    void serverSettingsResetToDefaultAndChangeTheServer() throws Exception {
        Stage login = startApp();
        waitForWindowWith("emailTF");
        fx(() -> {
            ((TextField) node(login, "emailTF")).setText("geologist@pritara.example");
            ((TextField) node(login, "passwordTF")).setText("schist-2024");
        });

        clickText(login, "Server address...");
        Stage dialog = waitForWindowWith("dbEndpointURLTextField");
        TextField field = node(dialog, "dbEndpointURLTextField");
        assertEquals(serverEndpoint(), onFx(field::getText));
        fireText(dialog, "Reset to Default");
        // Reset to Default only fills the field; the preference changes when Save is pressed.
        assertEquals("https://pritara.org/db", onFx(field::getText));
        fireText(dialog, "Save");
        assertEquals("https://pritara.org/db", straboPrefs.getString("dbEndpointURL"));
        // The default server can't be reached from here, so the same account is refused.
        later(() -> fireText(login, "Log In"));
        press(waitForAlert("Incorrect username or password entered."), ButtonType.OK);

        clickText(login, "Server address...");
        Stage again = waitForWindowWith("dbEndpointURLTextField");
        TextField field2 = node(again, "dbEndpointURLTextField");
        assertEquals("https://pritara.org/db", onFx(field2::getText));
        // An address without a scheme turns Save (nextButton) off.
        fx(() -> field2.setText("127.0.0.1/db"));
        assertTrue(onFx(() -> node(again, "nextButton").isDisabled()));
        fx(() -> field2.setText(serverEndpoint()));
        fireText(again, "Save");
        assertEquals(serverEndpoint(), straboPrefs.getString("dbEndpointURL"));
        fx(() -> ((TextField) node(login, "passwordTF")).setText("schist-2024"));
        later(() -> fireText(login, "Log In"));
        waitForWindowWith("loggedInLabel");
    }

    @Test
    void logOutReturnsToTheLoginPage() throws Exception {
        signIn();
        Stage stage = startApp();
        waitForWindowWith("loggedInLabel");
        fireMenuItem(stage, "Log Out");
        press(waitForAlert("Are you sure you want to logout?"), ButtonType.OK);
        // Log Out swaps the login page back into the same stage and clears the stored username and
        // password to empty strings.
        waitUntil("the login page", () -> stage.getScene().lookup("#emailTF") != null);
        assertEquals("", straboPrefs.getString("username"));
        assertEquals("", straboPrefs.getString("password"));
    }
}
