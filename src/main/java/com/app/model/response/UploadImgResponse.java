/*
 * Upload reply holding one Image object, read through its getter.
 */
package com.app.model.response;

import com.app.model.Image;

public class UploadImgResponse {
    private Image image;

    public Image getImage() {
        return image;
    }
}
