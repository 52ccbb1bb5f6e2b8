/*
 * Holds three levels of lithology description, each as a string plus a companion ...Other string,
 * with getters and setters that store values exactly as given.
 */
package org.pritara.datatypes;

public class LithologyType {
    public String level1;
    /**
     * Stored apart from level1; the class sets neither field from the other.
     */
    public String level1Other;
    /**
     * The three levels are independent fields: nothing here requires level1 to be set before
     * level2 or level3, or checks that they agree.
     */
    public String level2;
    public String level2Other;
    public String level3;
    public String level3Other;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public String getLevel1()   { return this.level1; }

    public void setLevel1(String level1)  { this.level1 = level1; }

    public String getLevel1Other()   { return this.level1Other; }

    public void setLevel1Other(String level1Other)  { this.level1Other = level1Other; }

    public String getLevel2()   { return this.level2; }

    public void setLevel2(String level2)  { this.level2 = level2; }

    public String getLevel2Other()   { return this.level2Other; }

    public void setLevel2Other(String level2Other)  { this.level2Other = level2Other; }

    public String getLevel3()   { return this.level3; }

    public void setLevel3(String level3)  { this.level3 = level3; }

    public String getLevel3Other()   { return this.level3Other; }

    public void setLevel3Other(String level3Other)  { this.level3Other = level3Other; }
}
