// Stand-in for the Facebook SDK's GameRequestContent: the title, message and audience filter of a
// game request shown by GameRequestDialog.
package com.facebook.share.model;

public class GameRequestContent
{
    /**
     * Only APP_NON_USERS is defined here, while the SDK's Filters also offers APP_USERS.
     */
    public enum Filters
    {
        APP_NON_USERS
    }

    private final String title;
    private final String message;
    private final Filters filters;

    private GameRequestContent(Builder builder)
    {
        title = builder.title;
        message = builder.message;
        filters = builder.filters;
    }

    public String getTitle()
    {
        return title;
    }

    public String getMessage()
    {
        return message;
    }

    public Filters getFilters()
    {
        return filters;
    }

    @Override
    public String toString()
    {
        return "GameRequestContent{title=" + title + ", message=" + message + ", filters=" + filters + "}";
    }

    public static class Builder
    {
        private String title;
        private String message;
        private Filters filters;

        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        public Builder setFilters(Filters filters)
        {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build()
        {
            return new GameRequestContent(this);
        }
    }
}
