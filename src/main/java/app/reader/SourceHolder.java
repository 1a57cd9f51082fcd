/*
 * Holds one NotebookListFragment reference, fixed at construction.
 */
package app.reader;

public final class SourceHolder {
  public final NotebookListFragment fragment;

  public SourceHolder(NotebookListFragment notebookListFragment) {
    fragment = notebookListFragment;
  }
}
