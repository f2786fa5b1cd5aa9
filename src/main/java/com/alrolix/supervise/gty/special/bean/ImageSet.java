package com.alrolix.supervise.gty.special.bean;

import java.util.List;

/**
 * Data structure for an image set (a bucket of images)
 */
public class ImageSet {

    public String bucketId;
    public String bucketName;
    public List<ImageItem> imageList;
    /**
     * count is a plain field, not computed from imageList, so whoever fills the list must keep it
     * in step.
     */
    public int count = 0;   // included as a convenience

}
