package com.tallaria.seven_lockseries.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type GlideRequests stores. Glide's annotation processor would generate it; no
 * GlideExtension adds options here, so it only carries RequestOptions.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
