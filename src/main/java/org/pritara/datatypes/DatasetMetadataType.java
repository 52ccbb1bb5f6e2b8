package org.pritara.datatypes;

/**
 * A dataset of a project and the samples it holds. date and modifiedTimestamp are kept as the
 * text the server sent; nothing here parses them.
 */
public class DatasetMetadataType {
    public String id;
    public String name;
    public String date;
    public String modifiedTimestamp;
    /**
     * May be null until the first sample is added.
     */
    public SampleMetadataType[] samples;

    /**
     * Returns the first sample with this id, or null when there is none or samples is null.
     */
    public SampleMetadataType getSample(String sampleId) {
        if (samples != null) {
            for (SampleMetadataType sample : samples) {
                if (sample.id.equals(sampleId)) {
                    return sample;
                }
            }
        }
        return null;
    }
}
