/*
 * Body of a feedback submission that ties the text and its category to a user id.
 */
package com.talvoro.nxlearn.databean;

/**
 * A user's feedback.
 */
public class FeedBackBody {
    /**
     * A primitive long, so an unset id goes out as 0.
     */
    private long userId;
    private String suggestionsContent;
    /**
     * Free text chosen by the caller; nothing in this class limits its values.
     */
    private String suggestionsType;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getSuggestionsContent() {
        return suggestionsContent;
    }

    public void setSuggestionsContent(String suggestionsContent) {
        this.suggestionsContent = suggestionsContent;
    }

    public String getSuggestionsType() {
        return suggestionsType;
    }

    public void setSuggestionsType(String suggestionsType) {
        this.suggestionsType = suggestionsType;
    }
}
