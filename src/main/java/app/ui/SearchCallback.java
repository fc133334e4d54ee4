package app.ui;

/**
 * The search screen's result provider: BaseSearchFragment hands it each query typed or submitted.
 */
public interface SearchCallback {
    void loadQueryWithDelay(String query, long delayInMillis);
}
