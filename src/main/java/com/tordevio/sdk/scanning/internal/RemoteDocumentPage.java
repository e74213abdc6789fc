/*
 * Flattens one scanned page into a JSON-serializable record: its identifiers, page number and
 * image file paths, plus a Transformation built from its crop bounds, rotation and quality score.
 * RemoteDocument uses that transformation to build its per-page list.
 */
package com.tordevio.sdk.scanning.internal;

import com.tordevio.sdk.scanning.DocumentPage;
import com.google.gson.annotations.Expose;

/** 
 * A document page that is serialized directly to JSON.
 */
public class RemoteDocumentPage {
    @Expose
    protected String uuid;
    @Expose
    protected String localUuid;
    @Expose
    protected int pageNumber;
    @Expose
    protected String imagePath;
    @Expose
    protected String zoomablePreviewPath;
    @Expose
    protected Transformation imageTransformation;
    @Expose
    protected String previewPath;

    /**
     * The upload-state fields from here down are not set by the copying constructor, so they keep
     * their defaults (false or null).
     */
    @Expose
    protected boolean uploaded;
    @Expose
    protected boolean copyUuidFromDocument;
    @Expose
    protected boolean finalized;
    @Expose
    protected String uploadToken;
    @Expose
    protected String uploadTokenTimestamp;

    public RemoteDocumentPage() {
		super();
	}

    public RemoteDocumentPage(DocumentPage page) {
        super();
	    this.uuid = page.getUuid();
	    this.localUuid = page.getLocalUuid();
	    this.pageNumber = page.getPageNumber();
	    this.imagePath = page.getImageSet().getImagePath();
	    this.previewPath = page.getImageSet().getPreviewPath();
	    this.zoomablePreviewPath = page.getImageSet().getZoomablePreviewPath();
	    
	    // The transformation reuses the page number and uuid copied just above, so each
	    // transformation can be matched to its page.
	    this.imageTransformation = new Transformation();
	    this.imageTransformation.setCropBounds(page.getCropBounds());
	    this.imageTransformation.setRotation(page.getImageSet().getRotation());
	    this.imageTransformation.setQuality(page.getImageSet().getQualityScore());
	    this.imageTransformation.setPageNumber(pageNumber);
	    this.imageTransformation.setUuid(uuid);
	}

    public DocumentPage toDocumentPage() {
        throw new UnsupportedOperationException();
    }

    public Transformation getImageTransformation() {
    	return imageTransformation;
    }
}
