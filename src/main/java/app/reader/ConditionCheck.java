/*
 * One boolean query; AlwaysFalseCheck implements it by always answering false.
 */
package app.reader;

public interface ConditionCheck {
    boolean isActive();
}
