package com.tordevio.sdk.scanning.internal;

import com.tordevio.sdk.scanning.CropBounds;
import com.google.gson.annotations.Expose;

/**
 * How the backend should turn one uploaded page image into the final page: its crop corners,
 * rotation in degrees and quality score, tagged with the page's number and uuid.
 */
public class Transformation {
    @Expose
    protected CropBounds cropBounds;
    /**
     * Whole degrees only, as the field is a long.
     */
    @Expose
    protected long rotation;
    @Expose
    protected float quality;
    @Expose
    protected int pageNumber;
    @Expose
    protected String uuid;

    public void setCropBounds(CropBounds cropBounds) {
        this.cropBounds = cropBounds;
    }

    public void setRotation(long rotation) {
        this.rotation = rotation;
    }

    public void setQuality(float quality) {
        this.quality = quality;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
