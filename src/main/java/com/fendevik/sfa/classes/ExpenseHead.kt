/*
 * Serializable holder for one expense head: its ID, name, a company-fixed flag and a rate.
 */
package com.fendevik.sfa.classes

import java.io.Serializable

class ExpenseHead : Serializable {
    var expenseID: Int? = null
    var expenseHeadName: String? = null
    var expenseIsFixedByCompany: Boolean? = null
    var rate: Double? = null
}
