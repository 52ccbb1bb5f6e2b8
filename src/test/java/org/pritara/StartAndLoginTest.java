package org.pritara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pritara.FxTestSupport.*;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pritara.settings.straboPrefs;

/**
 * Job 1 and 2: the program starts with its splash, shows the login page when no login is stored,
 * refuses a blank field and a wrong password with its own messages, and opens the front page
 * after signing in against the server stand-in.
 */
public class StartAndLoginTest {

    @BeforeAll
    static void setUp() throws Exception {
        startFx();
        resetUser();
        straboPrefs.setString("dbEndpointURL", serverEndpoint());
    }

    @Test
    void startShowsLoginAndSignsIn() {
        Stage stage = onFx(Stage::new);
        App app = onFx(App::new);
        fx(() -> app.start(stage));

        Stage splash = waitForWindowWith("versionLabel");
        assertEquals("VERSION 1.0.0", ((Label) node(splash, "versionLabel")).getText());

        Stage login = waitForWindowWith("emailTF");
        assertTrue(login == stage);

        later(() -> fireText(login, "Log In"));
        press(waitForAlert("Username and Password Cannot be blank."), ButtonType.OK);

        fx(() -> {
            ((TextField) node(login, "emailTF")).setText("geologist@pritara.example");
            ((TextField) node(login, "passwordTF")).setText("wrong");
        });
        later(() -> fireText(login, "Log In"));
        press(waitForAlert("Incorrect username or password entered."), ButtonType.OK);
        assertEquals("", onFx(() -> ((TextField) node(login, "passwordTF")).getText()));

        fx(() -> ((TextField) node(login, "passwordTF")).setText("schist-2024"));
        later(() -> fireText(login, "Log In"));
        waitForWindowWith("loggedInLabel");
        assertEquals("Logged in as geologist@pritara.example", onFx(() -> ((Label) node(stage, "loggedInLabel")).getText()));
        assertEquals("schist-2024", straboPrefs.getString("password"));
        closeOtherWindows();
    }
}
