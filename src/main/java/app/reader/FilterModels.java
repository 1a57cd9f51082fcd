package app.reader;

/**
 * Models of the advanced search filter list.
 */
public final class FilterModels {

    /**
     * One search filter: its title and, on a second line, the books it covers ("" for none).
     */
    public static final class FilterItem {
        public final String title;
        public final String count;

        public FilterItem(String title, String count) {
            this.title = title;
            this.count = count;
        }
    }
}
