package org.pritara.datatypes;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The whole project as it is stored in project.json: the project's own fields, then its datasets
 * (which hold samples, micrographs and spots), groups and tags. The look-ups below walk
 * datasets, samples and micrographs in stored order and skip any array that is null.
 */
public class ProjectMetadataType {
    public String id;
    public String name;
    /**
     * Dates are ISO strings such as "2024-05-31", as the date pickers give them.
     */
    public String startDate;
    public String endDate;
    public String purposeOfStudy;
    public String otherTeamMembers;
    public String areaOfInterest;
    public String instrumentsUsed;
    public String gpsDatum;
    public String magneticDeclination;
    public String notes;
    public String date;
    public String modifiedTimestamp;
    /**
     * "local" for a project made here, "remote" for one opened from the server.
     */
    public String projectLocation;
    public DatasetMetadataType[] datasets;
    public GroupMetadataType[] groups;
    public TagType[] tags;

    /**
     * Returns the first dataset with this id, or null.
     */
    public DatasetMetadataType getDataset(String datasetId) {
        if (datasets != null) {
            for (DatasetMetadataType dataset : datasets) {
                if (dataset.id.equals(datasetId)) {
                    return dataset;
                }
            }
        }
        return null;
    }

    /**
     * Every micrograph of every sample of every dataset, in stored order. Returns an empty array
     * when there are none.
     */
    public MicrographMetadataType[] getAllMicrographs() {
        MicrographMetadataType[] allMicrographs = new MicrographMetadataType[0];
        if (datasets != null) {
            for (DatasetMetadataType dataset : datasets) {
                if (dataset.samples != null) {
                    for (SampleMetadataType sample : dataset.samples) {
                        if (sample.micrographs != null) {
                            allMicrographs = ArrayUtils.addAll(allMicrographs, sample.micrographs);
                        }
                    }
                }
            }
        }
        return allMicrographs;
    }

    /**
     * Returns the first micrograph in the project with this id, or null.
     */
    public MicrographMetadataType getMicrograph(String micrographId) {
        for (MicrographMetadataType micrograph : getAllMicrographs()) {
            if (micrograph.id.equals(micrographId)) {
                return micrograph;
            }
        }
        return null;
    }

    /**
     * The micrographs whose parentID is the given id, that is, the ones placed directly on that
     * micrograph, in stored order. Grandchildren are not included. Returns an empty array when
     * there are none.
     */
    public MicrographMetadataType[] getChildMicrographs(String parentId) {
        MicrographMetadataType[] childMicrographs = new MicrographMetadataType[0];
        for (MicrographMetadataType micrograph : getAllMicrographs()) {
            if (micrograph.parentID != null && micrograph.parentID.equals(parentId)) {
                childMicrographs = ArrayUtils.add(childMicrographs, micrograph);
            }
        }
        return childMicrographs;
    }

    /**
     * The ids of all samples in all datasets, in stored order. Returns an empty array when there
     * are none.
     */
    public String[] getSampleIds() {
        String[] sampleIds = new String[0];
        if (datasets != null) {
            for (DatasetMetadataType dataset : datasets) {
                if (dataset.samples != null) {
                    for (SampleMetadataType sample : dataset.samples) {
                        sampleIds = ArrayUtils.add(sampleIds, sample.id);
                    }
                }
            }
        }
        return sampleIds;
    }
}
