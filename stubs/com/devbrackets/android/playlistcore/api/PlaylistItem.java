// Stand-in for PlaylistCore's PlaylistItem (not served by any registry): the members MediaItem overrides.
package com.devbrackets.android.playlistcore.api;

public interface PlaylistItem {
    long getId();

    boolean getDownloaded();

    int getMediaType();

    String getMediaUrl();

    String getDownloadedMediaUri();

    String getThumbnailUrl();

    String getArtworkUrl();

    String getTitle();

    String getAlbum();

    String getArtist();
}
