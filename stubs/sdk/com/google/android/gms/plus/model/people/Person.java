/*
 * Stand-in for Google Play services' Plus Person: a profile with the parts the app reads. A null
 * image or cover URL means the person has none.
 */
package com.google.android.gms.plus.model.people;

/**
 * Unlike Google Play services, where Person and its nested Name, Image, Cover and CoverPhoto types
 * are interfaces whose objects only the Plus API builds, this stub makes them classes, and a test
 * builds a Person through its public constructor.
 */
public class Person {
    private final String id;
    private final String displayName;
    private final Name name;
    private final String url;
    private final int gender;
    private final Image image;
    private final Cover cover;

    /** gender: 0 male, 1 female. */
    public Person(String id, String displayName, String givenName, String familyName, String url, int gender,
                  String imageUrl, String coverUrl) {
        this.id = id;
        this.displayName = displayName;
        this.name = new Name(givenName, familyName);
        this.url = url;
        this.gender = gender;
        this.image = imageUrl == null ? null : new Image(imageUrl);
        this.cover = coverUrl == null ? null : new Cover(new Cover.CoverPhoto(coverUrl));
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Name getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getGender() {
        return gender;
    }

    public Image getImage() {
        return image;
    }

    public Cover getCover() {
        return cover;
    }

    public static class Name {
        private final String givenName;
        private final String familyName;

        Name(String givenName, String familyName) {
            this.givenName = givenName;
            this.familyName = familyName;
        }

        public String getGivenName() {
            return givenName;
        }

        public String getFamilyName() {
            return familyName;
        }
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Cover {
        private final CoverPhoto coverPhoto;

        Cover(CoverPhoto coverPhoto) {
            this.coverPhoto = coverPhoto;
        }

        public CoverPhoto getCoverPhoto() {
            return coverPhoto;
        }

        public static class CoverPhoto {
            private final String url;

            CoverPhoto(String url) {
                this.url = url;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
