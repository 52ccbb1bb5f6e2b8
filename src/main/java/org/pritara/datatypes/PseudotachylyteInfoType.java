package org.pritara.datatypes;

/**
 * Holds the pseudotachylyte descriptions of a micrograph or spot, with the reasoning behind them
 * and free-text notes. All fields start null, and the setters store what they are given.
 */
public class PseudotachylyteInfoType {
    public PseudotachylyteType[] pseudotachylytes;
    public String reasoning;
    public String notes;

    /*-----------------------------------------------------------------------------------------------------------------
    GETTERS and SETTERS
    -----------------------------------------------------------------------------------------------------------------*/
    public void setReasoning(String reasoning)  { this.reasoning = reasoning; }

    public void setNotes(String notes)  { this.notes = notes; }
}
