package engine;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.ModelLoader;

/**
 * The state of a load from the source (Glide's package-private SourceGenerator, inlined into
 * android.support.v4.media.n_2): the pending load, the original key, where the result goes, the
 * disk cache strategy and data kept for the cache.
 */
public final class RestartListener {
    public ModelLoader.LoadData pending;
    public Key loadData;
    public ResultListener resultListener;
    public Config config;
    public Object result;

    public static final class Config {
        public DiskCacheStrategy checker;
    }
}
