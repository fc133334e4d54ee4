package filter;

import config.Options;

import data.Payload;

/**
 * Maps a payload to a result payload under the given options.
 */
public interface Transformer {
	public abstract Payload apply(Payload payload,Options options);
}
