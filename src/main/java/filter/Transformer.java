/*
 * Declares one operation that maps a Glide Resource and load Options to a resulting Resource.
 */
package filter;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

public interface Transformer {
	public abstract Resource apply(Resource payload,Options options);
}
