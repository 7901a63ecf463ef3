/*
 * Stand-in for RxGalleryFinal's MediaBean (the library is not served): a picked picture and the
 * path of its file.
 */
package cn.finalteam.rxgalleryfinal.bean;

public class MediaBean {

    private String originalPath;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
