/*
 * Starts the JavaFX application. When online, it logs install and run events to the REST service,
 * then fills in a default database endpoint and sets up logging and the window. It shows a splash
 * window while a background task waits. When that task succeeds, the primary stage shows the login
 * page or the front page, depending on whether a username and password are stored. Later page
 * switches go through showFrontPage and showLoginPage, which replace the root of the shared static
 * scene, so they rely on start having built it first. currentPage records which page is up, and
 * closeProgram uses it to decide whether to save the window size.
 */
package org.pritara;

import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.prefs.BackingStoreException;

import javafx.application.Application;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.pritara.loginPage.loginPageController;
import org.pritara.settings.straboPrefs;
import org.pritara.splash.splashPageController;
import org.pritara.straboREST.straboREST;
import org.pritara.util.LastChanceExceptionHandler;
import org.pritara.util.straboMicroLogger;
import org.pritara.util.straboMicroUtil;

/**
 * JavaFX App
 */
public class App extends Application {

	/**
	 * Shared by every page: start creates it once, later page switches only replace its root, and
	 * closeProgram reads its size and window.
	 */
	public static Scene scene;
	public Stage stage = new Stage();

	static FrontPageController frontPageController;
	/**
	 * Set to "login" or "main" once a page is shown, and stays null while the splash is up.
	 */
	String currentPage = null;
	public static String fileToLoad = ""; // Path of a file passed on the command line

	String thisVersion = "1.0.0";
	/**
	 * Set only in the online branch of start and read by the splash task; offline it stays null,
	 * so the task waits the full 1500 ms.
	 */
	String emailAddress = null;
	
	@Override
	public void start(Stage stage) throws IOException, BackingStoreException {
		
		// The install is logged once per version, because the stored version is updated right
		// after, so the next start with the same thisVersion skips this block.
		if(straboREST.isOnline() && ! straboPrefs.getString("version").equals(thisVersion)) {
			straboMicroLogger.getInstance().logInfo( "Log install..." );
			// This local shadows the field; the field is set separately below, where it also
			// drives the splash timing.
			String emailAddress = straboPrefs.getString("username");
			if(emailAddress.contentEquals("")) { emailAddress = "new user / not logged in"; }
			straboREST.doLogInstall(thisVersion, emailAddress);
			straboPrefs.setString("version", thisVersion);
		}
		if(straboREST.isOnline()) {
			// Don't record runs from the developer account
			emailAddress = straboPrefs.getString("username");
			if(! emailAddress.equals("dev.account@mail.example")) {
				if(emailAddress.contentEquals("")) { emailAddress = "new user / not logged in"; }
				straboREST.doLogApplicationRun(thisVersion, emailAddress);
			}
		}
		
		// Set dbEndPoint to the default
		if(straboPrefs.getString("dbEndpointURL").equals("")) {
			straboPrefs.setString("dbEndpointURL", "https://pritara.org/db");
		}
		
		straboMicroUtil.createHomeDir();

		straboMicroLogger.getInstance().logInfo( "Starting App..." );
		
		// Check for any uncaught exceptions...
		Thread.setDefaultUncaughtExceptionHandler(new LastChanceExceptionHandler());
		stage.getProperties().put("hostServices", this.getHostServices());

		// Upper left Corner Image
		Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
		stage.getIcons().add(upperLeftImage);
		
		// Consuming the event keeps the window open, so the window closes only through
		// closeProgram after the user confirms.
		stage.setOnCloseRequest(e -> {
			e.consume();
			closeProgram();
		});
		
		FXMLLoader splashLoader = new FXMLLoader(App.class.getResource("splash.fxml"));
		Parent parent = (Parent)splashLoader.load();
		splashPageController splashController = (splashPageController)splashLoader.getController();
		splashController.setLabel("VERSION " + thisVersion);
		
		final Stage splashStage = new Stage(StageStyle.DECORATED);
		splashStage.initStyle(StageStyle.UNDECORATED);
		splashStage.setScene(new Scene(parent));
		Image upperLeftSplashImage = new Image("org/pritara/images/app_icon.png");
		splashStage.getIcons().add(upperLeftSplashImage);
		// Modal and undecorated, so the splash blocks input to the application's other windows
		// until the task closes it.
		splashStage.initModality(Modality.APPLICATION_MODAL);
		splashStage.show();
		
		// Runs off the FX thread so the splash stays responsive; the delay only keeps the splash
		// visible, 10 ms instead of 1500 ms for the developer account.
		Task<Void> sleeper = new Task<Void>() {
			@Override
			protected Void call() throws Exception {
				try {if(!"dev.account@mail.example".equals(emailAddress)) { Thread.sleep(1500);}else{Thread.sleep(10);}} catch (InterruptedException e) { }
				return null;
			}
		};
		
		App thisApp = this;
		// onSucceeded runs on the FX thread, so this handler may build scenes and show the stage.
		sleeper.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				splashStage.close();
				
				// If there is no username and password -- we move to the login page...
				String username = straboPrefs.getString("username");
				String password = straboPrefs.getString("password");
				
				// Either value being empty sends the user to the login page; both must be
				// non-empty to skip it.
				if(username.equals("") || password.equals("")) {
					 /// login page
					FXMLLoader loader = new FXMLLoader(App.class.getResource("loginPage.fxml"));
					Parent layout = null;
					try {
						layout = loader.load();
					} catch (IOException e) {
						e.printStackTrace();
					}
					loginPageController controller = loader.getController();
					controller.setApp(thisApp);
					controller.setDbEndpointURL(straboPrefs.getString("dbEndpointURL"));
					
					// The one Scene is made here, and later page switches reuse it through
					// setRoot.
					scene = new Scene(layout);
					stage.setScene(scene);
					stage.show();
					
					// Called after show, once the layout sits in a shown window.
					controller.initialSetup();
					currentPage = "login";
				}else {
					// GO straight to main app...
					// front page
					FXMLLoader loader = new FXMLLoader(App.class.getResource("frontPage.fxml"));
					Parent layout = null;
					try {
						layout = loader.load();
					} catch (IOException e) {
						e.printStackTrace();
					}
					FrontPageController controller = loader.getController();
					frontPageController = controller;
					frontPageController.setThisVersion(thisVersion);
					frontPageController.setupPreferences();
					frontPageController.setApp(thisApp);
					
					scene = new Scene(layout);
					stage.setScene(scene);

					stage.show();

					frontPageController.doMakeBig();

					try {
						frontPageController.doSetupFrontPage();
						// A command-line file is opened only after the front page is fully set up.
						openFileToLoad();
					} catch (IOException e) {
						e.printStackTrace();
					}
					currentPage = "main";
				}
			}
		});
		new Thread(sleeper).start();
	}
	
	public void showApp() throws IOException {
		
	}
	
	public void showFrontPage() throws IOException {
		// front page
		FXMLLoader loader = new FXMLLoader(App.class.getResource("frontPage.fxml"));
		Parent layout = null;
		straboMicroLogger.getInstance().logSevere("foo");
		layout = loader.load();
		FrontPageController controller = loader.getController();
		frontPageController = controller;
		frontPageController.setThisVersion(thisVersion);
		frontPageController.setupPreferences();
		frontPageController.setApp(this);
		scene.setRoot(layout);
		// Builds the controls' skins now, as show() does at start: the image's scroll pane then
		// holds its content in the scene, which doSetupFrontPage and the load reach for the window.
		layout.applyCss();
		
		controller.doMakeBig();
		controller.doSetupFrontPage();
		openFileToLoad();
		currentPage = "main";
	}

	/**
	 * A .smz named on the command line opens once, on the first front page (after the login page
	 * when no login is stored), as File > Open does; until then FrontPageController.initialize
	 * doesn't show the last project, which the load would clear under it.
	 */
	void openFileToLoad() {
		if(new File(fileToLoad).isFile()) {
			try { frontPageController.doLoadLocalFile(new File(fileToLoad)); } catch (InterruptedException e) { e.printStackTrace(); }
			// Cleared only after a load attempt, so a path that is not a file is tested again at
			// each front page.
			fileToLoad = "";
		}
	}
	
	public void showLoginPage() throws IOException {
		 // login page
		FXMLLoader loader = new FXMLLoader(App.class.getResource("loginPage.fxml"));
		Parent layout = null;
		layout = loader.load();
		loginPageController controller = loader.getController();
		controller.setApp(this);
		controller.setDbEndpointURL(straboPrefs.getString("dbEndpointURL"));
		scene.setRoot(layout);
		controller.initialSetup();
		currentPage = "login";
	}


	public static void main(String[] args) {
		System.out.println("Starting app...");
		if(args.length > 0) {
			// Arguments are joined with spaces, so a path split by the shell at its spaces is put
			// back together: the arguments My and Project.smz give "My Project.smz".
			fileToLoad = String.join(" ", args);
			String incomingFile = String.join(" ", args);
			File f = new File(incomingFile);
			if(f.isFile()){
				System.out.println("Try to load file " + f.toString());
				fileToLoad = incomingFile;
			}
		}
		
		launch();
	}
	
	private void closeProgram() {
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setTitle("");
		alert.setHeaderText("Are you sure you want to Exit?");
		Optional<ButtonType> result = alert.showAndWait();
		// Dismissing the dialog leaves the Optional empty and the window open; only OK closes it.
		result.ifPresent(response -> {
			if (response == ButtonType.OK) {
				// The window size is saved, as stageWidth and stageHeight, only when leaving from
				// the main page.
				if(currentPage .equals("main")) {
					straboPrefs.setString("stageWidth", Double.toString(scene.getWidth()));
					straboPrefs.setString("stageHeight", Double.toString(scene.getHeight()));
				}
				Stage thisStage = (Stage) scene.getWindow();
				thisStage.close();
			} else {
				System.out.println("Cancel Pressed.");
			}
		});
	}

}
