/*
 * Getter-only contract for the items a details screen shows, which DetailsController and
 * DetailsModel bind through their T parameter; it extends Serializable.
 */
package com.sydato.android.app.guide.module.details;

import java.io.Serializable;

public interface Details extends Serializable {

    Long getId();

    Integer getGuideId();

    String getName();

    String getLocationString();

    String getImageString();

    String getImportId();

    String getDescription();

    String getLinkString();

    String getLastUpdatedString();

    Boolean getAllowAdd();

    Boolean getAllowRating();

    Boolean getDeleted();
}
