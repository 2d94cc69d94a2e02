/*
 * Binds a nullable date to onSelectDate; invoking it with a null date throws NullPointerException.
 */
package app.dalralor.seniorcalendar

import java.time.LocalDate

internal class SelectDateAction(
    private val onSelectDate: (LocalDate) -> Unit,
    private val date: LocalDate?,
) : () -> Unit {
    override fun invoke() {
        onSelectDate(date!!)
    }
}
