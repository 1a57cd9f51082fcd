/*
 * A ConditionCheck whose isActive always returns false; the stored text never changes that.
 */
package app.reader;

public final class AlwaysFalseCheck implements ConditionCheck {
    public final String text;

    public AlwaysFalseCheck(String text) {
        this.text = text;
    }

    @Override
    public boolean isActive() {
        return false;
    }
}
