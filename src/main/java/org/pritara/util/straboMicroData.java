package org.pritara.util;

import java.io.IOException;
import java.util.Arrays;

import javafx.scene.control.TitledPane;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.AssociatedFileType;
import org.pritara.datatypes.ClasticDeformationBandInfoType;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.ExtinctionMicrostructureInfoType;
import org.pritara.datatypes.FabricInfoType;
import org.pritara.datatypes.FaultsShearZonesInfoType;
import org.pritara.datatypes.FoldInfoType;
import org.pritara.datatypes.FractureInfoType;
import org.pritara.datatypes.GrainBoundaryInfoType;
import org.pritara.datatypes.GrainInfoType;
import org.pritara.datatypes.GrainOrientationType;
import org.pritara.datatypes.GrainSizeType;
import org.pritara.datatypes.GroupMetadataType;
import org.pritara.datatypes.InstrumentType;
import org.pritara.datatypes.IntraGrainInfoType;
import org.pritara.datatypes.LinkType;
import org.pritara.datatypes.LithologyInfoType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.MineralType;
import org.pritara.datatypes.MineralogyType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.PseudotachylyteInfoType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.datatypes.SimpleCoordType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.datatypes.TagType;
import org.pritara.datatypes.VeinInfoType;
import org.pritara.datatypes.tagTrackerType;
import org.pritara.settings.straboPrefs;

public class straboMicroData {

    ///////////////////////////////////////////////////////////////////
    // CREATING NEW PROJECT ITEMS
    ///////////////////////////////////////////////////////////////////

    public static void saveNewProject(ProjectMetadataType inProject, DatasetMetadataType inDataset) throws IOException {

        // add the first dataset and all child items
        inProject.datasets = new DatasetMetadataType[] {inDataset};
        // Any datasets already on inProject are replaced by the single dataset given. The file is
        // written from inProject itself, not from getCurrentProject().
        straboMicroUtil.saveProjectToFile(inProject);

    }

    public static void saveNewSample(DatasetMetadataType inDataset, SampleMetadataType inSample, MicrographMetadataType inMicrograph) throws IOException {

        // get current file name
        String tempProjName = straboPrefs.getString("currentProjectId");

        // create new project object with updated info
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();
        // Overwrites the micrographs of the caller's sample, so the new sample holds exactly this
        // one micrograph.
        inSample.micrographs = new MicrographMetadataType[] {inMicrograph};

        // add the sample to dataset
	    DatasetMetadataType tempDataset = currentProject.getDataset(inDataset.id);
	    // An unknown dataset id adds nothing, yet the project is still saved.
	    if (tempDataset != null) {
		    // ArrayUtils.add returns a new array that must be assigned back. A null samples array
		    // becomes a one-element array.
		    tempDataset.samples = ArrayUtils.add(tempDataset.samples, inSample);
	    }

	    // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Appends without checking for an existing group with the same id. A null groups array becomes
     * a one-element array.
     */
    public static void saveNewGroup(GroupMetadataType inGroup) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // add group to project groups
        currentProject.groups = ArrayUtils.add(currentProject.groups, inGroup);

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Each pair goes through addMicrographToGroup, which loads and saves the whole project. For
     * example, 3 groups and 4 micrographs mean 12 loads and 12 saves. Empty arrays do nothing and
     * save nothing, and both arrays must be non-null.
     */
    public static void addMicrographsToGroups(String[] inMicrographs, String[] inGroups) throws IOException {

        // loop through and add micrographs to groups
        for (String thisGroup : inGroups) {
            for (String thisMicrograph : inMicrographs) {
                straboMicroData.addMicrographToGroup(thisMicrograph, thisGroup);
            }
        }

    }

    /**
     * Expects the project to have a non-null groups array. Every group carrying inGroupId gets the
     * micrograph.
     */
    public static void addMicrographToGroup(String inMicrographId, String inGroupId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop to find the correct group
        for (Integer i = 0; i < currentProject.groups.length; i++) {

            // Group ids are compared with equals, so every stored group must have a non-null id.
            if (currentProject.groups[i].id.equals(inGroupId)) {

                // check if group already contains micrograph
                if (!ArrayUtils.contains(currentProject.groups[i].micrographs, inMicrographId)) {

                    // add micrograph to group arrays
                    currentProject.groups[ i ].micrographs = ArrayUtils.add(currentProject.groups[ i ].micrographs, inMicrographId);

                    straboMicroUtil.dumpVar(currentProject.groups[i]);

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Appends inMicrograph to the sample found by id in the loaded project. Unlike
     * saveNewMicrograph, it sets no parentID, so the micrograph is not linked into any parent
     * chain.
     */
    public static void saveAlternateReferenceMicrograph(DatasetMetadataType inDataset, SampleMetadataType inSample, MicrographMetadataType inMicrograph) throws IOException {

        // get current file name
        String tempProjName = straboPrefs.getString("currentProjectId");

        // create new project object with updated info
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();
        // Only the caller's inSample object gets this one-element list. The append below goes to
        // the sample looked up by id in the loaded project.
        inSample.micrographs = new MicrographMetadataType[] {inMicrograph};

        // find the dataset
        DatasetMetadataType aryDataset = currentProject.getDataset(inDataset.id);
        // If the dataset or sample id is unknown, nothing is added, but the project is still
        // saved.
        if (aryDataset != null) {

            // now get the sample
            SampleMetadataType aryMicrograph = aryDataset.getSample(inSample.id);
            if (aryMicrograph != null) {

                // add the new micrograph
                aryMicrograph.micrographs = ArrayUtils.add(aryMicrograph.micrographs, inMicrograph);

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Adds inMicrograph under the sample and links it to parentMicrograph through parentID, the
     * link that getRecursiveMicrographs, recursiveUpMinerals and getParentMicrograph follow.
     * parentMicrograph must be non-null once the sample is found.
     */
    public static void saveNewMicrograph(MicrographMetadataType parentMicrograph, DatasetMetadataType inDataset, SampleMetadataType inSample, MicrographMetadataType inMicrograph) throws IOException {

        // get current file name
        String tempProjName = straboPrefs.getString("currentProjectId");

        // create new project object with updated info
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();
        inSample.micrographs = new MicrographMetadataType[] {inMicrograph};

        // find the dataset
        DatasetMetadataType aryDataset = currentProject.getDataset(inDataset.id);
        if (aryDataset != null) {

            // now get the sample
            SampleMetadataType aryMicrograph = aryDataset.getSample(inSample.id);
            if (aryMicrograph != null) {

                // add the new micrograph
                inMicrograph.parentID = parentMicrograph.id;
                aryMicrograph.micrographs = ArrayUtils.add(aryMicrograph.micrographs, inMicrograph);

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Appends the spot to every micrograph whose id matches, without checking whether a spot with
     * the same id already exists. If no micrograph matches, nothing is added but the project is
     * still saved.
     */
    public static void saveNewSpot(SpotMetadataType spot, String currentMicrographId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this micrograph
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this micrograph
            for (Integer s = 0; s < currentProject.datasets[ds].samples.length; s++) {

                // loop through micrographs to find this micrograph
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    if (currentProject.datasets[ds].samples[s].micrographs[mg].id.equals(currentMicrographId)) {

                        // A null spots array becomes a one-element array holding the new spot.
                        currentProject.datasets[ds].samples[s].micrographs[mg].spots =
                                ArrayUtils.add(currentProject.datasets[ds].samples[s].micrographs[mg].spots, spot);

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }


    ///////////////////////////////////////////////////////////////////
    // DELETING MICRO PROJECT ITEMS
    ///////////////////////////////////////////////////////////////////

    public static void deleteMicrograph(String micrographId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this micrograph
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this micrograph
            for (Integer s = 0; s < currentProject.datasets[ds].samples.length; s++) {

                // loop through micrographs to find this micrograph
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // Matched by id. Micrographs whose parentID names this one are left in place.
                    if (currentProject.datasets[ds].samples[s].micrographs[mg].id.equals(micrographId)) {
                        System.out.println("found micrograph to delete");
                        currentProject.datasets[ds].samples[s].micrographs = ArrayUtils.remove(
                                currentProject.datasets[ds].samples[s].micrographs, mg);
                    }

                }

            }

        }

        // if there are groups, see if we need to remove this micro from any of those
        if (currentProject.groups != null) {

            // loop through groups
            for (Integer g = 0; g < currentProject.groups.length; g++) {

                // check if the group contains this micrograph
                if (currentProject.groups[ g ].micrographs != null) {
                    // removeAllOccurences drops every copy of the id from each group, not just the
                    // first.
                    currentProject.groups[ g ].micrographs = ArrayUtils.removeAllOccurences(currentProject.groups[ g ].micrographs, micrographId);
                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void deleteSample(String sampleId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this sample
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this sample
            for (Integer s = 0; s < currentProject.datasets[ds].samples.length; s++) {

                // Removing the sample also drops its micrographs and their spots from the saved
                // tree. Group lists are not touched here.
                if (currentProject.datasets[ds].samples[s].id.equals(sampleId)) {

                    // remove the item from array
                    currentProject.datasets[ds].samples =
                            ArrayUtils.remove(currentProject.datasets[ds].samples, s);

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void deleteGroup(String groupId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // Without a groups array, nothing is removed and the project is saved as loaded. Only the
        // group entry goes; the micrographs it listed stay in their samples.
        if (currentProject.groups != null) {

            // loop through groups to find this group
            for (Integer g = 0; g < currentProject.groups.length; g++) {

                if (currentProject.groups[ g ].id.equals(groupId)) {

                    // remove the item from array
                    currentProject.groups = ArrayUtils.remove(currentProject.groups, g);

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveGroupName(String groupId, String groupName) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        if (currentProject.groups != null) {

            // loop through groups to find this group
            for (Integer g = 0; g < currentProject.groups.length; g++) {

                // Renames every group carrying this id. An unknown id leaves all names unchanged.
                if (currentProject.groups[ g ].id.equals(groupId)) {

                    // change the name of the object
                    currentProject.groups[ g ].name = groupName;

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Removes the micrograph id only from this group's list; the micrograph itself stays in its
     * sample. A group with a null list is left as it is.
     */
    public static void deleteMicrographFromGroup(String groupId, String micrographId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        if (currentProject.groups != null) {

            // loop through groups to find this group
            for (Integer g = 0; g < currentProject.groups.length; g++) {

                if (currentProject.groups[ g ].id.equals(groupId)) {

                    // now check for micrographs and remove the one we want
                    if (currentProject.groups[ g ].micrographs != null) {

                        // loop through
                        for (Integer m = 0; m < currentProject.groups[ g ].micrographs.length; m++) {

                            if (currentProject.groups[ g ].micrographs[m].equals(micrographId)) {

                                // remove from array
                                currentProject.groups[ g ].micrographs =
                                        ArrayUtils.remove(currentProject.groups[ g ].micrographs, m);

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void deleteSpot(String SpotId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (int ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (int s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (int mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and remove the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (int sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            // Removes the spot from whichever micrograph holds it. Tag definitions
                            // in project.tags are not affected.
                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(SpotId)) {

                                // remove the item from array
                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots =
                                        ArrayUtils.remove(currentProject.datasets[ds].samples[s].micrographs[mg].spots, sp);

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }


    ///////////////////////////////////////////////////////////////////
    // SPOT GEOMETRY ITEMS
    ///////////////////////////////////////////////////////////////////

    public static void updatePointGeometry(String SpotId, SimpleCoordType inPoint) throws IOException {

        // create new points variable
        SimpleCoordType[] newPoints = { inPoint };

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (int ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (int s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (int mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and find the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (int sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            // The spot's points become a one-element array holding inPoint,
                            // replacing any earlier geometry, for example a five-point line. All
                            // matching spots share that same array.
                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(SpotId)) {

                                // update the item geometry
                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].points = newPoints;

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void updateLinePolygonGeometry(String SpotId, SimpleCoordType[] inPoints) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (int ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (int s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (int mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and find the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (int sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            // Stores the caller's array itself, not a copy, so later changes to
                            // inPoints by the caller also change the spot in the loaded project
                            // object.
                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(SpotId)) {

                                // update the item geometry
                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].points = inPoints;

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }


    ///////////////////////////////////////////////////////////////////
    // HELPER METHODS FOR MICRO ITEMS
    ///////////////////////////////////////////////////////////////////

    public static String[] getRecursiveMicrographs(String inMicrographId, String[] foundMicrographs, ProjectMetadataType inProject) {

        // loop through datasets to find this micrograph
        for (Integer ds = 0; ds < inProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < inProject.datasets[ds].samples.length; s++) {

                // loop through micrographs to find this micrograph
                for (Integer mg = 0; mg < inProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // Collects the ids of all descendants of inMicrographId by following parentID
                    // links downward, depth first, in project order. Every level scans the whole
                    // project for children. Root micrographs carry a null parentID, hence this
                    // check before equals.
                    if (inProject.datasets[ds].samples[s].micrographs[mg].parentID != null) {

                        // parentID links are expected to form a tree. The contains checks below
                        // limit what is added, not how deep the recursion goes.
                        if (inProject.datasets[ds].samples[s].micrographs[mg].parentID.equals(inMicrographId)) {

                            System.out.println("found micrograph to add");

                            // add this micrograph to the return array
                            if (!ArrayUtils.contains(foundMicrographs, inProject.datasets[ds].samples[s].micrographs[mg].id)) {
                                // Each id is added once. foundMicrographs also carries ids handed
                                // in by the caller, so ids already known are not repeated.
                                foundMicrographs = ArrayUtils.add(foundMicrographs, inProject.datasets[ds].samples[s].micrographs[mg].id);
                            }

                            // recurse to get the children of this micrograph
                            String[] children = getRecursiveMicrographs(inProject.datasets[ds].samples[s].micrographs[mg].id, foundMicrographs, inProject);

                            // add the children to the array
                            if (children.length > 0) {
                                // The recursive result already holds everything in
                                // foundMicrographs plus the child's descendants, so this merge
                                // only brings in ids not seen yet.
                                for (String child : children) {

                                    if (!ArrayUtils.contains(foundMicrographs, child)) {
                                        foundMicrographs = ArrayUtils.add(foundMicrographs, child);
                                    }

                                }
                            }

                        }

                    }


                }

            }

        }

        // Returns the ids passed in plus every descendant found, never null as long as a non-null
        // array was passed.
        return foundMicrographs;

    }


    /**
     * Example: with B.parentID = A and C.parentID = B, recursiveMicrographs("A") returns
     * {"A","B","C"}. The start id is always element 0, followed by descendants in depth-first
     * order. A micrograph without children returns just {inMicrographId}.
     */
    public static String[] recursiveMicrographs(String inMicrographId) throws IOException {

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();
        String[] foundMicrographs = new String[]{ inMicrographId };
        String[] foundChildren = straboMicroData.getRecursiveMicrographs(inMicrographId, foundMicrographs, currentProject);

        return foundChildren;

    }

    /**
     * Gathers mineral names from this micrograph's mineralogy, then from every spot on it, then
     * from each ancestor in turn through parentID. Names are appended without removing duplicates,
     * and callers pass the result through uniqueSorted. Example: if M lists quartz, one of its
     * spots lists quartz and mica, and M's parent P lists feldspar, the result is {quartz, quartz,
     * mica, feldspar}.
     */
    public static String[] recursiveUpMinerals(String inMicrographID, String[] inMinerals) throws IOException {

        // collect minerals of this micrograph, its spots and all of its parents
        String[] foundMinerals = new String[] {};
        // getMicrograph loads the project again on every level. It returns null for an unknown id,
        // so every id on the parent chain must exist in the project.
        MicrographMetadataType inMicrograph = getMicrograph(inMicrographID);

        if (inMicrograph.mineralogy != null) {

            if (inMicrograph.mineralogy.minerals != null && inMicrograph.mineralogy.minerals.length > 0) {

                for (MineralType thisMineral : inMicrograph.mineralogy.minerals) {

                    foundMinerals = ArrayUtils.add(foundMinerals, thisMineral.name);

                }

            }

        }

        if (inMicrograph.spots != null && inMicrograph.spots.length > 0) {

            for (SpotMetadataType thisSpot : inMicrograph.spots) {

                if (thisSpot.mineralogy != null) {

                    if (thisSpot.mineralogy.minerals != null && thisSpot.mineralogy.minerals.length > 0) {

                        for (MineralType spotMineral : thisSpot.mineralogy.minerals) {

                            foundMinerals = ArrayUtils.add(foundMinerals, spotMineral.name);

                        }

                    }

                }

            }

        }

        // An empty parentID counts as no parent, the same as null, and ends the walk upward.
        if (inMicrograph.parentID != null && !inMicrograph.parentID.equals("")) {

            // Ancestor names are appended after this micrograph's own names and its spots' names,
            // so nearer levels come first.
            String[] upMinerals = recursiveUpMinerals(inMicrograph.parentID, foundMinerals);

            if (upMinerals.length > 0) {

                for (String thisMineralName : upMinerals) {

                    foundMinerals = ArrayUtils.add(foundMinerals, thisMineralName);

                }

            }

        }

        return foundMinerals;

    }

    /**
     * Minerals of the micrograph, of all its spots and of all its ancestors, without duplicates
     * and sorted.
     */
    public static String[] getUpMicrographMinerals(MicrographMetadataType inMicrograph) throws IOException {

        String[] foundMinerals = null;

        foundMinerals = recursiveUpMinerals(inMicrograph.id, foundMinerals);
        foundMinerals = uniqueSorted(foundMinerals);

        return foundMinerals;

    }

    /**
     * Works from the micrograph that holds the spot. The result therefore includes minerals of
     * every spot on that micrograph and of its ancestors, not only this spot's own. The spot must
     * already be saved, because getSpotMicrograph returns null for an unknown spot id.
     */
    public static String[] getUpSpotMinerals(SpotMetadataType inSpot) throws IOException {

        MicrographMetadataType inMicrograph = getSpotMicrograph(inSpot.id);
        String[] foundMinerals = null;

        foundMinerals = recursiveUpMinerals(inMicrograph.id, foundMinerals);
        foundMinerals = uniqueSorted(foundMinerals);

        return foundMinerals;

    }

    /**
     * Removes duplicates, keeping first occurrences, then sorts in natural String order, which is
     * case-sensitive: {"b","a","b","C"} becomes {"C","a","b"}. inArray must be non-null. A null
     * element alongside others survives the de-duplication and then makes Arrays.sort throw a
     * NullPointerException. Empty input returns an empty array.
     */
    public static String[] uniqueSorted(String[] inArray) {

        String[] outArray = new String[] {};

        for (String thisValue : inArray) {
            if (!ArrayUtils.contains(outArray, thisValue)) {
                outArray = ArrayUtils.add(outArray, thisValue);
            }
        }

        if (outArray.length > 0) {
            Arrays.sort(outArray);
        }

        return outArray;

    }

    ///////////////////////////////////////////////////////////////////
    // MODIFY INDIVIDUAL SPOT OBJECTS
    ///////////////////////////////////////////////////////////////////

    public static void saveSpotMineralogy(MineralogyType mineralogy, String SpotId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and find the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (Integer sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            // Replaces the spot's mineralogy as a whole; passing null clears it.
                            // Every spot with this id is updated, and the project is saved even
                            // when none matches.
                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(SpotId)) {

                                // set the mineralogy
                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].mineralogy = mineralogy;

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Same rule as saveSpotMineralogy, for lithologyInfo: whole replacement, null clears.
     */
    public static void saveSpotLithology(LithologyInfoType lithology, String SpotId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and find the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (Integer sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(SpotId)) {

                                // set the lithology
                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].lithologyInfo = lithology;

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Replaces the notes of every spot with this id; null clears them.
     */
    public static void saveSpotNotes(String notes, String SpotId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and find the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (Integer sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(SpotId)) {

                                // set the notes
                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].notes = notes;

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Replaces grainInfo as a whole. getMicrographGrainInfo and the phase lists read it later.
     */
    public static void saveSpotGrainInfo(GrainInfoType inGrainInfo, String inSpotId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and find the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (Integer sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(inSpotId)) {

                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].grainInfo = inGrainInfo;

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Whole replacement of clasticDeformationBandInfo on every matching spot.
     */
    public static void saveSpotClasticInfo(ClasticDeformationBandInfoType inClasticInfo, String inSpotId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and find the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (Integer sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(inSpotId)) {

                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].clasticDeformationBandInfo = inClasticInfo;

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Whole replacement of fractureInfo; null clears it.
     */
    public static void saveSpotFractureInfo(FractureInfoType inFractureInfo, String inSpotId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and find the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (Integer sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(inSpotId)) {

                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].fractureInfo = inFractureInfo;

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Whole replacement of faultsShearZonesInfo on every matching spot.
     */
    public static void saveSpotFaultsShearZonesInfo(FaultsShearZonesInfoType inFaultsShearZonesInfo, String inSpotId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and find the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (Integer sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(inSpotId)) {

                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].faultsShearZonesInfo = inFaultsShearZonesInfo;

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Whole replacement of extinctionMicrostructureInfo; null clears it.
     */
    public static void saveSpotExtinctionMicrostructuresInfo(ExtinctionMicrostructureInfoType inExtinctionMicrostructuresInfo, String inSpotId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and find the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (Integer sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(inSpotId)) {

                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].extinctionMicrostructureInfo = inExtinctionMicrostructuresInfo;

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Whole replacement of veinInfo on every matching spot.
     */
    public static void saveSpotVeinInfo(VeinInfoType inVeinInfo, String inSpotId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and find the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (Integer sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(inSpotId)) {

                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].veinInfo = inVeinInfo;

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Whole replacement of pseudotachylyteInfo; null clears it.
     */
    public static void saveSpotPseudotachylyteInfo(PseudotachylyteInfoType inPseudotachylyteInfo, String inSpotId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and find the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (Integer sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(inSpotId)) {

                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].pseudotachylyteInfo = inPseudotachylyteInfo;

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Whole replacement of foldInfo on every matching spot.
     */
    public static void saveSpotFoldInfo(FoldInfoType inFoldInfo, String inSpotId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and find the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (Integer sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(inSpotId)) {

                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].foldInfo = inFoldInfo;

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Whole replacement of grainBoundaryInfo; null clears it.
     */
    public static void saveSpotGrainBoundaryInfo(GrainBoundaryInfoType inBoundaryInfo, String inSpotId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and find the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (Integer sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(inSpotId)) {

                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].grainBoundaryInfo = inBoundaryInfo;

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Whole replacement of intraGrainInfo on every matching spot.
     */
    public static void saveSpotIntraGrainInfo(IntraGrainInfoType inIntraGrainInfo, String inSpotId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and find the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (Integer sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(inSpotId)) {

                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].intraGrainInfo = inIntraGrainInfo;

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Replaces the spot's associatedFiles list with the array given, then copies the files once
     * the project is saved.
     */
    public static void saveSpotAssociatedFilesInfo(AssociatedFileType[] inFiles, String inSpotId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and find the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (Integer sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(inSpotId)) {

                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].associatedFiles = inFiles;

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);
	    // Runs only after the project file is written. If saving throws IOException, no files are
	    // copied and no cleanup happens.
	    straboMicroUtil.copyAssociatedFiles(currentProject, inFiles);
	    // Cleanup runs after the copy, so it sees the files just copied for this spot.
	    straboMicroUtil.cleanupAssociatedFiles();

    }

    /**
     * Stores the caller's links array as given, replacing the previous list.
     */
    public static void saveSpotLinksInfo(LinkType[] inLinks, String inSpotId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and find the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (Integer sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(inSpotId)) {

                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].links = inLinks;

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Stores the caller's array as given, with no de-duplication and no check that the ids exist
     * in project.tags. getSpotTags later skips ids without a definition.
     */
    public static void saveSpotTagsInfo(String[] inTags, String inSpotId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and find the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (Integer sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(inSpotId)) {

                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].tags = inTags;

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Applies a batch of tag changes and saves once at the end, so N trackers cost one write
     * instead of N. When hasTag is true, tagID is added to the node if absent; when false, it is
     * removed. nodeType must be non-null and is matched exactly against "micrograph" and "spot";
     * any other value is ignored. A node whose tags were null ends up with a non-null array, which
     * is empty after a removal.
     */
    public static void handleTagTrackers(tagTrackerType[] inTrackers) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        straboMicroUtil.dumpVar(inTrackers);

        // loop through and act on items
        for (tagTrackerType thisTracker : inTrackers) {

            if (thisTracker.hasTag) {
                // we need to add, figure out if micrograph or spot
                if (thisTracker.nodeType.equals("micrograph")) {

                    System.out.println("Add tag to micrograph");

                    // loop through datasets to find this micrograph
                    for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

                        // loop through samples to find this picture
                        for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                            // loop through micrographs to find this micrograph
                            for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                                if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(thisTracker.nodeID)) {

                                    // create new array object
                                    String[] currentTags = new String[] {};

                                    // check existing object
                                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].tags != null) {
                                        // The stored array is not changed in place. ArrayUtils.add
                                        // returns a new array, which is assigned back below.
                                        currentTags = currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].tags;
                                    }

                                    // check to see if there is already a tag and if not, add it
                                    if (!ArrayUtils.contains(currentTags, thisTracker.tagID)) {
                                        // The contains check keeps each id added here at most once
                                        // per node.
                                        currentTags = ArrayUtils.add(currentTags, thisTracker.tagID);
                                    }

                                    // set the array to this new array
                                    currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].tags = currentTags;

                                }

                            }

                        }

                    }

                } else if (thisTracker.nodeType.equals("spot")) {

                    System.out.println("Add tag to spot " + thisTracker.nodeID);

                    // loop through datasets to find this spot
                    for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

                        // loop through samples to find this picture
                        for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                            // loop through micrographs to find this one
                            for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                                // now check for spots and find the one we want
                                if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                                    // loop through
                                    for (Integer sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                                        // check to see if this is the one we're looking for
                                        if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(thisTracker.nodeID)) {

                                            // create new array object
                                            String[] currentTags = new String[] {};

                                            // check existing object
                                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].tags != null) {
                                                // Same handling as for micrographs: start from the
                                                // stored array and assign a new one back.
                                                currentTags = currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].tags;
                                            }

                                            // check to see if there is already a tag and if not, add it
                                            if (!ArrayUtils.contains(currentTags, thisTracker.tagID)) {
                                                // Guarded like the micrograph case, so repeating a
                                                // tracker leaves one copy of the id.
                                                currentTags = ArrayUtils.add(currentTags, thisTracker.tagID);
                                            }

                                            // set the array to this new array
                                            currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].tags = currentTags;

                                        }

                                    }

                                }

                            }

                        }

                    }

                }
            } else {
                // we need to remove, figure out if micrograph or spot
                if (thisTracker.nodeType.equals("micrograph")) {

                    System.out.println("Delete tag from micrograph");

                    // loop through datasets to find this micrograph
                    for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

                        // loop through samples to find this picture
                        for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                            // loop through micrographs to find this micrograph
                            for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                                if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(thisTracker.nodeID)) {

                                    // create new array object
                                    String[] currentTags = new String[] {};

                                    // check existing object
                                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].tags != null) {
                                        // ArrayUtils.removeElement removes only the first
                                        // occurrence. An id listed twice, which is possible
                                        // through saveMicrographTagsInfo because that stores the
                                        // array as given, keeps one copy.
                                        currentTags = currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].tags;
                                    }

                                    // remove the tag if present
                                    currentTags = ArrayUtils.removeElement(currentTags, thisTracker.tagID);

                                    // set the array to this new array
                                    currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].tags = currentTags;

                                }

                            }

                        }

                    }

                } else if (thisTracker.nodeType.equals("spot")) {

                    System.out.println("Delete tag from spot");

                    // loop through datasets to find this spot
                    for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

                        // loop through samples to find this picture
                        for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                            // loop through micrographs to find this one
                            for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                                // now check for spots and find the one we want
                                if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                                    // loop through
                                    for (Integer sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                                        // check to see if this is the one we're looking for
                                        if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(thisTracker.nodeID)) {

                                            // create new array object
                                            String[] currentTags = new String[] {};

                                            // check existing object
                                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].tags != null) {
                                                // Only the first occurrence of tagID is removed from
                                                // the spot.
                                                currentTags = currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].tags;
                                            }

                                            // remove the tag if present
                                            currentTags = ArrayUtils.removeElement(currentTags, thisTracker.tagID);

                                            // set the array to this new array
                                            currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].tags = currentTags;

                                        }

                                    }

                                }

                            }

                        }

                    }

                }
            }
        }

        // save at the end
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Whole replacement of fabricInfo on every matching spot.
     */
    public static void saveSpotFabricInfo(FabricInfoType inFabricInfo, String inSpotId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and find the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (Integer sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(inSpotId)) {

                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].fabricInfo = inFabricInfo;

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }


    ///////////////////////////////////////////////////////////////////
    // MODIFY MICROGRAPH OBJECTS
    ///////////////////////////////////////////////////////////////////

    public static void saveMicrographGrainInfo(GrainInfoType inGrainInfo, String inMicrographId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // check for just the micrograph match
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        // Micrograph setters replace the named field as a whole on every
                        // micrograph with this id. Spot data on that micrograph is left alone.
                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].grainInfo = inGrainInfo;

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveMicrographClasticInfo(ClasticDeformationBandInfoType inClasticInfo, String inMicrographId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // check for just the micrograph match
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].clasticDeformationBandInfo = inClasticInfo;

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveMicrographFractureInfo(FractureInfoType inFractureInfo, String inMicrographId) throws IOException {


        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // check for just the micrograph match
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].fractureInfo = inFractureInfo;

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveMicrographFaultsShearZonesInfo(FaultsShearZonesInfoType inFaultsShearZoneInfo, String inMicrographId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // check for just the micrograph match
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].faultsShearZonesInfo = inFaultsShearZoneInfo;

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveMicrographExtinctionMicrostructuresInfo(ExtinctionMicrostructureInfoType inExtinctionMicrostructureInfo, String inMicrographId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // check for just the micrograph match
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].extinctionMicrostructureInfo = inExtinctionMicrostructureInfo;

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveMicrographVeinInfo(VeinInfoType inVeinInfo, String inMicrographId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // check for just the micrograph match
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].veinInfo = inVeinInfo;

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveMicrographPseudotachylyteInfo(PseudotachylyteInfoType inPseudotachylyteInfo, String inMicrographId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // check for just the micrograph match
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].pseudotachylyteInfo = inPseudotachylyteInfo;

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveMicrographFoldInfo(FoldInfoType inFoldInfo, String inMicrographId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // check for just the micrograph match
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].foldInfo = inFoldInfo;

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Counts matching entries rather than micrographs, so a micrograph that lists the id twice
     * adds 2. inTag.id.equals(tagID) tolerates null entries in a tags array.
     */
    public static Integer numMicrographsHaveTag(TagType inTag) throws IOException {

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();
        Integer outCount = 0;

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // check for micrograph tags
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].tags != null) {

                        for (String tagID : currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].tags) {

                            if (inTag.id.equals(tagID)) {
                                outCount++;
                            }

                        }

                    }

                }

            }

        }

        return outCount;

    }

    public static MicrographMetadataType[] getMicrographsThatHaveTag(TagType inTag) throws IOException {

        MicrographMetadataType[] outMicrographs = new MicrographMetadataType[] {};
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // check for micrograph tags
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].tags != null) {

                        for (String tagID : currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].tags) {

                            // check to add it to the return array
                            if (tagID.equals(inTag.id)) {
                                // A micrograph is added once per matching entry. tagID.equals here
                                // needs non-null entries in the tags array.
                                outMicrographs = ArrayUtils.add(outMicrographs, currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ]);
                            }

                        }

                    }

                }

            }

        }

        return outMicrographs;

    }

    public static TagType getTag(String tagId) throws IOException {

        TagType outTag = null;
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        if (currentProject.tags != null && currentProject.tags.length > 0) {

            // loop through tags
            for (TagType tag : currentProject.tags) {

                // The loop does not stop at a match, so with duplicate ids the last definition
                // wins. Returns null when nothing matches or the project has no tags.
                if (tag.id.equals(tagId)) {
                    outTag = tag;
                }

            }

        }

        return outTag;

    }

    public static MicrographMetadataType getMicrographThatHasSpot(SpotMetadataType inSpot) throws IOException {

        MicrographMetadataType outMicrograph = null;
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ ds ].samples[ s ].micrographs.length; mg++) {

                    // check for spots
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        for (SpotMetadataType spot : currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots) {

                            // The last micrograph holding a spot with this id wins. Returns null
                            // when no micrograph holds it.
                            if (spot.id.equals(inSpot.id)) {
                                outMicrograph = currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ];
                            }

                        }

                    }

                }

            }

        }

        return outMicrograph;

    }


    /**
     * Counts matching entries across all spots, so a spot listing the id twice adds 2.
     */
    public static Integer numSpotsHaveTag(TagType inTag) throws IOException {

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();
        Integer outCount = 0;

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // loop through spots to match tag
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        for (Integer sp = 0; sp < currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots.length; sp++) {

                            // loop through the tags
                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].tags != null) {

                                for (String tagID : currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].tags) {

                                    if (inTag.id.equals(tagID)) {
                                        outCount++;
                                    }

                                }

                            }

                        }

                    }

                }

            }

        }

        return outCount;

    }

    public static SpotMetadataType[] getSpotsThatHaveTag(TagType inTag) throws IOException {

        SpotMetadataType[] outSpots = new SpotMetadataType[] {};
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ ds ].samples[ s ].micrographs.length; mg++) {

                    // loop through spots to match tag
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        for (Integer sp = 0; sp < currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots.length; sp++) {


                            // loop through the tags
                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].tags != null) {

                                for (String tagID : currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].tags) {

                                    if (inTag.id.equals(tagID)) {
                                        // A spot is added once per matching entry in its tags
                                        // array.
                                        outSpots = ArrayUtils.add(outSpots, currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ]);
                                    }

                                }

                            }


                        }

                    }

                }

            }

        }

        return outSpots;

    }

    /**
     * Removes the tag definition and then strips its id from every micrograph and spot, all in one
     * save. removeElement takes out the first occurrence of the id on each node.
     */
    public static void deleteTag(TagType inTag) throws IOException {

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // remove from tags
        if (currentProject.tags != null) {

            // loop through tags
            for (Integer t = 0; t < currentProject.tags.length; t++) {

                if (currentProject.tags[ t ].id.equals(inTag.id)) {

                    // remove
                    currentProject.tags = ArrayUtils.remove(currentProject.tags, t);

                }

            }

        }

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs
                for (Integer mg = 0; mg < currentProject.datasets[ ds ].samples[ s ].micrographs.length; mg++) {

                    // check for micrograph tags
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].tags != null) {

                        // remove the tag
                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].tags = ArrayUtils.removeElement(currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].tags, inTag.id);

                    }

                    // check for spots with tags
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through the spots
                        for (Integer sp = 0; sp < currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots.length; sp++) {

                            // check for tags array
                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].tags != null) {

                                // remove the tag
                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].tags = ArrayUtils.removeElement(currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].tags, inTag.id);

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static String getSampleWithMicrograph(MicrographMetadataType inMicrograph) throws IOException {

        String outSampId = null;

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // The last matching micrograph decides the result. Returns null when no sample
                    // holds the micrograph.
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrograph.id)) {

                        outSampId = currentProject.datasets[ ds ].samples[ s ].id;

                    }

                }

            }

        }

        return outSampId;

    }

    /**
     * Moves the sample one place toward the start of its samples array by rebuilding the array.
     * The sample is inserted just before whatever sits at the target index, and its old slot is
     * skipped. Example: [A,B,C] with C moved up becomes [A,C,B], and moving A up leaves [A,B,C].
     * The caller's inSample object is the one placed in the rebuilt array, taking the stored
     * instance's place.
     */
    public static void moveSampleUp(SampleMetadataType inSample) throws IOException {

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();
        Integer foundPosition = 0;
        Integer newPosition = 0;

        // loop through dataset to find sample
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // no target position unless the sample is in this dataset
            newPosition = -1;

            // loop through samples to find this sample
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // check the id and set the new position
                if (currentProject.datasets[ ds ].samples[ s ].id.equals(inSample.id)) {
                    // found the item
                    foundPosition = s;
                    // The target index is one less than the found index, clamped to 0 so the first
                    // sample stays first.
                    newPosition = s - 1;
                    if (newPosition < 0) {
                        newPosition = 0;
                    }

                }

            }

            // create new array
            SampleMetadataType[] newSamples = null;
            Integer loopPosition = 0;

            // loop to build new array
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // see if it's in the position where we want
                if (loopPosition.equals(newPosition)) {
                    // The insertion happens before the element at this index is copied, which puts
                    // the sample ahead of its old predecessor.
                    newSamples = ArrayUtils.add(newSamples, inSample);
                }

                // check to make sure this isn't the selected item
                if (!currentProject.datasets[ ds ].samples[ s ].id.equals(inSample.id)) {
                    newSamples = ArrayUtils.add(newSamples, currentProject.datasets[ ds ].samples[ s ]);
                }

                // increment the loop position item
                loopPosition++;

            }

            // newSamples starts as null. ArrayUtils.add creates the array on the first append, and
            // the result replaces the dataset's array.
            currentProject.datasets[ ds ].samples = newSamples;

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Moves the sample one place toward the end. Here the other samples are copied first, and the
     * moved sample is appended right after the element at the target index. Example: [A,B,C] with
     * A moved down skips A, copies B, adds A at position 1, then copies C, giving [B,A,C]. Moving
     * C down keeps [A,B,C]. As with moving up, the caller's inSample object is what ends up in the
     * array.
     */
    public static void moveSampleDown(SampleMetadataType inSample) throws IOException {

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();
        Integer foundPosition = 0;
        Integer newPosition = 0;

        // loop through dataset to find sample
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // no target position unless the sample is in this dataset
            newPosition = -1;

            // loop through samples to find this sample
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // check the id and set the new position
                if (currentProject.datasets[ ds ].samples[ s ].id.equals(inSample.id)) {
                    // found the item
                    foundPosition = s;
                    // The target index is clamped to the last index so the last sample stays last.
                    newPosition = s + 1;
                    if (newPosition > currentProject.datasets[ ds ].samples.length - 1) {
                        newPosition = currentProject.datasets[ ds ].samples.length - 1;
                    }

                }

            }

            // create new array
            SampleMetadataType[] newSamples = null;
            Integer loopPosition = 0;

            // loop to build new array
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // check to make sure this isn't the selected item
                if (!currentProject.datasets[ ds ].samples[ s ].id.equals(inSample.id)) {
                    newSamples = ArrayUtils.add(newSamples, currentProject.datasets[ ds ].samples[ s ]);
                }

                // see if it's in the position where we want
                if (loopPosition.equals(newPosition)) {
                    // Appending after the copy at this index places the sample behind its old
                    // successor.
                    newSamples = ArrayUtils.add(newSamples, inSample);
                }

                // increment the loop position item
                loopPosition++;

            }

            currentProject.datasets[ ds ].samples = newSamples;

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Same rebuild as moveSampleUp, limited to the micrographs of the sample reported by
     * getSampleWithMicrograph. That lookup loads the project on its own, while the array rebuilt
     * here belongs to the project loaded above. If no sample holds the micrograph, sampID is null,
     * no sample matches, and the project is saved unchanged. Example: [M1,M2,M3] with M2 moved up
     * becomes [M2,M1,M3].
     */
    public static void moveMicrographUp(MicrographMetadataType inMicrograph) throws IOException {

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();
        Integer foundPosition = 0;
        Integer newPosition = 0;

        // find the sample id that contains this micrograph
        String sampID = getSampleWithMicrograph(inMicrograph);

        // loop through dataset to find sample
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this sample
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                if (currentProject.datasets[ ds ].samples[ s ].id.equals(sampID)) {

                    // loop through micrographs to find the position
                    for (Integer mg = 0; mg < currentProject.datasets[ ds ].samples[ s ].micrographs.length; mg++) {

                        // check the id and set the new position
                        if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrograph.id)) {
                            // found the item
                            foundPosition = mg;
                            // Clamped to 0 so the first micrograph stays first.
                            newPosition = mg - 1;
                            if (newPosition < 0) {
                                newPosition = 0;
                            }

                        }

                    }

                    // create new array
                    MicrographMetadataType[] newMicrographs = null;
                    Integer loopPosition = 0;

                    // loop to build new array
                    for (Integer mg = 0; mg < currentProject.datasets[ ds ].samples[ s ].micrographs.length; mg++) {

                        // see if it's in the position where we want
                        if (loopPosition.equals(newPosition)) {
                            // Inserted before the element at this index is copied, so the
                            // micrograph lands ahead of its old predecessor.
                            newMicrographs = ArrayUtils.add(newMicrographs, inMicrograph);
                        }

                        // check to make sure this isn't the selected item
                        if (!currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrograph.id)) {
                            newMicrographs = ArrayUtils.add(newMicrographs, currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ]);
                        }

                        // increment the loop position item
                        loopPosition++;

                    }

                    // set the array
                    currentProject.datasets[ ds ].samples[ s ].micrographs = newMicrographs;

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Same rebuild as moveSampleDown, limited to the sample that holds the micrograph. Example:
     * [M1,M2,M3] with M2 moved down becomes [M1,M3,M2], and moving M3 down leaves the order as it
     * was.
     */
    public static void moveMicrographDown(MicrographMetadataType inMicrograph) throws IOException {

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();
        Integer foundPosition = 0;
        Integer newPosition = 0;

        // find the sample id that contains this micrograph
        String sampID = getSampleWithMicrograph(inMicrograph);

        // loop through dataset to find sample
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this sample
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                if (currentProject.datasets[ ds ].samples[ s ].id.equals(sampID)) {

                    // loop through micrographs to find the position
                    for (Integer mg = 0; mg < currentProject.datasets[ ds ].samples[ s ].micrographs.length; mg++) {

                        // check the id and set the new position
                        if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrograph.id)) {
                            // found the item
                            foundPosition = mg;
                            // Clamped to the last index so the last micrograph stays last.
                            newPosition = mg + 1;
                            if (newPosition > currentProject.datasets[ ds ].samples[ s ].micrographs.length - 1) {
                                newPosition = currentProject.datasets[ ds ].samples[ s ].micrographs.length - 1;
                            }

                        }

                    }

                    // create new array
                    MicrographMetadataType[] newMicrographs = null;
                    Integer loopPosition = 0;

                    // loop to build new array
                    for (Integer mg = 0; mg < currentProject.datasets[ ds ].samples[ s ].micrographs.length; mg++) {

                        // check to make sure this isn't the selected item
                        if (!currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrograph.id)) {
                            newMicrographs = ArrayUtils.add(newMicrographs, currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ]);
                        }

                        // see if it's in the position where we want
                        if (loopPosition.equals(newPosition)) {
                            // Appended after the copy at this index, so the micrograph lands
                            // behind its old successor. The caller's object replaces the stored
                            // instance.
                            newMicrographs = ArrayUtils.add(newMicrographs, inMicrograph);
                        }

                        // increment the loop position item
                        loopPosition++;

                    }

                    // set the array
                    currentProject.datasets[ ds ].samples[ s ].micrographs = newMicrographs;

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Removes the id only from spots with this id. The definition in project.tags stays, as do
     * references on other nodes.
     */
    public static void deleteTagFromSpot(TagType inTag, String spotId) throws IOException {

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs
                for (Integer mg = 0; mg < currentProject.datasets[ ds ].samples[ s ].micrographs.length; mg++) {

                    // check for spots
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through the spots
                        for (Integer sp = 0; sp < currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots.length; sp++) {

                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(spotId)) {

                                // check for tags on this spot
                                if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].tags != null) {

                                    // remove the tag
                                    currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].tags = ArrayUtils.removeElement(currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].tags, inTag.id);

                                }

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Removes the id only from this micrograph. The definition and other references stay.
     */
    public static void deleteTagFromMicrograph(TagType inTag, String micrographId) throws IOException {

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this micrograph
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs
                for (Integer mg = 0; mg < currentProject.datasets[ ds ].samples[ s ].micrographs.length; mg++) {

                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(micrographId)) {

                        // check for tags on this micrograph
                        if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].tags != null) {

                            // remove the tag
                            currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].tags = ArrayUtils.removeElement(currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].tags, inTag.id);

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveNewTag(TagType inTag) throws IOException {

        System.out.println("adding tag: " + inTag.name);

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();
        // No check for an existing id. A null tags array becomes a one-element array.
        currentProject.tags = ArrayUtils.add(currentProject.tags, inTag);

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveEditedTag(TagType inTag) throws IOException {

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // update in tags
        if (currentProject.tags != null) {

            // loop through tags
            for (Integer t = 0; t < currentProject.tags.length; t++) {

                if (currentProject.tags[ t ].id.equals(inTag.id)) {

                    // change the tag info
                    currentProject.tags[ t ] = inTag;

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveSampleSpotsExpanded(TitledPane inTitledPane, String inSampleId) throws IOException {

        // check if expanded
        Boolean isExpanded = false;
        // Reads the pane's state at call time and stores true or false, never null.
        if (inTitledPane.isExpanded()) {
            System.out.println("expanded");
            isExpanded = true;
        }
        System.out.println(isExpanded);

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through sample to find the titled pane
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // check for sample id
                if (currentProject.datasets[ ds ].samples[ s ].id.equals(inSampleId)) {

                    currentProject.datasets[ ds ].samples[ s ].isSpotExpanded = isExpanded;

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveMicrographSpotsExpanded(TitledPane inTitledPane, String inMicrographId) throws IOException {

        // check if expanded
        Boolean isExpanded = false;
        // Same as for samples: the micrograph's isSpotExpanded becomes true or false from the
        // pane's current state.
        if (inTitledPane.isExpanded()) {
            System.out.println("expanded");
            isExpanded = true;
        }
        System.out.println(isExpanded);

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ ds ].samples[ s ].micrographs.length; mg++) {

                    // check for micrographID
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].isSpotExpanded = isExpanded;

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveSampleExpanded(TitledPane inTitledPane, String inSampleId) throws IOException {

        // check if expanded
        Boolean isExpanded = false;
        // Stored as true or false, never null, on every sample with this id.
        if (inTitledPane.isExpanded()) {
            isExpanded = true;
        }

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                if (currentProject.datasets[ ds ].samples[ s ].id.equals(inSampleId)) {

                    currentProject.datasets[ ds ].samples[ s ].isExpanded = isExpanded;

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveMicrographExpanded(TitledPane inTitledPane, String inMicrographId) throws IOException {

        // check if expanded
        Boolean isExpanded = false;
        // Stored as true or false on every micrograph with this id.
        if (inTitledPane.isExpanded()) {
            isExpanded = true;
        }

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs
                for (Integer mg = 0; mg < currentProject.datasets[ ds ].samples[ s ].micrographs.length; mg++) {

                    // check for micrograph id
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].isExpanded = isExpanded;

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveGroupExpanded(TitledPane inTitledPane, String inGroupId) throws IOException {

        // check if expanded
        Boolean isExpanded = false;
        if (inTitledPane.isExpanded()) {
            System.out.println("expanded");
            isExpanded = true;
        }
        System.out.println(isExpanded);

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // No groups means no change, but the project is still saved.
        if (currentProject.groups != null && currentProject.groups.length > 0) {

            // loop through groups to find this group
            for (Integer g = 0; g < currentProject.groups.length; g++) {

                // check for group id
                if (currentProject.groups[ g ].id.equals(inGroupId)) {

                    currentProject.groups[ g ].isExpanded = isExpanded;

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Returns the tag definitions for the ids listed on the micrograph, in the order of
     * project.tags. Ids without a definition are left out, and each definition appears once
     * however often its id is listed. Example: definitions with ids t1, t2, t3 and micrograph tags
     * {"t3","t1","x"} give the t1 definition, then the t3 definition. Returns an empty array,
     * never null, when nothing matches.
     */
    public static TagType[] getMicrographTags(String inMicrographId) throws IOException {

        // setup return object
        TagType[] outTags = new TagType[] {};
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // check for micrograph
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        // if so, get tags
                        if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].tags != null
                                && currentProject.tags != null) {

                            // cool, they have tags, loop through global tags and add if needed
                            for (TagType tag : currentProject.tags) {

                                if (ArrayUtils.contains(currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].tags, tag.id)) {

                                    outTags = ArrayUtils.add(outTags, tag);

                                }

                            }

                        }

                    }

                }

            }

        }

        return outTags;

    }

    /**
     * Same rule as getMicrographTags, for a spot. If several spots share the id, the tags of each
     * are appended in turn.
     */
    public static TagType[] getSpotTags(String inSpotId) throws IOException {

        // setup return object
        TagType[] outTags = new TagType[] {};
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // first check for spots
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through the spots
                        for (Integer sp = 0; sp < currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots.length; sp++) {

                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[sp].id.equals(inSpotId)) {

                                // if so, get tags

                                if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[sp].tags != null
                                        && currentProject.tags != null) {

                                    // cool, they have tags, loop through global tags and add if needed
                                    for (TagType tag : currentProject.tags) {

                                        if (ArrayUtils.contains(currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[sp].tags, tag.id)) {

                                            outTags = ArrayUtils.add(outTags, tag);

                                        }

                                    }

                                }

                            }

                        }


                    }

                }

            }

        }

        return outTags;

    }

    /**
     * Stores the caller's array as given. It is not de-duplicated, unlike tags added through
     * handleTagTrackers.
     */
    public static void saveMicrographTagsInfo(String[] inTags, String inMicrographId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ ds ].samples[ s ].micrographs.length; mg++) {

                    // check for just the micrograph match
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].tags = inTags;

                    }

                }


            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveMicrographGrainBoundaryInfo(GrainBoundaryInfoType inBoundaryInfo, String inMicrographId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // check for just the micrograph match
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].grainBoundaryInfo = inBoundaryInfo;

                    }

                }


            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveMicrographIntraGrainInfo(IntraGrainInfoType inIngraGrainInfo, String inMicrographId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // check for just the micrograph match
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].intraGrainInfo = inIngraGrainInfo;

                    }

                }


            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }


    ///////////////////////////////////////////////////////////////////
    // MODIFY PROJECT, DATASET, AND SAMPLE OBJECTS
    ///////////////////////////////////////////////////////////////////

    public static void saveProjectInfo(ProjectMetadataType inProject) throws IOException {

        // get current project
        ProjectMetadataType editProject = straboMicroUtil.getCurrentProject();

        // update the project
        editProject.name = inProject.name;
        // Copies only the descriptive fields listed here. Datasets, groups and tags stay as
        // loaded, so saving project info never adds or drops child items.
        editProject.startDate = inProject.startDate;
        editProject.endDate = inProject.endDate;
        editProject.purposeOfStudy = inProject.purposeOfStudy;
        editProject.otherTeamMembers = inProject.otherTeamMembers;
        editProject.areaOfInterest = inProject.areaOfInterest;
        editProject.instrumentsUsed = inProject.instrumentsUsed;
        editProject.gpsDatum = inProject.gpsDatum;
        editProject.magneticDeclination = inProject.magneticDeclination;
        editProject.notes = inProject.notes;
        editProject.date = inProject.date;
        // The timestamp comes from the caller; nothing in this method sets it.
        editProject.modifiedTimestamp = inProject.modifiedTimestamp;
        editProject.projectLocation = inProject.projectLocation;

        straboMicroUtil.saveProjectToFile(editProject);

    }

    public static void saveDatasetInfo(DatasetMetadataType inDataset) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            if (currentProject.datasets[ ds ].id.equals(inDataset.id)) {

                // Only the name is taken from inDataset. Samples and all other fields remain as
                // loaded.
                DatasetMetadataType editDataset = currentProject.datasets[ ds ];
                editDataset.name = inDataset.name;
                currentProject.datasets[ ds ] = editDataset;

            }

        }

        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveSampleInfo(SampleMetadataType inSample) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this sample
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this sample
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // check for this sample
                if (currentProject.datasets[ ds ].samples[ s ].id.equals(inSample.id)) {

                    // Edits the stored sample object, so its micrographs and flags such as
                    // isExpanded and isSpotExpanded are kept.
                    SampleMetadataType editSample = currentProject.datasets[ ds ].samples[ s ];
                    editSample.label = inSample.label;
                    editSample.sampleID = inSample.sampleID;
                    // A null longitude or latitude keeps the stored coordinate, so a blank
                    // location cannot erase it. Every other field below is copied even when null.
                    if (inSample.longitude != null) {
                        editSample.longitude = inSample.longitude;
                    }
                    if (inSample.latitude != null) {
                        editSample.latitude = inSample.latitude;
                    }
                    editSample.mainSamplingPurpose = inSample.mainSamplingPurpose;
                    editSample.otherSamplingPurpose = inSample.otherSamplingPurpose;
                    editSample.sampleDescription = inSample.sampleDescription;
                    editSample.materialType = inSample.materialType;
                    editSample.inplacenessOfSample = inSample.inplacenessOfSample;
                    editSample.orientedSample = inSample.orientedSample;
                    editSample.sampleSize = inSample.sampleSize;
                    editSample.degreeOfWeathering = inSample.degreeOfWeathering;
                    editSample.sampleNotes = inSample.sampleNotes;
                    editSample.sampleType = inSample.sampleType;
			        editSample.color = inSample.color;
			        editSample.lithology = inSample.lithology;
			        editSample.sampleUnit = inSample.sampleUnit;
			        editSample.otherMaterialType = inSample.otherMaterialType;
	                editSample.sampleOrientationNotes = inSample.sampleOrientationNotes;

                    currentProject.datasets[ ds ].samples[ s ] = editSample;

                }

            }

        }

        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveSpotInfo(SpotMetadataType inSpot) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // first check for spots
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through the spots
                        for (Integer sp = 0; sp < currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots.length; sp++) {

                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[sp].id.equals(inSpot.id)) {

                                // update the spot object
                                SpotMetadataType editSpot = currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ];
                                // Only name, notes, labelColor, showLabel and color are copied.
                                // Geometry, tags, mineralogy and the other info blocks stay as
                                // stored.
                                editSpot.name = inSpot.name;
                                editSpot.notes = inSpot.notes;
                                editSpot.labelColor = inSpot.labelColor;
                                editSpot.showLabel = inSpot.showLabel;
                                editSpot.color = inSpot.color;

                                currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ] = editSpot;

                            }

                        }

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }


    ///////////////////////////////////////////////////////////////////
    // MICRO PROJECT GETTERS
    ///////////////////////////////////////////////////////////////////


    public static Integer getCurrentSpotCount() throws IOException {

        // Counts every spot in the project across all micrographs, not only those of one
        // micrograph. For example, micrographs holding 3 and 2 spots give 5.
        Integer outSpotCount = 0;
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // first check for spots
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through the spots to count
                        for (Integer sp = 0; sp < currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots.length; sp++) {

                            outSpotCount++;

                        }

                    }

                }

            }

        }

        return outSpotCount;

    }

    public static SpotMetadataType[] getCurrentSpots() throws IOException {

        // Returns the spot objects of the loaded project, in dataset, sample, micrograph order.
        // Returns an empty array when there are none.
        SpotMetadataType[] outSpots = new SpotMetadataType[]{};
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // first check for spots
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through the spots to collect
                        for (Integer sp = 0; sp < currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots.length; sp++) {

                            outSpots = ArrayUtils.add(outSpots, currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ]);

                        }

                    }

                }

            }

        }

        return outSpots;

    }


    ///////////////////////////////////////////////////////////////////
    // MODIFY MICROGRAPH OBJECTS
    ///////////////////////////////////////////////////////////////////

    public static void replaceMicrograph(MicrographMetadataType inMicrograph) throws IOException {

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // check for just the micrograph match
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrograph.id)) {

                        // Swaps in the caller's object whole, so spots, tags, parentID and every
                        // other field come from inMicrograph. Anything missing from it is missing
                        // from the saved project.
                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ] = inMicrograph;

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * Overwrites instrument, imageType, name, polish and notes of every micrograph with this id.
     * Spots, tags and the info blocks stay as stored.
     */
    public static void saveMicrographEdits(String inMicrographId, InstrumentType inInstrument, String inImageType, String inImageName, Boolean inImagePolish, String inImagePolishDescription, String inImageNotes) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ ds ].samples[ s ].micrographs.length; mg++) {

                    // check for just the micrograph match
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].instrument = inInstrument;
                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].imageType = inImageType;
                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].name = inImageName;
                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].polish = inImagePolish;

                        // inImagePolish must be non-null, since it is unboxed here. The
                        // description is written only when polish is true, so setting polish to
                        // false leaves the previous polishDescription stored.
                        if (inImagePolish) {
                            // add polish description
                            currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].polishDescription = inImagePolishDescription;
                        }

                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].notes = inImageNotes;

                    }

                }


            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveMicrographAssociatedFilesInfo(AssociatedFileType[] inFiles, String inMicrographId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // check for just the micrograph match
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].associatedFiles = inFiles;

                    }

                }


            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);
	    // Copies the files after the save, as the spot variant does. No cleanupAssociatedFiles
	    // call follows here.
	    straboMicroUtil.copyAssociatedFiles(currentProject, inFiles);

    }

    public static void saveMicrographLinksInfo(LinkType[] inLinks, String inMicrographId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // check for just the micrograph match
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].links = inLinks;

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveMicrographNotes(String notes, String inMicrographId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // check for just the micrograph match
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].notes = notes;

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static void saveMicrographFabricInfo(FabricInfoType inFabricInfo, String inMicrographId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // check for just the micrograph match
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].fabricInfo = inFabricInfo;

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }


    ///////////////////////////////////////////////////////////////////
    // MICRO PROJECT GETTERS
    ///////////////////////////////////////////////////////////////////

    public static String[] getMicrographMinerals(MicrographMetadataType inMicrograph) throws IOException {

        // Only the minerals of the micrograph's spots are collected, not the micrograph's own
        // mineralogy or its ancestors. Names are distinct, in first-seen order, and not sorted.
        String[] outMinerals = new String[] {};
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ ds ].samples[ s ].micrographs.length; mg++) {

                    // check for micrograph match
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrograph.id)) {

                        if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                            // loop through the spots
                            for (Integer sp = 0; sp < currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots.length; sp++) {

                                if (! (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].mineralogy == null)) {

                                    // A spot whose mineralogy is set must have a non-null minerals
                                    // array here.
                                    for (MineralType mineral : currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].mineralogy.minerals) {

                                        if (!ArrayUtils.contains(outMinerals, mineral.name)) {

                                            outMinerals = ArrayUtils.add(outMinerals, mineral.name);

                                        }

                                    }

                                }

                            }


                        }

                    }

                }

            }

        }

        return outMinerals;

    }

    public static InstrumentType getMicrographInstrument(String inMicrographId) throws IOException {

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ ds ].samples[ s ].micrographs.length; mg++) {

                    // check for micrograph match
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {
                        // Returns the first match. null means either an unknown id or a micrograph
                        // with no instrument set.
                        return currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].instrument;
                    }

                }

            }

        }

        return null;

    }

    public static GrainInfoType[] getMicrographGrainInfo(MicrographMetadataType inMicrograph) throws IOException {

        GrainInfoType[] outGrainInfo = new GrainInfoType[] {};
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ ds ].samples[ s ].micrographs.length; mg++) {

                    // check for micrograph match
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrograph.id)) {

                        if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                            // loop through the spots
                            for (Integer sp = 0; sp < currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots.length; sp++) {

                                // One entry per spot that has grain info, in spot order. The
                                // micrograph's own grainInfo is not included.
                                if (!(currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].grainInfo == null)) {
                                    outGrainInfo = ArrayUtils.add(outGrainInfo, currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].grainInfo);
                                }

                            }


                        }

                    }

                }

            }

        }

        return outGrainInfo;

    }

    public static String[][] getMicrographGrainShapePhases(MicrographMetadataType inMicrograph) throws IOException {

        // Starts with one empty placeholder list. ArrayUtils.add only appends, so the placeholder
        // stays at index 0 until it is dropped after the loop.
        String[][] spotGrainInfo = new String[][]{ new String[] {} };
        GrainInfoType[] rawSpotGrainInfo = getMicrographGrainInfo(inMicrograph);

        if (rawSpotGrainInfo.length > 0 && rawSpotGrainInfo != null) {

            for (GrainInfoType grainSizeInfoPart : rawSpotGrainInfo) {

                if (grainSizeInfoPart != null) {

                    // Reads grainSizeInfo, the same source getMicrographGrainSizePhases reads, so
                    // for one micrograph both methods return the same phase lists. Any grain info
                    // present must carry a non-null grainSizeInfo array.
                    for (GrainSizeType grain : grainSizeInfoPart.grainSizeInfo) {

                        // ArrayUtils.contains compares with equals, which for a String[] is object
                        // identity. So this only skips the very same phases array seen twice. Two
                        // lists with equal contents both get past this check and are merged by
                        // content later, in uniquePhases.
                        if (! ArrayUtils.contains(spotGrainInfo, grain.phases)) {

                            // Empty phase lists are skipped, so no empty row is added on top of
                            // the placeholder.
                            if (grain.phases.length > 0) {
                                spotGrainInfo = ArrayUtils.add(spotGrainInfo, grain.phases);
                            }

                        }

                    }

                }

            }

        }

        if (spotGrainInfo.length > 0) {
            // Drops the placeholder at index 0. With no grain info at all the array is {{}} before
            // this line and {} after it, so callers get an empty result rather than one empty
            // phase list.
            spotGrainInfo = ArrayUtils.remove(spotGrainInfo, 0);
        }

        // fix unique items
        spotGrainInfo = uniquePhases(spotGrainInfo);

        return spotGrainInfo;

    }

    public static String[][] getMicrographGrainSizePhases(MicrographMetadataType inMicrograph) throws IOException {

        // Same placeholder scheme as getMicrographGrainShapePhases: one empty list at index 0 that
        // is removed after collection.
        String[][] spotGrainInfo = new String[][]{ new String[] {} };
        GrainInfoType[] rawSpotGrainInfo = getMicrographGrainInfo(inMicrograph);

        if (rawSpotGrainInfo.length > 0 && rawSpotGrainInfo != null) {

            for (GrainInfoType grainSizeInfoPart : rawSpotGrainInfo) {

                if (grainSizeInfoPart != null) {

                    for (GrainSizeType grain : grainSizeInfoPart.grainSizeInfo) {

                        if (! ArrayUtils.contains(spotGrainInfo, grain.phases)) {

                            if (grain.phases.length > 0) {
                                spotGrainInfo = ArrayUtils.add(spotGrainInfo, grain.phases);
                            }

                        }

                    }

                }

            }

        }

        if (spotGrainInfo.length > 0) {
            // Removes the placeholder. An empty source yields an empty array, not a single empty
            // list.
            spotGrainInfo = ArrayUtils.remove(spotGrainInfo, 0);
        }

        // fix unique items
        spotGrainInfo = uniquePhases(spotGrainInfo);

        return spotGrainInfo;

    }

    public static String[][] getMicrographGrainOrientationPhases(MicrographMetadataType inMicrograph) throws IOException {

        String[][] spotGrainInfo = new String[][]{ new String[] {} };
        GrainInfoType[] rawSpotGrainInfo = getMicrographGrainInfo(inMicrograph);

        if (rawSpotGrainInfo.length > 0 && rawSpotGrainInfo != null) {

            for (GrainInfoType grainOrientationInfoPart : rawSpotGrainInfo) {

                if (grainOrientationInfoPart != null) {

                    // This variant reads grainOrientationInfo, which must be non-null on any grain
                    // info present.
                    for (GrainOrientationType grain : grainOrientationInfoPart.grainOrientationInfo) {

                        if (! ArrayUtils.contains(grain.phases, spotGrainInfo)) {

                            spotGrainInfo = ArrayUtils.removeAllOccurences(spotGrainInfo, grain.phases);

                            if (grain.phases.length > 0) {
                                spotGrainInfo = ArrayUtils.add(spotGrainInfo, grain.phases);
                            }

                        }

                    }

                }

            }

        }

        // The placeholder is still at index 0 here, because removeAllOccurences above only drops
        // arrays that are the same object as grain.phases.
        if (spotGrainInfo.length > 0) {
            spotGrainInfo = ArrayUtils.remove(spotGrainInfo, 0);
        }

        // fix unique items
        spotGrainInfo = uniquePhases(spotGrainInfo);

        return spotGrainInfo;

    }

    /**
     * Removes duplicate phase lists by content. Each list is joined with ";" into one key,
     * first-seen keys are kept in order, then every key is split back into a list. Example:
     * {{"qtz","fsp"},{"mica"},{"qtz","fsp"}} becomes {{"qtz","fsp"},{"mica"}}. Order inside a list
     * matters: {"fsp","qtz"} gives a different key and stays as its own entry. Empty input returns
     * an empty array.
     */
    public static String[][] uniquePhases(String[][] inPhases) {

        String[][] outPhases = new String[][]{};

        // combine into a single array of strings to remove dupes
        String[] workingGroup = new String[] {};

        if (inPhases.length > 0) {

            for (String[] currentGroup : inPhases) {

                // implode
                String implodedGroup = String.join(";", currentGroup);

                // Keys are compared as strings, so two separate arrays with the same names in the
                // same order collapse into one entry here.
                if (!ArrayUtils.contains(workingGroup, implodedGroup)) {

                    workingGroup = ArrayUtils.add(workingGroup, implodedGroup);

                }

            }

        }

        // break down back to array phases
        if (workingGroup.length > 0) {

            for (String phasePart : workingGroup) {
                // String.split rebuilds each list as a new array. A phase name containing ";"
                // comes back as two names, and trailing empty names are lost because split drops
                // trailing empty strings. An empty list joined to "" comes back as {""}, one empty
                // name.
                outPhases = ArrayUtils.add(outPhases, phasePart.split(";"));
            }

        }

        return outPhases;

    }

    public static void saveMicrographMineralogy(MineralogyType mineralogy, String micrographId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ ds ].samples[ s ].micrographs.length; mg++) {

                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(micrographId)) {

                        // set the mineralogy
                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].mineralogy = mineralogy;

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static Integer countMicrographsWithAspectRatio(Double inRatio) throws IOException {

        Integer outCount = 0;
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // A missing project, or one without datasets, counts as 0 instead of throwing.
        if (currentProject != null) {

            if (currentProject.datasets != null && currentProject.datasets.length > 0) {

                // loop through datasets
                for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

                    // loop through samples to find this picture
                    for (Integer s = 0; s < currentProject.datasets[ds].samples.length; s++) {

                        // loop through micrographs to find this one
                        for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                            // The division is floating point, because only a double result can be
                            // stored in a Double. Double.equals below then demands the exact same
                            // value. For example, 1600/1200 and 800/600 both give
                            // 1.3333333333333333 and match each other, but an inRatio given as
                            // 1.3333 matches neither. A zero height with a positive width gives
                            // Infinity. A zero width and height give NaN, and Double.equals treats
                            // NaN as equal to NaN.
                            Double thisAspectRatio = currentProject.datasets[ds].samples[s].micrographs[mg].width / currentProject.datasets[ds].samples[s].micrographs[mg].height;

                            if (thisAspectRatio.equals(inRatio)) {

                                outCount++;

                            }

                        }

                    }

                }

            }

        }

        return outCount;

    }

    public static MicrographMetadataType[] getMicrographsWithAspectRatio(Double inRatio) throws IOException {

        MicrographMetadataType[] outMicrographs = new MicrographMetadataType[] {};
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ds].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // Same exact-value match as countMicrographsWithAspectRatio. This variant
                    // expects a loaded project with a datasets array.
                    Double thisAspectRatio = currentProject.datasets[ds].samples[s].micrographs[mg].width / currentProject.datasets[ds].samples[s].micrographs[mg].height;

                    if (thisAspectRatio.equals(inRatio)) {

                        outMicrographs = ArrayUtils.add(outMicrographs, currentProject.datasets[ds].samples[s].micrographs[mg]);

                    }

                }

            }

        }

        return outMicrographs;

    }

    public static void saveMicrographLithology(LithologyInfoType lithology, String micrographId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ ds ].samples[ s ].micrographs.length; mg++) {

                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(micrographId)) {

                        // set the lithology
                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].lithologyInfo = lithology;

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    /**
     * The value is stored as given, so a null is possible here.
     */
    public static void saveMicrographVisibility(Boolean inVisibility, String micrographId) throws IOException {

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ ds ].samples[ s ].micrographs.length; mg++) {

                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(micrographId)) {

                        // set the visibility
                        currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].isMicroVisible = inVisibility;

                    }

                }

            }

        }

        // save the project
        straboMicroUtil.saveProjectToFile(currentProject);

    }

    public static SpotMetadataType getSpot(String SpotId) throws IOException {

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and find the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (Integer sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            // Returns the first match, while the setters update every spot with
                            // this id.
                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(SpotId)) {

                                return currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ];

                            }

                        }

                    }

                }

            }

        }

        return null;

    }

    public static MicrographMetadataType getSpotMicrograph(String SpotId) throws IOException {

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets to find this spot
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // now check for spots and find the one we want
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots != null) {

                        // loop through
                        for (Integer sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; sp++) {

                            if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].spots[ sp ].id.equals(SpotId)) {

                                // Returns the micrograph holding the first spot with this id, or
                                // null once all are scanned.
                                return currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ];

                            }

                        }

                    }

                }

            }

        }

        return null;

    }

    public static MicrographMetadataType getMicrograph(String inMicrographId) throws IOException {

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // check for matching micrograph
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        // First match wins. Callers such as recursiveUpMinerals rely on a non-null
                        // result for ids they know exist.
                        return currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ];

                    }

                }

            }

        }

        return null;

    }

    /**
     * Fills a null isMicroVisible with true and saves only when at least one value changed, so a
     * second call writes nothing.
     */
    public static void fixMissingMicrographVisibility() throws IOException {

        Boolean doSave = false;

        // get current project
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // With no project loaded, nothing happens and no save is attempted.
        if (currentProject != null) {

            // loop through datasets
            for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

                // loop through samples to find this picture
                for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                    // loop through micrographs to find this one
                    for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                        if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].isMicroVisible == null) {

                            currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].isMicroVisible = true;
                            doSave = true;

                        }

                    }

                }

            }

        }

        // save the project
        if (doSave.equals(true)) {
            straboMicroUtil.saveProjectToFile(currentProject);
        }

    }

    public static GroupMetadataType getGroup(String inGroupId) throws IOException {

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        if (currentProject.groups != null) {

            // loop through groups to find this group
            for (Integer g = 0; g < currentProject.groups.length; g++) {

                // check for group
                if (currentProject.groups[ g ].id.equals(inGroupId)) {

                    // First group with this id. Returns null when there are no groups or no match.
                    return currentProject.groups[ g ];

                }

            }


        }

        return null;

    }

    public static SampleMetadataType getSample(String inSampleId) throws IOException {

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this sample
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // check to see if this is the item we're looking for
                if (currentProject.datasets[ ds ].samples[ s ].id.equals(inSampleId)) {

                    // First sample with this id across all datasets.
                    return currentProject.datasets[ ds ].samples[ s ];

                }

            }

        }

        return null;

    }

    public static SampleMetadataType getMicrographSample(String inMicrographId) throws IOException {

        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        // loop through datasets
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this one
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // check for micrograph match
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        // Returns the sample that holds the first micrograph with this id.
                        return currentProject.datasets[ ds ].samples[ s ];

                    }

                }

            }

        }

        return null;

    }

    /**
     * Works on the project passed in instead of loading one, so it sees unsaved changes made to
     * that object.
     */
    public static MicrographMetadataType getParentMicrograph(String inMicrographId, ProjectMetadataType currentProject) {

        String foundParentID = null;

        // loop through datasets to find this micrograph
        for (Integer ds = 0; ds < currentProject.datasets.length; ds++) {

            // loop through samples to find this picture
            for (Integer s = 0; s < currentProject.datasets[ ds ].samples.length; s++) {

                // loop through micrographs to find this micrograph
                for (Integer mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; mg++) {

                    // check to see if this is the micrograph we're looking for
                    if (currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].id.equals(inMicrographId)) {

                        // search again for the micrograph matching its parent id
                        for (Integer ds2 = 0; ds2 < currentProject.datasets.length; ds2++) {

                            // loop through samples to find this picture
                            for (Integer s2 = 0; s2 < currentProject.datasets[ ds2 ].samples.length; s2++) {

                                // loop through micrographs to find this micrograph
                                for (Integer mg2 = 0; mg2 < currentProject.datasets[ds2].samples[s2].micrographs.length; mg2++) {

                                    // A null or unknown parentID matches nothing, and the method
                                    // returns null. The first micrograph with the parent's id
                                    // wins.
                                    if (currentProject.datasets[ ds2 ].samples[ s2 ].micrographs[ mg2 ].id.equals(currentProject.datasets[ ds ].samples[ s ].micrographs[ mg ].parentID)) {

                                        System.out.println("found it!");
                                        return currentProject.datasets[ ds2 ].samples[ s2 ].micrographs[ mg2 ];

                                    }

                                }

                            }

                        }

                    }

                }

            }

        }

        return null;

    }


}
