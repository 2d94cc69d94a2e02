/*
 * Maps a lazy-list index to the content type of its item.
 */
package app.dalralor.seniorcalendar

class AgendaItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
