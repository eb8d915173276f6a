package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google Play services' Plus Person (the real library is not served here); not the
 * real one. A profile with a display name and an image URL.
 */
public final class Person {

    private final String mDisplayName;
    private final Image mImage;

    public Person(String displayName, String imageUrl) {
        mDisplayName = displayName;
        mImage = new Image(imageUrl);
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Image getImage() {
        return mImage;
    }

    public static final class Image {
        private final String mUrl;

        Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
