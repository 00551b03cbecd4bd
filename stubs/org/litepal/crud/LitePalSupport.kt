// Stand-in for LitePal, which no registry here serves: the base class of a model stored by LitePal.
package org.litepal.crud

import org.litepal.AsyncExecutor
import org.litepal.LitePal

open class LitePalSupport {
    /**
     * Updates the rows that the conditions (a where clause, then its arguments) match, or inserts
     * this model when none does; the result is whether it was stored.
     */
    fun saveOrUpdateAsync(vararg conditions: String) = AsyncExecutor(LitePal.saveOrUpdate(this, conditions))

    fun deleteAsync() = AsyncExecutor(LitePal.delete(javaClass, "id = ?", LitePal.id(this).toString()))
}
