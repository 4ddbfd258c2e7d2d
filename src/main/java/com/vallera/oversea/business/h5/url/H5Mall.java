package com.vallera.oversea.business.h5.url;

/**
 * Mall page: opened and answered like the pay page.
 */
public class H5Mall extends H5Pay {
}
