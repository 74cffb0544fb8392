/*
 * Declares read accessors for a person's profile: strings for text fields, int counts and codes,
 * nested AgeRange, Cover, Image and Name objects, and three raw lists.
 */
package com.google.android.gms.plus.model.people;

public interface Person extends com.google.android.gms.common.data.Freezable {
    public java.lang.String getAboutMe();

    public com.google.android.gms.plus.model.people.AgeRange getAgeRange();

    public java.lang.String getBirthday();

    public java.lang.String getBraggingRights();

    public int getCircledByCount();

    public com.google.android.gms.plus.model.people.Cover getCover();

    public java.lang.String getCurrentLocation();

    public java.lang.String getDisplayName();

    /**
     * Gender, object type and relationship status are plain ints whose meanings this interface
     * doesn't define.
     */
    public int getGender();

    public java.lang.String getId();

    public com.google.android.gms.plus.model.people.Image getImage();

    public java.lang.String getLanguage();

    public com.google.android.gms.plus.model.people.Name getName();

    public java.lang.String getNickname();

    public int getObjectType();

    /**
     * Raw List types leave the element type unstated, so callers must cast each element.
     */
    public java.util.List getOrganizations();

    public java.util.List getPlacesLived();

    public int getPlusOneCount();

    public int getRelationshipStatus();

    public java.lang.String getTagline();

    public java.lang.String getUrl();

    public java.util.List getUrls();
}
