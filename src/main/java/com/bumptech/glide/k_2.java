package com.bumptech.glide;

/**
 * Glide's own step "a request manager registers itself with its lifecycle" (package-private in Glide),
 * which a code shrinker inlined into DispatchRunnable kind 1.
 */
public final class k_2 {

    public static void addToLifecycle(final RequestManager requestManager) {
        requestManager.lifecycle.addListener(requestManager);
    }
}
