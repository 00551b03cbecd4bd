// Stand-in for LitePal, which no registry here serves: the column constraints of a model's field.
package org.litepal.annotation

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Column(val nullable: Boolean = true, val unique: Boolean = false)
