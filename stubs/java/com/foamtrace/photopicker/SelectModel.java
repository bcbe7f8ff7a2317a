/* Stand-in for the photo picker library: not the real library. Its screen lists the image files on the device storage and returns the chosen ones as "select_result". */
package com.foamtrace.photopicker;

public enum SelectModel {
    SINGLE, MULTI
}
