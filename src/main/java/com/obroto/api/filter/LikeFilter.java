package com.obroto.api.filter;

/**
 * Request filter matching a column that contains the given text, case ignored.
 */
public class LikeFilter {

    /**
     * The text is held as given, and no wildcards or escaping are added here.
     */
    private String like;

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }
}
