package org.pritara.datatypes;

/**
 * One mineral of a mineralogy. operator is "eq", "gt" or "lt"; percentage is boxed and stays null
 * when no value was entered, in which case the mineral is shown as present.
 */
public class MineralType {
    public String name;
    public String operator;
    public Double percentage;

    public MineralType() {}

    public MineralType(String name, String operator, Double percentage) {
        this.name = name;
        this.operator = operator;
        this.percentage = percentage;
    }
}
