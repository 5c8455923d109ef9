/*
 * Gallery-save screen that takes all of its behaviour from SaveToGalleryActivity.
 */
package com.velneria.technologies.general.FotoMix;

import com.velneria.technologies.general.SnowCommon.SaveToGalleryActivity;

public class HalfFaceSaveToGalleryActivity extends SaveToGalleryActivity {

}
