package com.fendevik.sfa.classes

import java.io.Serializable

/**
 * Serializable, so instances can go through Java serialization; every field starts null.
 */
class ExpenseHead : Serializable {
    var ExpenseID: Int? = null
    var ExpenseHeadName: String? = null
    var ExpenseIsFixedByCompany: Boolean? = null
    var Rate: Double? = null
}
