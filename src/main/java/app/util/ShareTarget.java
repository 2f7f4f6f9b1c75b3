package app.util;

/**
 * Social sharing targets
 */
public enum ShareTarget {
    /**
     * Declaration order fixes ordinal values; reordering changes ordinal().
     */
    SHARE_WHATSAPP, SHARE_FACEBOOK, SHARE_MORE, SHARE_TWITTER, SHARE_INSTAGRAM
}
