/*
 * Describes the top level of a feed response: the JSON array named value becomes a list of Entity
 * objects. Each entity has a title, id, deleted flag, next-page URL and a list of article cards.
 * The classes only expose getters, and toString prints the whole tree through the nested toString
 * methods.
 */
package com.dalrira.news.feed.res.msn;

import com.google.gson.annotations.SerializedName;
import com.dalrira.news.annotation.KeepClass;

import java.util.List;

@KeepClass
public class MSNResponse {
    /**
     * SerializedName maps the JSON key value onto mEntityList; without it, Gson's default naming
     * would look for a key named mEntityList.
     */
    @SerializedName("value")
    private List<Entity> mEntityList;

    public List<Entity> getEntityList() {
        return mEntityList;
    }

    @Override
    public String toString() {
        return "MSNResponse{" +
                "mEntityList=" + mEntityList +
                '}';
    }

    @KeepClass
    public static class Entity {
        private String nextPageUrl;
        @SerializedName("subCards")
        private List<FeedsSubCard> subCards;
        private String title;
        private String id;
        private boolean deleted;

        public String getNextPageUrl() {
            return nextPageUrl;
        }

        public List<FeedsSubCard> getSubCards() {
            return subCards;
        }

        public String getTitle() {
            return title;
        }

        public String getId() {
            return id;
        }

        public boolean isDeleted() {
            return deleted;
        }

        @Override
        public String toString() {
            return "Entity{" +
                    "nextPageUrl='" + nextPageUrl + '\'' +
                    ", subCards=" + subCards +
                    ", title='" + title + '\'' +
                    ", id='" + id + '\'' +
                    ", deleted=" + deleted +
                    '}';
        }
    }
}
