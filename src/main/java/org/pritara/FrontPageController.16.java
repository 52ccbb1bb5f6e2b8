package org.pritara;
import java.io.IOException;
import java.sql.SQLException;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import org.pritara.clasticDeformationBandInfo.editClasticDeformationBandInfo;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.extinctionMicrostructureInfo.editExtinctionMicrostructureInfo;
import org.pritara.fabricInfo.editFabricInfo;
import org.pritara.faultsShearZonesInfo.editFaultsShearZonesInfo;
import org.pritara.foldInfo.editFoldInfo;
import org.pritara.fractureInfo.editFractureInfo;
import org.pritara.grainBoundaryInfo.editGrainBoundaryInfo;
import org.pritara.grainInfo.editGrainInfo;
import org.pritara.intraGrainInfo.editIntraGrainInfo;
import org.pritara.mineralogy.editMineralogy;
import org.pritara.notes.editNotes;
import org.pritara.pseudotachylyteInfo.editPseudotachylyteInfo;
import org.pritara.serverComms.serverUploadLogs;
import org.pritara.serverComms.serverUploadProject;
import org.pritara.tags.tagsList;
import org.pritara.veinInfo.editVeinInfo;

// Methods that open editing and upload windows: each loads an FXML view, passes in
// the current project, spot or micrograph, configures the controller, and shows
// the window as a modal stage.
public class FrontPageController {
    /**
     * The upload and micrograph methods read these fields at the moment they are called instead of
     * taking arguments. Both fields start null until assigned.
     */
    public ProjectMetadataType currentProject = null;
    public MicrographMetadataType currentMicrograph = null;
    
    /**
     * Opens the log upload window for currentProject and blocks until it is closed.
     */
    public void doUploadLogsToServer() throws IOException {
	    // The leading slash makes getResource look from the classpath root, not from this class's
	    // package. A new loader per call gives each window its own controller instance, so no
	    // state carries over between openings.
	    FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/serverUploadLogs.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    // getController only returns the controller after load has run, so every call on editCont
	    // must stay below the load. A failed load is caught and printed, and execution carries on
	    // with root1 still null.
	    serverUploadLogs editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
	    // currentProject is handed on as it stands, even while it is still null.
	    editCont.setCurrentProject(currentProject);
    	editCont.setupInterface();
    	
    	Stage stage12 = new Stage(StageStyle.DECORATED);
    	// getBounds covers the whole primary screen, taskbar included, no matter which screen the
    	// main window is on.
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	// keep the window within the screen height, at most 400
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 400) { modalHeight = 400.0; }
	    stage12.setScene(new Scene(root1, 600, modalHeight));
	    // With no leading slash and no scheme, Image resolves the path against the classpath. The
	    // getResource paths above use the slash form instead.
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage12.getIcons().add(upperLeftImage);
	    // initModality must be called before the stage is first shown, or JavaFX throws
	    // IllegalStateException. APPLICATION_MODAL blocks input to every other window of the
	    // application.
	    stage12.initModality(Modality.APPLICATION_MODAL);
	    // showAndWait returns only after this window is closed, so the caller resumes only once
	    // the user is done with it.
	    stage12.showAndWait();
	}

	/**
	 * Opens the project upload window for currentProject and blocks until it is closed. The size
	 * rule is the same as for the log upload: 600 wide, at most 400 high.
	 */
	public void doUploadProjectToServer() throws IOException {
	    FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/serverUploadProject.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    serverUploadProject editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
	    editCont.setCurrentProject(currentProject);
    	editCont.setupInterface();

    	Stage stage13 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 400) { modalHeight = 400.0; }
	    stage13.setScene(new Scene(root1, 600, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage13.getIcons().add(upperLeftImage);
	    stage13.initModality(Modality.APPLICATION_MODAL);
	    stage13.showAndWait();
	}
	
	/**
	 * Opens the mineralogy editor for the given spot. The view and controller are shared with the
	 * micrograph mineralogy and lithology methods.
	 */
	public void doEditSpotMineralogy(SpotMetadataType inSpot) throws IOException, SQLException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editMineralogy.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editMineralogy editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentSpot(inSpot);
	    // Every method that takes a spot passes "spot". Those that use currentMicrograph pass
	    // "micrograph". No other level is passed in this class.
	    editCont.setEditLevel("spot");
        // doSetup runs only after the back reference, the spot and the edit level have been set.
        editCont.doSetup();

		Stage stage14 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	// The editors cap the height at 750. Example: a 1080 px screen gives 930, capped to 750. A
    	// 768 px screen gives 618, which is kept.
    	if (modalHeight > 750) { modalHeight = 750.0; }
	    // Each view has a fixed width (840 here; 930, 650, 766 and 625 in other editors). Only the
	    // height follows the screen.
	    stage14.setScene(new Scene(root1, 840, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage14.getIcons().add(upperLeftImage);
	    stage14.initModality(Modality.APPLICATION_MODAL);
	    stage14.showAndWait();
	}

	public void doEditSpotGrainInfo(SpotMetadataType inSpot) throws IOException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editGrainInfo.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editGrainInfo editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
        editCont.doSetup();

		Stage stage15 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 750) { modalHeight = 750.0; }
	    stage15.setScene(new Scene(root1, 840, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage15.getIcons().add(upperLeftImage);
	    stage15.initModality(Modality.APPLICATION_MODAL);
	    stage15.showAndWait();
	}

	/**
	 * Uses the widest editor window in this class, 930 px, as does the fracture editor.
	 */
	public void doEditSpotClasticInfo(SpotMetadataType inSpot) throws IOException, SQLException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editClasticDeformationBandInfo.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editClasticDeformationBandInfo editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
        editCont.setupInterface();

		Stage stage27 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 750) { modalHeight = 750.0; }
		stage27.setScene(new Scene(root1, 930, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage27.getIcons().add(upperLeftImage);
		stage27.initModality(Modality.APPLICATION_MODAL);
		stage27.showAndWait();
	}

	public void doEditSpotFractureInfo(SpotMetadataType inSpot) throws IOException, SQLException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editFractureInfo.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editFractureInfo editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
        editCont.setupInterface();

		Stage stage28 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 750) { modalHeight = 750.0; }
		stage28.setScene(new Scene(root1, 930, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage28.getIcons().add(upperLeftImage);
		stage28.initModality(Modality.APPLICATION_MODAL);
		stage28.showAndWait();
	}

	public void doEditSpotGrainBoundaryInfo(SpotMetadataType inSpot) throws IOException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editGrainBoundaryInfo.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editGrainBoundaryInfo editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
        editCont.setupInterface();

		Stage stage29 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 750) { modalHeight = 750.0; }
		stage29.setScene(new Scene(root1, 840, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage29.getIcons().add(upperLeftImage);
		stage29.initModality(Modality.APPLICATION_MODAL);
		stage29.showAndWait();
	}

	public void doEditSpotIntraGrainInfo(SpotMetadataType inSpot) throws IOException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editIntraGrainInfo.fxml"));
	    Parent root1 = null;
	    try {
		    root1 = (Parent) fxmlLoader1.load();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    editIntraGrainInfo editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
		editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
		editCont.setupInterface();

		Stage stage35 = new Stage(StageStyle.DECORATED);
		Rectangle2D screenBounds = Screen.getPrimary().getBounds();
		Double modalHeight = screenBounds.getHeight() - 150;
		if (modalHeight > 750) { modalHeight = 750.0; }
		stage35.setScene(new Scene(root1, 650, modalHeight));
		Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
		stage35.getIcons().add(upperLeftImage);
		stage35.initModality(Modality.APPLICATION_MODAL);
		stage35.showAndWait();
	}
	
	public void doEditSpotVeinInfo(SpotMetadataType inSpot) throws IOException, SQLException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editVeinInfo.fxml"));
	    Parent root1 = null;
	    try {
		    root1 = (Parent) fxmlLoader1.load();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    editVeinInfo editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
		editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
		editCont.setupInterface();

		Stage stage16 = new Stage(StageStyle.DECORATED);
		Rectangle2D screenBounds = Screen.getPrimary().getBounds();
		Double modalHeight = screenBounds.getHeight() - 150;
		if (modalHeight > 750) { modalHeight = 750.0; }
		stage16.setScene(new Scene(root1, 650, modalHeight));
		Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
		stage16.getIcons().add(upperLeftImage);
		stage16.initModality(Modality.APPLICATION_MODAL);
		stage16.showAndWait();
	}
	
	public void doEditSpotPseudotachylyteInfo(SpotMetadataType inSpot) throws IOException, SQLException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editPseudotachylyteInfo.fxml"));
	    Parent root1 = null;
	    try {
		    root1 = (Parent) fxmlLoader1.load();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    editPseudotachylyteInfo editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
		editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
		editCont.setupInterface();

		Stage stage17 = new Stage(StageStyle.DECORATED);
		Rectangle2D screenBounds = Screen.getPrimary().getBounds();
		Double modalHeight = screenBounds.getHeight() - 150;
		if (modalHeight > 750) { modalHeight = 750.0; }
		stage17.setScene(new Scene(root1, 650, modalHeight));
		Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
		stage17.getIcons().add(upperLeftImage);
		stage17.initModality(Modality.APPLICATION_MODAL);
		stage17.showAndWait();
	}
	
	public void doEditSpotFoldInfo(SpotMetadataType inSpot) throws IOException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editFoldInfo.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editFoldInfo editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
        editCont.setupInterface();
        
		Stage stage18 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 750) { modalHeight = 750.0; }
		stage18.setScene(new Scene(root1, 840, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage18.getIcons().add(upperLeftImage);
		stage18.initModality(Modality.APPLICATION_MODAL);
		stage18.showAndWait();
	}
	
	public void doEditSpotFabricInfo(SpotMetadataType inSpot) throws IOException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editFabricInfo.fxml"));
		Parent root1 = null;
		try {
	            root1 = (Parent) fxmlLoader1.load();
	    } catch (IOException e) {
			e.printStackTrace();
	    }
		editFabricInfo editCont = fxmlLoader1.getController();
		editCont.setFrontPageController(this);
		editCont.setCurrentSpot(inSpot);
		editCont.setEditLevel("spot");
		editCont.doSetup();

		Stage stage19 = new Stage(StageStyle.DECORATED);
	    Rectangle2D screenBounds = Screen.getPrimary().getBounds();
	    Double modalHeight = screenBounds.getHeight() - 150;
	    if (modalHeight > 750) { modalHeight = 750.0; }
		stage19.setScene(new Scene(root1, 766, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage19.getIcons().add(upperLeftImage);
		stage19.initModality(Modality.APPLICATION_MODAL);
		stage19.showAndWait();
	}
	
	public void doEditSpotFaultsShearZones(SpotMetadataType inSpot) throws IOException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editFaultsShearZonesInfo.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editFaultsShearZonesInfo editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
        editCont.setupInterface();
        
		Stage stage21 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 750) { modalHeight = 750.0; }
		stage21.setScene(new Scene(root1, 840, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage21.getIcons().add(upperLeftImage);
		stage21.initModality(Modality.APPLICATION_MODAL);
		stage21.showAndWait();
	}
	
	public void doEditSpotExtinctionMicrostructureInfo(SpotMetadataType inSpot) throws IOException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editExtinctionMicrostructureInfo.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editExtinctionMicrostructureInfo editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
        editCont.setupInterface();

		Stage stage22 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 750) { modalHeight = 750.0; }
		stage22.setScene(new Scene(root1, 840, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage22.getIcons().add(upperLeftImage);
		stage22.initModality(Modality.APPLICATION_MODAL);
		stage22.showAndWait();
		
	}
	
	/**
	 * Opens the notes editor for one spot. The same view is used for micrograph notes.
	 */
	public void doEditSpotNotes(SpotMetadataType inSpot) throws IOException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editNotes.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editNotes editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
		editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
		editCont.doSetup();
		
		Stage stage28 = new Stage(StageStyle.DECORATED);
	    // No size is given, so the scene takes the preferred size of the loaded root instead of a
	    // screen-based height.
	    stage28.setScene(new Scene(root1));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage28.getIcons().add(upperLeftImage);
		stage28.initModality(Modality.APPLICATION_MODAL);
		stage28.showAndWait();
	}
	
	/**
	 * Same notes view as doEditSpotNotes, bound to currentMicrograph instead of a spot argument.
	 */
	public void doEditMicrographNotes() throws IOException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editNotes.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editNotes editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
		// currentMicrograph is passed on even when it is still null.
		editCont.setCurrentMicrograph(currentMicrograph);
	    editCont.setEditLevel("micrograph");
		editCont.doSetup();

		Stage stage28 = new Stage(StageStyle.DECORATED);
	    stage28.setScene(new Scene(root1));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage28.getIcons().add(upperLeftImage);
		stage28.initModality(Modality.APPLICATION_MODAL);
		stage28.showAndWait();
	}
	
	/**
	 * Shares editMineralogy.fxml with the spot version. Only the target and the edit level differ,
	 * and the window is the same 840 wide by at most 750 high.
	 */
	public void doEditMicrographMineralogy() throws IOException, SQLException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editMineralogy.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editMineralogy editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentMicrograph(currentMicrograph);
	    editCont.setEditLevel("micrograph");
        editCont.doSetup();

		Stage stage14 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 750) { modalHeight = 750.0; }
	    stage14.setScene(new Scene(root1, 840, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage14.getIcons().add(upperLeftImage);
	    stage14.initModality(Modality.APPLICATION_MODAL);
	    stage14.showAndWait();
	}
	
	public void doEditMicrographLithology() throws IOException, SQLException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editMineralogy.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editMineralogy editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentMicrograph(currentMicrograph);
	    editCont.setEditLevel("micrograph");
        editCont.doSetup();
	    // This is the same view and controller as doEditMicrographMineralogy. activateLithologyTab
	    // is the only extra step, made after doSetup and before the window is shown.
	    editCont.activateLithologyTab();
		Stage stage14 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 750) { modalHeight = 750.0; }
	    stage14.setScene(new Scene(root1, 840, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage14.getIcons().add(upperLeftImage);
	    stage14.initModality(Modality.APPLICATION_MODAL);
	    stage14.showAndWait();
	}
	
	public void doEditMicrographTags() throws IOException, SQLException {
		// tagsList is only opened for a micrograph here, with the "micrograph" level. No spot
		// variant exists in this class.
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/tagsList.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    tagsList editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentMicrograph(currentMicrograph);
	    editCont.setEditLevel("micrograph");
        editCont.doSetup();

		Stage stage13 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 750) { modalHeight = 750.0; }
	    stage13.setScene(new Scene(root1, 625, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage13.getIcons().add(upperLeftImage);
	    stage13.initModality(Modality.APPLICATION_MODAL);
	    stage13.showAndWait();
	}

}
