/*
 * Serializable record for one queued image; the upload and existence-check tasks read its DBID,
 * IMAGENAME and TYPE.
 */
package com.fendevik.sfa.classes

import java.io.Serializable

class ImageSync : Serializable {
    var DBID: Int? = null
    var IMAGENAME: String? = null
    var SYNCYESNO: Int? = null
    var TYPE: String? = null
}
