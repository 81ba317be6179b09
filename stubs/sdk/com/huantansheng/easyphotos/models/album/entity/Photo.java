// Replacement for EasyPhotos' Photo: a picked photo, known by its content uri.
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

public class Photo {
    public Uri uri;
}
