package com.torbenor.petitbac.utility;

import com.torbenor.petitbac.interfaces.HWMIPlayerImage;

import java.net.URL;

/**
 * Downloads an image for display only: the download of HWMImageLoaderTask, without its cache.
 */
public class HWMImageAsyncTask extends HWMImageLoaderTask {

    public HWMImageAsyncTask(URL url, HWMIPlayerImage iPlayerImage) {
        super(url, iPlayerImage, null);
    }
}
