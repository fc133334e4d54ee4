/*
 * A task named "SearchRequest" with priority 4, and no behaviour of its own.
 */
package app.task;

public final class SearchRequestTask extends BackgroundTask {
   public SearchRequestTask() {
      super("SearchRequest", 4);
   }
}
