/*
 * Runnable that defers one JsBibleBridge call taking the owner and two strings. Kind 0 calls
 * runCopyPassage, kind 1 calls runPerformSearch, and any other value calls runAppendPassage.
 */
package app.reader;

public final class StringActionRunnable implements Runnable {
    public final int kind;
    public final JsBibleBridge owner;
    public final String first;
    public final String second;

    public StringActionRunnable(JsBibleBridge owner, String first, String second, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                JsBibleBridge.runCopyPassage(owner, first, second);
                return;
            case 1:
                JsBibleBridge.runPerformSearch(owner, first, second);
                return;
            default:
                JsBibleBridge.runAppendPassage(owner, first, second);
                return;
        }
    }
}
