package org.pritara.datatypes;

/**
 * The mineralogy of a micrograph or spot: how percentages were calculated, how the mineralogy was
 * determined (a picker id or free "Other" text), the minerals and notes.
 */
public class MineralogyType {
    public String percentageCalculationMethod;
    public String mineralogyMethod;
    public MineralType[] minerals;
    public String notes;

    public MineralogyType() {}

    /**
     * Stores the arguments as given; the minerals array is kept, not copied.
     */
    public MineralogyType(String percentageCalculationMethod, String mineralogyMethod, MineralType[] minerals, String notes) {
        this.percentageCalculationMethod = percentageCalculationMethod;
        this.mineralogyMethod = mineralogyMethod;
        this.minerals = minerals;
        this.notes = notes;
    }
}
