package engine;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;

/**
 * Told when a source load ends (Glide's DataFetcherGenerator.FetcherReadyCallback, whose outer
 * interface is package-private in Glide; inlined into android.support.v4.media.n_2).
 */
public interface ResultListener {
    void onSuccess();

    void onResource(Key sourceKey, Object data, DataFetcher fetcher, DataSource source, Key originalKey);

    void onFailure(Key originalKey, Exception e, DataFetcher fetcher, DataSource source);
}
