/*
 * Produces a ready GuideSaver.GuideSave describing the streams, guide and zip file to save.
 */
package com.sydato.android.app.guidepersistence;

public interface GuideSaveBuilder {

    GuideSaver.GuideSave build();

}
